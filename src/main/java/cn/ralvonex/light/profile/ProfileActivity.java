/*
 * Shows one user's profile page: names, counts, photo thumbnails, follow controls, and the
 * micro-BBS boards and friends that the viewer shares with that user. onCreate gets the user from
 * the intent, works out whether it is the logged-in user's own page, binds the views and then
 * starts background loads through WalletLoadTask. Each load carries a RequestOptions type code
 * that runBackgroundTask, onTaskProgress and onTaskFinished all switch on. Network work runs in
 * runBackgroundTask and hands its data to onTaskProgress for display. Follow and unfollow actions
 * report back through onActionToggled or onActionReverted, and their net effect decides the result
 * returned by finishWithResult.
 */
package cn.ralvonex.light.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.api.MobileApi;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.twitter.bo.UserRelation;
import cn.ralvonex.bo.TopicRequest;
import cn.ralvonex.light.R;
import cn.ralvonex.light.data.RequestOptions;
import cn.ralvonex.light.microbbs.CommonMicroBBSListActivity;
import cn.ralvonex.light.microbbs.MicroBBSMyListActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.ModuleNavigator;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.module.UpbarCallback;
import cn.ralvonex.light.presenter.Presenter;
import cn.ralvonex.light.presenter.impl.ActivityPresenter;
import cn.ralvonex.light.task.WalletLoadTask;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.ui.CommonFriendsListActivity;
import cn.ralvonex.light.ui.ProfileBlogInfoListActivity;
import cn.ralvonex.light.util.AnalyticsUtil;
import cn.ralvonex.light.util.ThemeUtils;
import cn.ralvonex.light.view.UpbarView.UpbarButtonStatus;
import cn.ralvonex.light.view.UpbarView.UpbarButtonType;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.task.DataRequest;
import cn.ralvonex.task.OnDataCallback;
import cn.ralvonex.twitter.TwitterApi;
import cn.ralvonex.twitter.callback.TwitterCallback;
import cn.ralvonex.twitter.model.RelationResult;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.WarpHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页
 */
public class ProfileActivity extends ActivityExBase implements View.OnClickListener, OnDataCallback, UpbarCallback,
        TaskFailureListener, TwitterCallback {

    private final String TAG = ProfileActivity.class.getSimpleName();

    /**
     * Type codes carried in each RequestOptions. The same value picks the network call in
     * runBackgroundTask, the UI update in onTaskProgress and the error handling in onTaskFinished,
     * so a new load type needs a branch in all three.
     */
    private final int TASK_RELATION = 1;
    private final int TASK_PHOTOS = 2;
    private final int TASK_USER_INFO = 3;
    private final int TASK_MICROBBS = 4;
    private final int TASK_FRIENDS = 5;

    /**
     * The user whose profile is shown. It comes from the "constant_user" extra or is built from a
     * "uid" query parameter, and it is passed on as the "constant_user" extra to the pages opened
     * from here.
     */
    TopicRequest user;

    UserRelation relationInfo;

    /**
     * True when the profile's user id equals the logged-in user id. It is set in onCreate before
     * initViews, which hides the follow and relationship views when it holds.
     */
    private boolean isSelf;

    private View upbarBackground;
    private UpbarView upbar;
    private ImageView avatarView;
    private TextView nameLabel;
    private TextView titleLabel;
    private TextView infoLabel;
    private TextView statLabel;
    private TextView followingCountLabel;
    private TextView fansCountLabel;
    private TextView followersLabel;
    private TextView sectionTitleLabel;
    private TextView friendsCountLabel;
    private TextView messageButtonText;
    private TextView followStatusText;
    private ImageView followButton;

    private TextView infoText1;
    private TextView infoText2;
    private TextView infoText3;

    private View headerView;
    private View sectionDivider;
    private RelativeLayout friendsSection;
    private RelativeLayout microBbsSection;
    private Button friendsButton;
    private Button microBbsButton;
    /**
     * Shared micro-BBS boards and common friends. onTaskProgress replaces their contents, the
     * count and section updaters read them, and onClick passes them as serializable extras.
     */
    private List<Object> microBbsList = new ArrayList<Object>();
    private List<Object> friendList = new ArrayList<Object>();

    private ImageView photoView1;
    private ImageView photoView2;
    private ImageView photoView3;

    private View twitterEntry;
    private View galleryEntry;
    private View microBbsEntry;
    private View blogEntry;
    private View forumEntry;

    private View friendsDivider;
    private View microBbsDivider;

    private View firstRow;
    private View secondRow;
    private View thirdRow;
    private View fourthRow;
    private View fifthRow;
    private View sixthRow;
    private View seventhRow;
    private View eighthRow;

    private Presenter dataProvider;

    private DisplayImageOptions options;

    /**
     * Photos held for the thumbnail strip. onTaskProgress replaces them only when a non-empty list
     * arrives, so an empty reply keeps the photos already shown.
     */
    private List<PhotoBo> result = new ArrayList<PhotoBo>();

    /**
     * Id strings from the relation lookup made for the logged-in user. They are written in
     * runBackgroundTask and read by isFollowing and isFollowed; they stay null until that lookup
     * succeeds, and both checks then answer false.
     */
    private List<String> followers;
    private List<String> fans;

    /**
     * Flipped by each completed follow or unfollow action. A follow followed by a revert leaves it
     * false, so finishWithResult then sets no RESULT_OK.
     */
    private boolean actionToggled = false;

    /**
     * Restores only the user name, under the key written by onSaveInstanceState. A name already
     * present, for example one from the intent, is kept.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        if (user.getUserName() == null) {
            String username = savedInstanceState.getString("Profile_InstanceState_userName");
            if (username != null) {
                user.setUserName(username);
            }
        }
    }

    /**
     * Loads an image URL into a view with the shared display options. Empty or null URLs are
     * skipped, so the view keeps whatever it already shows; options must already be built, which
     * bindPhotos does before it calls this.
     */
    private void loadAvatar(ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, imageView, options, new AvatarLoadListener(this));
        }
    }

    /**
     * Fills the header from the server's user record. The parameter hides the activity's user
     * field, so the avatar line uses this.user's id.
     */
    private void bindUserInfo(RalvonexUserBo user) {

        AvatarImageUtils.showAvatar(this, avatarView, this.user.getUserId(), true);
        nameLabel.setText(user.getName());
        if (!TextUtils.isEmpty(user.getName())) {
            updateTitle(user.getName());
        }

        // A follow count of zero or below is shown as 0. For example -1 displays 0, and 12
        // displays 12. Fan and friend counts are passed through unchanged.
        int follows = 0;

        if (user.getFollowCount() > 0) {
            follows = user.getFollowCount();
        }
        followingCountLabel.setText(getResources().getString(R.string.profile_following_count, follows));
        fansCountLabel.setText(getResources().getString(R.string.profile_fans_count, user.getFansCount()));
        friendsCountLabel.setText(getResources().getString(R.string.profile_friends_count, user.getFriendCount()));
    }

    /**
     * Binds every view and click listener, configures the upbar as back-arrow plus a "more" image
     * button, and adapts the layout for the own-profile case. It runs before restoreInstanceState,
     * so the first title comes only from the name in the intent.
     */
    private void initViews() {

        upbarBackground = findViewById(R.id.layout_header);
        avatarView = findViewById(R.id.item_logo);
        nameLabel = findViewById(R.id.item_title);

        followingCountLabel = findViewById(R.id.user_follow_count);
        followingCountLabel.setClickable(true);
        followingCountLabel.setOnClickListener(this);
        fansCountLabel = findViewById(R.id.user_fans_count);
        friendsCountLabel = findViewById(R.id.user_friends_count);
        sectionDivider = findViewById(R.id.section_divider_1);
        infoText1 = findViewById(R.id.text_view_1);
        infoText2 = findViewById(R.id.text_view_2);
        infoText3 = findViewById(R.id.text_view_3);

        friendsButton = findViewById(R.id.button_friends);
        friendsButton.setOnClickListener(this);
        microBbsButton = findViewById(R.id.button_microbbs);
        microBbsButton.setOnClickListener(this);
        friendsSection = findViewById(R.id.friends_section);
        microBbsSection = findViewById(R.id.microbbs_section);
        upbar = findViewById(R.id.upbar);
        headerView = findViewById(R.id.section_header);

        messageButtonText = findViewById(R.id.text_follow_1);
        followStatusText = findViewById(R.id.text_follow_2);
        followButton = findViewById(R.id.profile_follow);
        followButton.setOnClickListener(this);
        upbar.setUpbarCallbackListener(this);
        if (!TextUtils.isEmpty(user.getUserName())) {
            upbar.setWindowTitle(user.getUserName());
        } else {
            upbar.setWindowTitle("");
        }
        titleLabel = findViewById(R.id.text_view_4);
        infoLabel = findViewById(R.id.nonfixed_lines);
        statLabel = findViewById(R.id.text_view_stat);
        followersLabel = findViewById(R.id.text_view_follow);
        sectionTitleLabel = findViewById(R.id.section_title_label);
        firstRow = findViewById(R.id.first_line);
        secondRow = findViewById(R.id.second_line);
        thirdRow = findViewById(R.id.third_line);
        fourthRow = findViewById(R.id.fourth_line);
        fifthRow = findViewById(R.id.fifth_line);
        sixthRow = findViewById(R.id.sixth_line);
        seventhRow = findViewById(R.id.seventh_line);
        eighthRow = findViewById(R.id.eighth_line);
        friendsDivider = findViewById(R.id.divider_1);
        microBbsDivider = findViewById(R.id.divider_3);
        photoView1 = findViewById(R.id.header_image_1);
        photoView2 = findViewById(R.id.header_image_2);
        photoView3 = findViewById(R.id.header_image_3);
        upbar.setLeftButtonStatus(UpbarButtonStatus.back);
        upbar.setLeftButtonType(UpbarButtonType.image);
        upbar.setRightButtonStatus(UpbarButtonStatus.normal);
        upbar.setRightButtonType(UpbarButtonType.image);
        upbar.setRightButtonImage(R.drawable.profile_upbar_more);

        messageButtonText.setOnClickListener(this);
        followStatusText.setOnClickListener(this);

        twitterEntry = findViewById(R.id.profile_twitter_home);
        twitterEntry.setOnClickListener(this);
        galleryEntry = findViewById(R.id.profile_gallery);
        galleryEntry.setOnClickListener(this);
        microBbsEntry = findViewById(R.id.profile_microbbs);
        microBbsEntry.setOnClickListener(this);
        blogEntry = findViewById(R.id.profile_blog);
        blogEntry.setOnClickListener(this);
        forumEntry = findViewById(R.id.profile_forum);
        forumEntry.setOnClickListener(this);

        // On the own page there is no one to follow or message, so those controls and the dividers
        // are hidden. The section title is set twice, and the second string is the one that stays.
        if (isSelf) {

            // 查看自己的主页时隐藏关系相关的区域和关注按钮
            friendsDivider.setVisibility(View.GONE);
            sectionDivider.setVisibility(View.GONE);
            microBbsDivider.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
            sectionTitleLabel.setText(R.string.profile_self_section_title);
            titleLabel.setText(R.string.profile_self_title);
            messageButtonText.setVisibility(View.GONE);
            followStatusText.setVisibility(View.GONE);
            sectionTitleLabel.setText(R.string.profile_my_section_title);
            // Removes the bottom margin under the details block when its parent is a LinearLayout.
            // The gap is no longer needed once the follow row is hidden; other layout param types
            // are left untouched.
            View details = findViewById(R.id.infos);
            ViewGroup.LayoutParams params = details.getLayoutParams();

            if (params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
                linearParams.bottomMargin = 0;
                details.setLayoutParams(linearParams);
            }
        }
        // Starts a friends load with PreviewLoadCallback rather than this activity as its
        // callback. It runs for the own page as well, unlike the loads started in onCreate.
        loadFriendsPreview();
    }

    /**
     * Shows the section with the count as button text when boards exist. For example, 3 boards
     * show "3"; an empty or null list hides the whole section.
     */
    private void updateMicroBbsCount() {

        if (microBbsList != null && microBbsList.size() > 0) {
            int size = microBbsList.size();
            microBbsButton.setText("" + size);
            microBbsSection.setVisibility(View.VISIBLE);
        } else {
            microBbsSection.setVisibility(View.GONE);
        }
    }

    private void updateFriendsCount() {
        if (friendList != null && friendList.size() > 0) {
            int size = friendList.size();
            friendsButton.setText("" + size);
            friendsSection.setVisibility(View.VISIBLE);
        } else {
            friendsSection.setVisibility(View.GONE);
        }
    }

    /**
     * One rule for all three dividers: they are visible when either shared list has entries and
     * gone when both are empty.
     */
    private void updateSectionVisibility() {

        if ((microBbsList != null && microBbsList.size() > 0) || (friendList != null && friendList.size() > 0)) {
            sectionDivider.setVisibility(View.VISIBLE);
            friendsDivider.setVisibility(View.VISIBLE);
            microBbsDivider.setVisibility(View.VISIBLE);
        } else {
            sectionDivider.setVisibility(View.GONE);
            friendsDivider.setVisibility(View.GONE);
            microBbsDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Each loader starts a WalletLoadTask with this activity as its callback and a RequestOptions
     * holding the type code that runBackgroundTask dispatches on.
     */
    private void loadRelations() {

        WalletLoadTask task = new WalletLoadTask(ProfileActivity.this, dataProvider, this, new RequestOptions(TASK_RELATION));
        task.execute();
    }

    private void loadMicroBbsList() {
        WalletLoadTask task = new WalletLoadTask(ProfileActivity.this, dataProvider, this, new RequestOptions(TASK_MICROBBS));
        task.execute();
    }

    private void loadFriendsList() {
        WalletLoadTask task = new WalletLoadTask(ProfileActivity.this, dataProvider, this, new RequestOptions(TASK_FRIENDS));
        task.execute();
    }

    private void loadUserInfo() {
        WalletLoadTask task = new WalletLoadTask(ProfileActivity.this, dataProvider, this, new RequestOptions(TASK_USER_INFO));
        task.execute();
    }

    /**
     * Used by both the back key and the upbar back button, so the caller gets RESULT_OK only when
     * actionToggled is set. In every case the activity finishes.
     */
    private void finishWithResult() {
        if (actionToggled) {
            setResult(Activity.RESULT_OK);
        }

        finish();
    }

    // 检测是否有关注
    private boolean isFollowing() {

        // True when the logged-in user's follow list holds this profile's id as a string, for
        // example "1024".
        return followers == null ? false : followers.contains(String.valueOf(user.getUserId()));
    }

    // 检测是否被关注
    private boolean isFollowed() {
        // True when the fan list holds this profile's id, or when isFollowing holds, but only if
        // the fan list is not null. updateFollowButton calls it only after isFollowing has failed.
        return fans != null && (fans.contains(String.valueOf(user.getUserId())) || isFollowing());
    }

    private void bindPhotos() {
        // The options are rebuilt on every call, with a placeholder while loading, a fallback
        // image on failure and RGB_565 in-memory caching. loadAvatar depends on this field.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.profile_photo_loading).showImageOnFail(R.drawable.profile_photo_failed).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        if (result == null) {
            return;
        }
        // At most three photos are shown. With five photos, indexes 0 to 2 go to the three views;
        // with two, the third view is left as it was.
        int count = result.size();
        if (count > 0) {
            if (count > 3) {
                count = 3;
            }
            for (int index = 0; index < count; index++) {
                PhotoBo photo = result.get(index);
                if (index == 0) {
                    loadAvatar(photoView1, photo.getSmallUrl());
                }
                if (index == 1) {
                    loadAvatar(photoView2, photo.getSmallUrl());
                }
                if (index == 2) {
                    loadAvatar(photoView3, photo.getSmallUrl());
                }
            }
        }
    }

    /**
     * When following, both the message text and the follow button are hidden and only the status
     * text remains. Otherwise all three show, and the button image depends on isFollowed.
     */
    private void updateFollowButton() {
        if (isFollowing()) {
            followStatusText.setText(R.string.profile_following);
            messageButtonText.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
        } else {

            followStatusText.setText(R.string.profile_not_following);
            messageButtonText.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.VISIBLE);

            // The follow-back image is used when this user appears in the logged-in user's fan
            // list; otherwise the plain follow image is used.
            if (isFollowed()) {
                followButton.setBackgroundResource(R.drawable.profile_follow_back_btn);
            } else {
                followButton.setBackgroundResource(R.drawable.profile_follow_btn);
            }
        }
    }

    /**
     * Uses the same TASK_FRIENDS code as loadFriendsList, but results go to PreviewLoadCallback.
     */
    private void loadFriendsPreview() {
        WalletLoadTask task = new WalletLoadTask(ProfileActivity.this, dataProvider, new PreviewLoadCallback(this),
                new RequestOptions(TASK_FRIENDS));
        task.execute();
    }

    @Override
    public void onTaskStarted(Object data) {
    }

    @Override
    public void onTaskFinished(Object result, Object data) {
        // The type is read first because relation loads must return before the result check below.
        int type = ((RequestOptions) data).getType();
        // Relation requests return no ClientRecvObject and report through notifyProgress, so they return
        // before the null check; otherwise every relation load would show an error.
        if (type == TASK_RELATION) {
            return;
        }
        // Any other finished load without a ClientRecvObject, including a null result, shows a
        // generic server message.
        if (result == null || !(result instanceof ClientRecvObject)) {
            ClientMessageUtils.showServerMessage(this, null);
            return;
        }
        // Runs after a micro-BBS or friends load ends, so the divider state reflects the lists
        // filled during progress. User-info results need nothing more here.
        if (type == TASK_MICROBBS || type == TASK_FRIENDS) {
            updateSectionVisibility();
            return;
        }
    }

    @Override
    public void onTaskProgress(Object data, Object... result) {
        RequestOptions options = (RequestOptions) data;

        // Relation progress carries no payload. runBackgroundTask stores followers and fans before
        // calling notifyProgress, and the button is redrawn from those fields.
        if (options.getType() == TASK_RELATION) {
            updateFollowButton();
        } else if (options.getType() == TASK_PHOTOS) {
            if (result.length > 0) {
                List<PhotoBo> items = (List<PhotoBo>) result[0];
                if (items != null && items.size() > 0) {
                    this.result.clear();
                    this.result.addAll(items);
                    bindPhotos();
                }
            }
        } else if (options.getType() == TASK_USER_INFO) {
            if (result.length > 0) {
                bindUserInfo((RalvonexUserBo) result[0]);
            }
        } else if (options.getType() == TASK_MICROBBS) {
            if (result.length > 0) {
                // The list replaces the previous contents, and the count and section visibility
                // are recomputed. A progress call with no arguments changes nothing.
                List<Object> items = (List<Object>) result[0];
                microBbsList.clear();
                microBbsList.addAll(items);
                updateMicroBbsCount();
            }
        } else if (options.getType() == TASK_FRIENDS) {

            if (result.length > 0) {
                List<Object> items = (List<Object>) result[0];
                friendList.clear();
                friendList.addAll(items);
                updateFriendsCount();
            }
        }
    }

    @Override
    public Object runBackgroundTask(DataRequest dataRequest, Object data) {

        // Runs off the UI thread. Each branch makes one network call, sends displayable data
        // through publishProgress or notifyProgress, and returns a value that onTaskFinished
        // checks.
        RequestOptions options = (RequestOptions) data;
        ClientRecvObject result = null;

        if (options.getType() == TASK_RELATION) {
            // The relation lookup uses the logged-in user rather than the profile user. It fills
            // followers and fans, and it notifies only when a result came back, so a failed lookup
            // leaves the button as it was.
            User loginUser = LoginUserManager.getLoginUser(dataProvider.getConfiguration());
            RelationResult relationResult = TwitterApi.getRelation(this, loginUser);
            if (relationResult != null) {
                followers = relationResult.getFollowList();
                fans = relationResult.getFanList();
                dataRequest.notifyProgress();
            }

        } else if (options.getType() == TASK_PHOTOS) {
            // Requests the profile user's photo list with paging arguments 1 and 60. The ArrayList
            // itself is returned on success.
            result = MobileApi.getPhotoList(this, user.getUserId(), 1, 60, user);
            if (result != null && result.isSuccess()) {
                Object obj = result.getClientData();
                if (obj instanceof ArrayList) {
                    ArrayList<PhotoBo> photoList = (ArrayList<PhotoBo>) obj;
                    // Publishes when no photos are held yet, or when WarpHelper.isEqual(photoList,
                    // null) returns false.
                    if (this.result.size() == 0 || !WarpHelper.isEqual(photoList, null)) {
                        dataRequest.publishProgress(photoList);
                    }
                    return photoList;
                }
            }
        } else if (options.getType() == TASK_USER_INFO) {
            // A successful reply's client data is handed to bindUserInfo through progress. The
            // ClientRecvObject is returned either way, so onTaskFinished raises an error only when
            // the call returned null.
            result = RelationConnector.getUserInfo(this, user, user.getUserId());
            if (result != null && result.isSuccess()) {
                dataRequest.publishProgress((RalvonexUserBo) result.getClientData());
            }
        } else if (options.getType() == TASK_MICROBBS) {
            result = MicrobbsConnector.getMicrobbsCommon(this, user.getUserId(), LoginUserManager.getLoginUser(dataProvider.getConfiguration()));
            if (result != null && result.isSuccess()) {
                Object obj = result.getClientData();
                if (obj instanceof ArrayList) {
                    dataRequest.publishProgress((ArrayList) obj);
                }
                // On success the ClientRecvObject is returned, so onTaskFinished sees a result. A failed
                // result falls through to the final return and reaches onTaskFinished unchanged.
                return result;
            }
        } else if (options.getType() == TASK_FRIENDS) {
            // Common friends are looked up between the logged-in user's login id and the profile
            // user's id. Only ArrayList data is published.
            User loginUser = LoginUserManager.getLoginUser(dataProvider.getConfiguration());
            result = RelationConnector.getCommonFriends(this, loginUser.getLoginId(), user.getUserId(), loginUser);
            if (result != null && result.isSuccess()) {
                Object obj = result.getClientData();
                if (obj instanceof ArrayList) {
                    dataRequest.publishProgress((ArrayList) obj);
                }
            }
        } else {
            // Unknown type codes return null. onTaskFinished then shows the server message, unless
            // the code matches TASK_RELATION.
            return null;
        }
        // Reached by the relation branch, which leaves result null, and by failed or non-list
        // replies. In those cases the ClientRecvObject or null reaches onTaskFinished.
        return result;
    }

    @Override
    public void updateTitle(String text) {
        // Stores the text as the user name only when none is known, for example when the page was
        // opened from a uid link. The upbar title is always replaced.
        if (user.getUserName() == null) {
            user.setUserName(text);
        }
        upbar.setWindowTitle(text);
    }

    @Override
    public void onActionToggled() {
        // Called when a follow or unfollow action completes. Toggling the flag twice cancels out,
        // and the button is redrawn from the current followers list.
        actionToggled = !actionToggled;
        updateFollowButton();
    }

    @Override
    public void onUpbarClick(View source, int which, String link) {

        // 右侧按钮
        if (which == 1) {
            // Button index 1 is the right "more" button and 0 is the back button. For sharing, the
            // stored user name is used, with the name label's text as the fallback when it is
            // empty.
            AnalyticsUtil.trackEvent(this, R.string.stat_profile_more);
            String realName = user.getUserName();
            String name;
            if (TextUtils.isEmpty(realName)) {
                name = (String) nameLabel.getText();
            } else {
                name = realName;
            }
            String id = String.valueOf(user.getUserId());
            ActivityBuilder.showShareToFriendActivity(this, 5, id, id, name);
        } else if (which == 0) {
            // 左侧返回按钮
            finishWithResult();
        }
    }

    @Override
    public void onTaskDealtFailed(View source) {

    }

    @Override
    public void onActionReverted() {
        // Undoes a toggle with the same flip, so the pair leaves actionToggled as it was before
        // the action.
        actionToggled = !actionToggled;
        updateFollowButton();
    }

    @Override
    public void onNightModeChanged() {
        // Reapplies theme colors to every themed view. It needs initViews to have run, which is
        // why onCreate calls it after binding.
        upbar.onNightModeChanged();
        headerView.setBackgroundColor(ThemeUtils.getHeaderBackgroundColor(this));
        int textColorNormal = getResources().getColor(ThemeUtils.getMainTextColorRes(this));
        titleLabel.setTextColor(textColorNormal);
        infoLabel.setTextColor(textColorNormal);
        sectionTitleLabel.setTextColor(textColorNormal);
        statLabel.setTextColor(textColorNormal);
        followersLabel.setTextColor(textColorNormal);
        nameLabel.setTextColor(textColorNormal);
        infoText1.setTextColor(textColorNormal);
        infoText2.setTextColor(textColorNormal);
        infoText3.setTextColor(textColorNormal);
        int textColorAssist = getResources().getColor(ThemeUtils.getAssistTextColorRes(this));
        followingCountLabel.setTextColor(textColorAssist);
        fansCountLabel.setTextColor(textColorAssist);
        friendsCountLabel.setTextColor(textColorAssist);

        // One divider resource is applied to all eight row views and both section dividers. Entry
        // rows, the header and the section divider instead get the item background color.
        int rowBackgroundResId = ThemeUtils.getDividerResId(this);
        firstRow.setBackgroundResource(rowBackgroundResId);
        secondRow.setBackgroundResource(rowBackgroundResId);
        thirdRow.setBackgroundResource(rowBackgroundResId);
        fourthRow.setBackgroundResource(rowBackgroundResId);
        fifthRow.setBackgroundResource(rowBackgroundResId);
        sixthRow.setBackgroundResource(rowBackgroundResId);
        seventhRow.setBackgroundResource(rowBackgroundResId);
        eighthRow.setBackgroundResource(rowBackgroundResId);
        friendsDivider.setBackgroundResource(rowBackgroundResId);
        microBbsDivider.setBackgroundResource(rowBackgroundResId);
        int backgroundColor = getResources().getColor(ThemeUtils.getItemBackgroundColorRes(this));
        twitterEntry.setBackgroundColor(backgroundColor);
        galleryEntry.setBackgroundColor(backgroundColor);
        blogEntry.setBackgroundColor(backgroundColor);
        forumEntry.setBackgroundColor(backgroundColor);
        microBbsEntry.setBackgroundColor(backgroundColor);
        upbarBackground.setBackgroundColor(backgroundColor);
        sectionDivider.setBackgroundColor(backgroundColor);

        messageButtonText.setBackgroundResource(ThemeUtils.getButtonBackgroundResId(this));
    }

    @Override
    public void onClick(View view) {

        // The friends and board buttons pass the loaded lists as "constant_data" (an ArrayList is
        // Serializable). The entry rows pass the profile user as "constant_user".
        switch (view.getId()) {
            case R.id.button_friends:
                AnalyticsUtil.trackEvent(this, R.string.stat_profile_friends);
                Intent commonFriends = new Intent(this, CommonFriendsListActivity.class);
                commonFriends.putExtra("constant_data", (Serializable) friendList);
                startActivity(commonFriends);
                break;
            case R.id.button_microbbs:
                AnalyticsUtil.trackEvent(this, R.string.stat_profile_microbbs);
                Intent commonMicroBbss = new Intent(this, CommonMicroBBSListActivity.class);
                commonMicroBbss.putExtra("constant_data", (Serializable) microBbsList);
                startActivity(commonMicroBbss);
                break;
            case R.id.profile_twitter_home:
                AnalyticsUtil.trackEvent(this, R.string.stat_profile_twitter);
                Intent userTwitterActivity = new Intent(this, UserTwitterActivity.class);
                userTwitterActivity.putExtra("constant_user", user);
                startActivity(userTwitterActivity);
                break;
            case R.id.profile_gallery:
                Intent galilery = new Intent(this, GalleryActivity.class);
                galilery.putExtra("constant_user", user);
                startActivity(galilery);
                break;
            case R.id.profile_microbbs:
                AnalyticsUtil.trackEvent(this, R.string.stat_profile_microbbs_entry);
                Intent myMicroBbs = new Intent(this, MicroBBSMyListActivity.class);
                myMicroBbs.putExtra("constant_user", user);
                startActivity(myMicroBbs);
                break;
            case R.id.profile_blog:
                AnalyticsUtil.trackEvent(this, R.string.stat_profile_blog);
                Intent blog = new Intent(this, ProfileBlogInfoListActivity.class);
                blog.putExtra("constant_user", user);
                startActivity(blog);
                break;
            case R.id.profile_forum:
                AnalyticsUtil.trackEvent(this, R.string.stat_profile_forum);
                Intent forumActivity = new Intent(this, ForumActivity.class);
                forumActivity.putExtra("constant_user", user);
                startActivity(forumActivity);
                break;
            case R.id.text_follow_1:
                // Messaging and the following page first require a login check. Nothing happens
                // when checkLogin returns false.
                if (ModuleNavigator.checkLogin(this, new ActivityPresenter(this))) {
                    AnalyticsUtil.trackEvent(this, R.string.stat_profile_message);
                    ModuleNavigator.openMessagePage(this, user);
                }
                break;
            case R.id.text_follow_2:
                if (ModuleNavigator.checkLogin(this, new ActivityPresenter(this))) {
                    AnalyticsUtil.trackEvent(this, R.string.stat_profile_following_page);
                    ModuleNavigator.openUserModule(this, user.getUserId(), user.getUserName(), 0, isSelf);
                }
                break;
            case R.id.profile_follow:
                // The logged-in user, this profile's id and the clicked view are handed to the
                // task.
                User loginUser = LoginUserManager.getLoginUser(dataProvider.getConfiguration());
                // Chooses unfollow when isFollowing holds and follow otherwise, using the same
                // lists as updateFollowButton. Both tasks report back through onActionToggled or
                // onActionReverted.
                if (isFollowing()) {
                    AnalyticsUtil.trackEvent(this, R.string.stat_profile_unfollow);
                    // 取消关注用户
                    new UnfollowTask(this, this, loginUser, user.getUserId(), this, "unfollow", getString(R.string.profile_follow_processing),
                            view).execute();
                } else {
                    // 关注用户
                    AnalyticsUtil.trackEvent(this, R.string.stat_profile_follow);
                    new FollowTask(this, this, loginUser, user.getUserId(), this, "follow", getString(R.string.profile_follow_processing), view)
                            .execute();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A serialized user extra takes priority. Without it, the user is built from the uid query
        // parameter of the intent data: "uid=123" gives user id 123, and a non-digit value such as
        // "abc" finishes the activity.
        user = (TopicRequest) getIntent().getSerializableExtra("constant_user");
        if (user == null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String userIdString = uri.getQueryParameter("uid");
                if (userIdString == null || !TextUtils.isDigitsOnly(userIdString)) {
                    finish();
                    return;
                } else {
                    user = new TopicRequest();
                    user.setUserId(Integer.parseInt(userIdString));
                }
            }
        }
        // Neither an extra nor a data URI was given, so the activity finishes before any layout is
        // set.
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_profile);
        dataProvider = new ActivityPresenter(this);
        // isSelf must be known before initViews, which hides the follow controls based on it.
        isSelf = user.getUserId() == LoginUserManager.getLoginedUserId(dataProvider.getConfiguration());

        initViews();

        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }
        // User info is loaded for every profile. Relations, shared boards and common friends are
        // loaded only for another user's page, because initViews hides those views on the own
        // page.
        loadUserInfo();

        if (!isSelf) {
            loadRelations();
            loadMicroBbsList();
            loadFriendsList();
        }
        onNightModeChanged();
        // A missing network connection only triggers a toast. The loads above have already been
        // started.
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.profile_no_network);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through finishWithResult so the follow-change result reaches the
        // caller. Other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Only a known user name is saved, under the key read by restoreInstanceState.
        if (user.getUserName() != null) {
            bundle.putSerializable("Profile_InstanceState_userName", user.getUserName());
        }
    }
}
