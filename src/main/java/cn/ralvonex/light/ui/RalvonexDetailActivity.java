/*
 * Shows one feed post with its comments and lets the user reply, praise, forward, reward, delete
 * or report it. Every network call is wrapped in a TaskData whose integer type picks a branch in
 * onGetAsyncLoadData, which runs the connector call and can publish intermediate results. Those
 * results reach onAsyncLoadUpdateDataProcess, which swaps in a fresh post or merges a comment page
 * into mEntityList. onGetAsyncLoadDataCompleted then updates the counters, toasts and
 * pull-to-refresh mode. The background branches and the UI callbacks share the page counter,
 * comment total and the approve and forward lists through fields, so a completion handler reads
 * what its own background branch stored.
 */
package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.ZhiYinBo;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.AdapterPhoneConfig;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.TwitterCommentAdapter;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.login.RefreshLoginHelper;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.ReportHelper;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.twitter.DefaultTwitterUrlClickListener;
import cn.ralvonex.light.twitter.TwitterControlHelper;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.util.DaShangHongbaoUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.ForumTabGroupView;
import cn.ralvonex.light.view.TwitterContentDetailView;
import cn.ralvonex.light.view.TwitterReplyInputBar;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.adapter.image.MoodImageGetter;
import cn.ralvonex.twitter.bo.TwComposeBo;
import cn.ralvonex.twitter.bo.TwitterApproveBo;
import cn.ralvonex.twitter.bo.TwitterApproveList;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterCommentBo;
import cn.ralvonex.twitter.bo.TwitterForwardTrailBo;
import cn.ralvonex.twitter.bo.TwitterForwardTrailList;
import cn.ralvonex.twitter.network.TwitterConnector;
import cn.ralvonex.twitter.util.FeedViewUtil;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class RalvonexDetailActivity extends ActionBarActivityBase implements View.OnClickListener, AsyncLoadDataListenerEx, ForumTabGroupView.IForumButtonSelectedListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    public static final long SWITCH_ANIMATION_DUTATION = 400;

    private static final String TAG = RalvonexDetailActivity.class.getSimpleName();
    /**
     * Context-menu id that onContextItemSelected matches to start a reply to the long-pressed
     * comment.
     */
    private static final int CONTEXTMENU_ITEM_REPLY = Menu.FIRST;
    /**
     * Comment page size, used both for paging and for re-fetching the first page after a reply is
     * posted.
     */
    private static final int COMMENT_PAGE_SIZE = 50;
    /**
     * Task type ids chained from 5, giving reply 5, praise 6, comment 7, detail 8, all 9, delete
     * 10, approve 11, forward 12, reward 13 and forward-task 14. The dispatch in
     * onGetAsyncLoadData and onGetAsyncLoadDataCompleted compares them with ==, so each must stay
     * distinct.
     */
    private static final int LOADTYPE_REPLY = 5;
    private static final int TASK_TWITTER_PRAISE = LOADTYPE_REPLY + 1;
    private static final int LOADTYPE_COMMENT = TASK_TWITTER_PRAISE + 1;
    private static final int LOADTYPE_DETAIL = LOADTYPE_COMMENT + 1;
    private static final int TASK_TWITTER_DELETE = 10;
    private static final int LOADTYPE_ALL = LOADTYPE_DETAIL + 1;
    private static final int LOADTYPE_APPROVE = TASK_TWITTER_DELETE + 1;
    private static final int LOADTYPE_FORWARD = LOADTYPE_APPROVE + 1;
    private static final int LOADTYPE_REWARD = LOADTYPE_FORWARD + 1;
    private static final int TASK_TWITTER_FORWARD = LOADTYPE_REWARD + 1;
    /**
     * Row-type ids (100, 101, 102) that tell TwitterActionsPlainAdapter whether it draws approve,
     * reward or forward rows. They sit apart from the task ids above.
     */
    private static final int APPROVE_TYPE = 100;
    private static final int REWARD_TYPE = APPROVE_TYPE + 1;
    private static final int FORWARD_TYPE = REWARD_TYPE + 1;

    private DisplayImageOptions displayImageOptions;
    /**
     * True when the logged-in user wrote this post. It decides whether the delete/report menu item
     * deletes or reports.
     */
    private boolean isMyTwitter = false;
    /**
     * Set after a successful praise, so onBackPressed returns RESULT_OK and the caller can tell
     * the post changed.
     */
    private boolean isDingle = false;
    private TwitterBo mTwitterBo;
    private Configuration mConfiguration;
    private TwitterCommentAdapter mListAdapter = null;
    /**
     * Backing list of the comment adapter. It is final because the adapter holds this same
     * instance, so it is always cleared and appended in place rather than replaced. It is created
     * as an ArrayList, which the cast in onSaveInstanceState relies on.
     */
    private final List<Entity> mEntityList = new ArrayList<Entity>();
    private MoodImageGetter imageGetter = null;
    private PullToRefreshListView mListView;
    private TwitterContentDetailView mHeaderContentView;
    private TwitterReplyInputBar mTwitterReplyInputBar;
    private EditText editContent;
    private ImageView mCommentImage;
    private TextView mCommentText;
    private ImageView mForwardImage;
    private TextView mForwardText;
    private ImageView mApproveImage;
    private TextView mApproveText;
    private View mBottomDiv;
    private View mButtonDivider1;
    private View mButtonDivider2;
    private FrameLayout mRalvonexDetailMain;
    private DefaultTwitterUrlClickListener mTwitterUrlClickListener;
    private LoadDataAsyncTask loadDataTask;
    /**
     * Comment page currently shown. It is advanced or reset inside the background comment task and
     * rolled back there when the request fails.
     */
    private int mCommentPageNo = 1;
    /**
     * Total comment count reported by the server. loadNextPageMessage compares it with
     * mEntityList.size() to decide whether another page exists.
     */
    private int mCommentCount = 0;
    /**
     * Filled by the approve and forward background branches and read back by the matching
     * completion branch to set the counter text.
     */
    private TwitterApproveList mTwitterApproveList;
    private TwitterForwardTrailList mTwitterForwardTrailList;
    private ArrayList<Entity> mTwitterRewardList;
    private AvatarAdapterHelper mAvatarAdapterHelper;
    private ActionBar mActionBar;

    private AnimationUtils mAnimationUtils;
    /**
     * Opens the picture viewer for a tapped image, but only when the user setting allows big
     * pictures. The view tag picks the form: a List is shown as its own image set, a String opens
     * the post's images at that URL, and an Integer opens them at that index. A view without a tag
     * does nothing.
     */
    private final View.OnClickListener onImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (view.getTag() == null) {
                return;
            }
            boolean isViewBigPic = UserConfigurationUtils.getConfig(RalvonexDetailActivity.this).isAllowViewBigPic();
            if (isViewBigPic) {
                Object tag = view.getTag();
                if (tag instanceof List) {
                    ActivityBuilder.showPictureActivity(RalvonexDetailActivity.this, null, (List<Entity>) tag);
                } else if (tag instanceof String) {
                    ActivityBuilder.showPictureActivity(RalvonexDetailActivity.this, (String) tag, mTwitterBo.getImageList());
                } else if (tag instanceof Integer) {
                    ActivityBuilder.showPictureActivity(RalvonexDetailActivity.this, null, mTwitterBo.getImageList(), (Integer) tag);
                }
            }
        }
    };

    /**
     * The header is filled only when the post has an app id. A post restored without one leaves
     * the header as it was until a detail fetch brings a complete object.
     */
    private void fillContentView(final TwitterBo twitterBo) {
        if (twitterBo.getAppId() != null) {
            mHeaderContentView.fillData(twitterBo, imageGetter, mAvatarAdapterHelper, displayImageOptions);
        }
    }

    /**
     * Queues a forward of the current post with a loading message. The actual share request runs
     * in the TASK_TWITTER_FORWARD branch of onGetAsyncLoadData.
     */
    private void forward() {
        Object data = new TaskData(TASK_TWITTER_FORWARD, mTwitterBo);
        new LoadDataAsyncTaskEx(RalvonexDetailActivity.this, mConfiguration, RalvonexDetailActivity.this, data, getString(R.string.loading)).execute();
    }

    /**
     * Builds the share request for a forward. If the post is itself a share, the original post
     * becomes the shared item and this post the parent. For example, forwarding post 7 by user 3
     * that shares post 2 by user 9 gives sharedId 2, sharedUserId 9, parentId 7, parentUserId 3.
     * Otherwise the post is shared directly with parent ids 0. Entities that are not a TwitterBo
     * yield an empty request.
     */
    private TwComposeBo getTwComposeBo(Entity entity) {
        TwComposeBo twComposeBo = new TwComposeBo();
        if (entity instanceof TwitterBo) {
            TwitterBo twitter = (TwitterBo) entity;
            twComposeBo.setType(2);
            if (twitter.getShareFeed() != null) {
                twComposeBo.setSharedId(twitter.getShareFeed().getId());
                twComposeBo.setSharedUserId(twitter.getShareFeed().getUserId());
                twComposeBo.setParentId(twitter.getId());
                twComposeBo.setParentUserId(twitter.getUserId());
            } else {
                twComposeBo.setSharedId(twitter.getId());
                twComposeBo.setSharedUserId(twitter.getUserId());
                twComposeBo.setParentId(0);
                twComposeBo.setParentUserId(0);
            }
        }
        return twComposeBo;
    }

    /**
     * Wires the bottom action bar, the pull-to-refresh list, the post header and the reply input
     * bar. It must run after mConfiguration and mTwitterBo are set in onCreate, because the header
     * is filled from them here.
     */
    private void initView() {
        imageGetter = new MoodImageGetter(this);
        mAvatarAdapterHelper = new AvatarAdapterHelper(this);

        // On the brand matched here the bottom action bar is hidden; onCreate and
        // onCreateOptionsMenu use the same check to move the actions into a split action bar and a
        // separate menu.
        boolean isMeizu = AdapterPhoneConfig.isNeedBrand("meizuxxxx");
        if (isMeizu) {
            View bar = findViewById(R.id.twitter_bottom_actions_bar);
            bar.setVisibility(View.GONE);
        }

        mRalvonexDetailMain = (FrameLayout) findViewById(R.id.main_rlayout);
        mCommentImage = (ImageView) findViewById(R.id.imageview_comment);
        mForwardImage = (ImageView) findViewById(R.id.imageview_forward);
        mApproveImage = (ImageView) findViewById(R.id.imageview_praise);
        mCommentText = (TextView) findViewById(R.id.textview_comment);
        mForwardText = (TextView) findViewById(R.id.textview_forward);
        mApproveText = (TextView) findViewById(R.id.textview_praise);
        mBottomDiv = findViewById(R.id.ralvonex_detail_bottom_div);
        mButtonDivider1 = findViewById(R.id.net_friend_button_divider1);
        mButtonDivider2 = findViewById(R.id.net_friend_button_divider2);

        mCommentImage.setOnClickListener(this);
        mForwardImage.setOnClickListener(this);
        mApproveImage.setOnClickListener(this);
        mCommentText.setOnClickListener(this);
        mForwardText.setOnClickListener(this);
        mApproveText.setOnClickListener(this);

        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // The list starts in manual-refresh mode. onGetAsyncLoadDataCompleted switches it to BOTH
        // or PULL_FROM_START once the comment total is known.
        mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        mListView.getRefreshableView().setHeaderDividersEnabled(false);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> pullToRefreshBase) {
                onRefresh();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> pullToRefreshBase) {
                if (ContextUtils.checkNetworkConnection(RalvonexDetailActivity.this)) {
                    loadNextPageMessage();
                } else {
                    mListView.onRefreshComplete();
                    ContextUtils.showToast(RalvonexDetailActivity.this, R.string.noconnectionremind);
                }
            }
        });
        mListView.setOnScrollListener(this);

        Intent intent = getIntent();
        // Image URL prefixes come from the intent, and the string resources serve as defaults when
        // an extra is missing or empty.
        String smallUrl = intent.getStringExtra("constant_small_url");
        if (TextUtils.isEmpty(smallUrl)) {
            smallUrl = getString(R.string.default_smallPic_prefix);
        }
        String middleUrl = getIntent().getStringExtra("constant_middle_url");
        if (TextUtils.isEmpty(middleUrl)) {
            middleUrl = getString(R.string.default_mobilePic_prefix);
        }
        DefaultTwitterUrlClickListener urlClickListener = new DefaultTwitterUrlClickListener(this, mConfiguration);
        mHeaderContentView = new TwitterContentDetailView(this, urlClickListener);
        mHeaderContentView.setMobilePicUrlBase(smallUrl, middleUrl);
        fillContentView(mTwitterBo);
        // Touching the header hides the reply bar. Returning false lets the touch still reach the
        // header's own click handling.
        mHeaderContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mTwitterReplyInputBar.hideBar();
                }
                return false;
            }
        });
        // The header is added before setAdapter, because older ListView versions reject
        // addHeaderView after an adapter is set. It is passed as not selectable, so it does not
        // act as a list item.
        mListView.getRefreshableView().addHeaderView(mHeaderContentView, null, false);
        mHeaderContentView.setAvatarClickListener(this);
        mHeaderContentView.setImageClickListener(onImageClickListener);
        mListAdapter = new TwitterCommentAdapter(this, mEntityList, urlClickListener, this);
        mListView.setAdapter(mListAdapter);
        // Runs after the adapter and header exist, because onNightModeChanged styles both and
        // calls notifyDataSetChanged on the adapter.
        onNightModeChanged();

        mTwitterReplyInputBar = (TwitterReplyInputBar) this.findViewById(R.id.twitter_reply_input_bar);
        mTwitterReplyInputBar.onNightModeChanged(this);
    }

    /**
     * Starts the background task or tasks for one load type. It does nothing when no user is
     * logged in, and it only shows a toast when offline. LOADTYPE_ALL starts four independent
     * tasks for forwards, approvals, post detail and the first comment page, which may finish in
     * any order. Types without a branch here, such as reply or praise, are ignored.
     */
    private void loadData(final int type) {
        if (this.loadDataTask != null) {
            this.loadDataTask.cancel(true);
            this.loadDataTask = null;
        }

        User user = LoginUserManager.getLoginUser(mConfiguration);
        if (user == null) {
            return;
        }
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return;
        }

        if (type == LOADTYPE_ALL) {
            Object approveData = new TaskData(LOADTYPE_FORWARD, null);
            new LoadDataAsyncTaskEx(RalvonexDetailActivity.this, mConfiguration, RalvonexDetailActivity.this, approveData, null).execute();
            Object ForwardData = new TaskData(LOADTYPE_APPROVE, null);
            new LoadDataAsyncTaskEx(RalvonexDetailActivity.this, mConfiguration, RalvonexDetailActivity.this, ForwardData, null).execute();
            Object detailData = new TaskData(LOADTYPE_DETAIL, null);
            new LoadDataAsyncTaskEx(RalvonexDetailActivity.this, mConfiguration, RalvonexDetailActivity.this, detailData, null).execute();
            Object commentData = new TaskData(LOADTYPE_COMMENT, CommentStatus.REFRESH);
            new LoadDataAsyncTaskEx(RalvonexDetailActivity.this, mConfiguration, RalvonexDetailActivity.this, commentData, null).execute();
            return;
        }
        if (type == LOADTYPE_COMMENT) {
            Object news = new TaskData(LOADTYPE_COMMENT, CommentStatus.REFRESH);
            new LoadDataAsyncTaskEx(RalvonexDetailActivity.this, mConfiguration, RalvonexDetailActivity.this, news, null).execute();
            return;
        }
        if (type == LOADTYPE_DETAIL) {
            Object news = new TaskData(LOADTYPE_DETAIL, null);
            new LoadDataAsyncTaskEx(RalvonexDetailActivity.this, mConfiguration, RalvonexDetailActivity.this, news, null).execute();
            return;
        }
        if (type == LOADTYPE_APPROVE) {
            Object newsdata = new TaskData(LOADTYPE_APPROVE, null);
            new LoadDataAsyncTaskEx(RalvonexDetailActivity.this, mConfiguration, RalvonexDetailActivity.this, newsdata, null).execute();
            return;
        }
        if (type == LOADTYPE_FORWARD) {
            Object newsdata = new TaskData(LOADTYPE_FORWARD, null);
            new LoadDataAsyncTaskEx(RalvonexDetailActivity.this, mConfiguration, RalvonexDetailActivity.this, newsdata, null).execute();
            return;
        }
        if (type == LOADTYPE_REWARD) {
            Object newsdata = new TaskData(LOADTYPE_REWARD, null);
            new LoadDataAsyncTaskEx(RalvonexDetailActivity.this, mConfiguration, RalvonexDetailActivity.this, newsdata, null).execute();
            return;
        }
    }

    /**
     * Loads the next comment page only while fewer comments are shown than the server total. For
     * example, with a total of 120 and 50 loaded it requests page 2. With a total of 50 and 50
     * loaded it just closes the pull indicator.
     */
    private void loadNextPageMessage() {
        if (mEntityList != null && mCommentCount > mEntityList.size()) {
            Object news = new TaskData(LOADTYPE_COMMENT, CommentStatus.LOADNEXT);
            new LoadDataAsyncTaskEx(RalvonexDetailActivity.this, mConfiguration, RalvonexDetailActivity.this, news, null).execute();
        } else {
            mListView.onRefreshComplete();
        }
    }

    /**
     * Posts the text in editContent as a reply. Blank text only shows a toast. The progress
     * message comes from the issue data itself.
     */
    private void onClickPost() {
        editContent.requestFocus();
        ContextUtils.hideSoftInput(this, editContent);

        String content = editContent.getText().toString();
        if (StringUtils.isBlank(content)) {
            ContextUtils.showToast(this, R.string.contentrequest);
            return;
        }
        IssueReplyService.IssueData data = new IssueReplyService.IssueData(content);
        Object task = new TaskData(LOADTYPE_REPLY, data);

        new LoadDataAsyncTaskEx(RalvonexDetailActivity.this, mConfiguration, RalvonexDetailActivity.this, task, getString(data.getProgressId()))
                .execute();

        // The input is cleared only when a network is present, so the typed text stays in place if
        // the post cannot be sent.
        if (ContextUtils.checkNetworkConnection(this)) {
            editContent.setText("");
        }

        editContent.clearFocus();
    }

    private void onRefresh() {
        loadData(LOADTYPE_ALL);
    }

    /**
     * Unlike the other task starts, this one uses the constructor without the configuration
     * argument. The result still comes back through onGetAsyncLoadDataCompleted.
     */
    private void praiseTwitter(TwitterBo twitterBo) {
        Object data = new TaskData(TASK_TWITTER_PRAISE, twitterBo);
        new LoadDataAsyncTaskEx(RalvonexDetailActivity.this, this, data, getString(R.string.loading)).execute();
    }

    /**
     * Rewarding is refused with a toast when the logged-in user is the author, and it needs a
     * network connection. The reward flow itself is handed to RewardHelper.
     */
    private void rewardTwitter() {
        long currUserId = LoginUserManager.getLoginedUserId(ApplicationController.getConfiguration(this));
        if (currUserId == mTwitterBo.getUserId()) {
            ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
            return;
        } else {
            if (ContextUtils.checkNetworkConnection(this)) {
                RewardHelper.rewardRalvonex(this, mTwitterBo);
            } else {
                ContextUtils.showToast(this, R.string.noconnectionremind);
            }
        }
    }

    /**
     * Asks for confirmation before deleting. Only the confirm button queues the delete task, whose
     * completion finishes the activity on success.
     */
    private void showDeleteDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.twitter_delete_remind_info);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 1 is the confirm button of the dialog
                if (which == 1) {
                    Object data = new TaskData(TASK_TWITTER_DELETE, mTwitterBo);
                    new LoadDataAsyncTaskEx(RalvonexDetailActivity.this, mConfiguration, RalvonexDetailActivity.this, data, getString(R.string.submiting))
                            .execute();
                }
            }
        });
        dialog.show();
    }

    /**
     * Sets the detail title and up navigation. Pressing home is routed to onBackPressed in
     * onOptionsItemSelected.
     */
    protected void initActionBar() {
        super.initActionBar();
        mActionBar = getSupportActionBar();
        mActionBar.setTitle(getString(R.string.twitter_detail_page_title));
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        showBackDependBrand(mActionBar, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 17) {
            loadData(LOADTYPE_COMMENT);
            loadData(LOADTYPE_FORWARD);
        }

        if (requestCode == 1011) {
            mAnimationUtils.prepareAnimation(data);
            DaShangHongbaoUtils.showDaShangHongbaoPop(this, mRalvonexDetailMain, (ConfigurationEx) mConfiguration);
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(final Object data, final Object... progress) {
        if (progress == null) {
            return;
        }
        Object obj = progress[0];
        if (obj instanceof TwitterBo) {
            TwitterBo twitterBo = (TwitterBo) obj;
            // The forward name, forward ids, blog id and post id of the current post are copied
            // onto the new object when present, so those values are not lost when the post is
            // replaced.
            String forwardUserName = mTwitterBo.getForwardUserName();
            if (!TextUtils.isEmpty(forwardUserName)) {
                twitterBo.setForwardUserName(forwardUserName);
                twitterBo.setForwardUserId(mTwitterBo.getForwardUserId());
                twitterBo.setForwardId(mTwitterBo.getForwardId());
            }
            if (!TextUtils.isEmpty(mTwitterBo.getBlogId())) {
                twitterBo.setBlogId(mTwitterBo.getBlogId());
            }
            if (!TextUtils.isEmpty(mTwitterBo.getPostId())) {
                twitterBo.setPostId(mTwitterBo.getPostId());
            }
            mTwitterBo = twitterBo;
            fillContentView(twitterBo);
        } else if (obj instanceof EntityBoList) {
            // Only a CommentStatus payload can mean LOADNEXT. A reply task carries IssueData, so
            // its published first page falls back to REFRESH and replaces the whole list.
            Object taskObject = ((TaskData) data).getObjectData();
            CommentStatus objectData = taskObject instanceof CommentStatus ? (CommentStatus) taskObject : CommentStatus.REFRESH;
            EntityBoList list = (EntityBoList) progress[0];
            if (objectData != null && objectData == CommentStatus.REFRESH) {
                mEntityList.clear();
            }
            // The total and the counter text are updated only for a positive total. An empty
            // result shows the empty-comment hint and keeps the previous mCommentCount.
            if (list.getEntityList() != null && list.getTotal() > 0) {
                mCommentCount = list.getTotal();
                mCommentText.setText(mCommentCount + "");
                mHeaderContentView.setEmptyCommentShow(false);
            } else {
                mHeaderContentView.setEmptyCommentShow(true);
            }
            if (list.getEntityList() != null) {
                mEntityList.addAll(list.getEntityList());
            }
            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the caller only after a successful praise in this session.
        if (isDingle) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onButtonSelected(final View oldButton, final View newButton, final String oldLabel, final String newLabel) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_head) {
            User user = new User();
            user.setLoginId(mTwitterBo.getUserId());
            user.setUserName(mTwitterBo.getUserName());
            ActivityBuilder.showMyProfileActivity(RalvonexDetailActivity.this, user);
            return;
        }
        if (id == R.id.btncomment) {
            onClickPost();
            return;
        }
        if (id == R.id.btnforward) {
            forward();
            return;
        }
        if (id == R.id.btnreward) {
            RewardHelper.rewardRalvonex(this, mTwitterBo);
            return;
        }
        if (id == R.id.btnpraise) {
            Object praiseData = new TaskData(TASK_TWITTER_PRAISE, mTwitterBo);
            new LoadDataAsyncTaskEx(RalvonexDetailActivity.this, mConfiguration, RalvonexDetailActivity.this, praiseData, getString(R.string.loading))
                    .execute();
            return;
        }
        if (id == R.id.iccomment) {
            Object tag = view.getTag();
            // The tag must be a TwitterCommentBo. It is linked to the current post before replying
            // so the reply target knows its feed.
            if (tag != null && tag instanceof TwitterCommentBo) {
                TwitterCommentBo comment = (TwitterCommentBo) tag;
                comment.setFeedBo(mTwitterBo);
                TwitterControlHelper.replyComment(this, comment);
            }
            return;
        }
        if (id == R.id.imageview_comment || id == R.id.textview_comment) {
            if (mTwitterReplyInputBar != null) {
                mTwitterReplyInputBar.showBar(mTwitterBo);
            } else {
                TwitterControlHelper.replyTwitter(this, mTwitterBo);
            }
            return;
        }
        if (id == R.id.imageview_forward || id == R.id.textview_forward) {
            forward();
            return;
        }
        if (id == R.id.imageview_praise || id == R.id.textview_praise) {
            praiseTwitter(mTwitterBo);
            return;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            TwitterCommentBo comment = (TwitterCommentBo) mListView.getRefreshableView().getItemAtPosition(contextMenuInfo.position);
            comment.setFeedBo(mTwitterBo);
            switch (item.getItemId()) {
                case CONTEXTMENU_ITEM_REPLY:
                    TwitterControlHelper.replyComment(this, comment);
                    break;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The split-action-bar option is applied to the window before super.onCreate and
        // setContentView run.
        boolean isMeizu = AdapterPhoneConfig.isNeedBrand("meizuxxxx");

        if (isMeizu) {
            getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        }

        super.onCreate(savedInstanceState);
        mConfiguration = ApplicationController.getConfiguration(this);
        mTwitterBo = (TwitterBo) getIntent().getSerializableExtra(Constants.FEED_ENTITY);
        setContentView(R.layout.ralvonex_detail);
        // A post id of -1 means there is nothing to show. The activity toasts and finishes before
        // any view setup or registration.
        if (this.mTwitterBo.getId() == -1) {
            ContextUtils.showToast(this, R.string.twitter_content_nothing);
            finish();
            return;
        }

        long userId = mTwitterBo.getUserId();
        // Ownership is decided once from the post's author id. It drives onPrepareOptionsMenu and
        // the delete/report choices.
        if (userId == LoginUserManager.getLoginedUserId(mConfiguration)) {
            isMyTwitter = true;
        } else {
            isMyTwitter = false;
        }

        // Image options show a default picture for empty or failed URIs, cache in memory and on
        // disk, and decode as RGB_565. They use ImageDisplayer so selected images are resized to
        // the screen width.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.dongtai_default);
        builder.showImageOnFail(R.drawable.dongtai_default);
        builder.cacheInMemory();
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.displayer(new ImageDisplayer());
        displayImageOptions = builder.build();

        // After a restart the saved post and comment list are restored. Fresh network loading
        // happens only on a first start, so a restored screen is not cleared and reloaded.
        if (savedInstanceState != null) {
            final TwitterBo twitterData = (TwitterBo) savedInstanceState.getSerializable("instance_data");
            if (twitterData != null) {
                mTwitterBo = twitterData;
            }
            List<Entity> cachedDataList = (List<Entity>) savedInstanceState.getSerializable("instance_data2");
            if (cachedDataList != null) {
                mEntityList.addAll(cachedDataList);
            }
        }

        initView();
        if (savedInstanceState == null) {
            onRefresh();
        }
        mAnimationUtils = new AnimationUtils(this);
        // Registered so onEventMainThread receives posted Bundle events. It is unregistered in
        // onDestroy.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        boolean isMeizu = AdapterPhoneConfig.isNeedBrand("meizuxxxx");
        if (isMeizu) {
            getMenuInflater().inflate(R.menu.twitter_detail_meizu, menu);
        } else {
            getMenuInflater().inflate(R.menu.twitter_detail_actionbar_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus on the main thread for any posted Bundle. It reloads comments and
     * forwards and closes the reply bar.
     */
    public void onEventMainThread(Bundle bundle) {
        loadData(LOADTYPE_COMMENT);
        loadData(LOADTYPE_FORWARD);
        mTwitterReplyInputBar.hideBar();
    }

    public void onForward() {
        forward();
    }

    @Override
    public Object onGetAsyncLoadData(final LoadDataAsyncTask task, Object data) {
        ClientRecvObject recvObject = null;
        TaskData taskData = (TaskData) data;
        final User user = LoginUserManager.getLoginUser(mConfiguration);
        // After a successful reply, the first comment page and a fresh copy of the post are
        // fetched and published, so the new comment and updated counts appear without a separate
        // reload.
        if (taskData.getType() == LOADTYPE_REPLY) {
            IssueReplyService.IssueData issueData = (IssueReplyService.IssueData) taskData.getObjectData();
            recvObject = IssueReplyService.postIssueObject(issueData);
            if (recvObject != null && recvObject.isSuccess()) {
                ClientRecvObject comment = TwitterConnector.getComment(this, user, mTwitterBo.getId(), mTwitterBo.getUserId(), COMMENT_PAGE_SIZE, 1);
                if (comment != null && comment.isSuccess()) {
                    task.publishProcessData((EntityBoList) comment.getClientData());
                }

                ClientRecvObject twitter = TwitterConnector.getFeedById(this, mTwitterBo.getId(), mTwitterBo.getUserId(), user);
                if (twitter != null && twitter.isSuccess()) {
                    task.publishProcessData((TwitterBo) twitter.getClientData());
                }
            }
            return recvObject;
        }
        if (taskData.getType() == TASK_TWITTER_PRAISE) {
            final TwitterBo twitterBo = (TwitterBo) taskData.getObjectData();
            recvObject = TwitterConnector.addPraise(this, twitterBo.getId(), twitterBo.getUserId(), LoginUserManager.getLoginUser(mConfiguration));
            return recvObject;
        }
        // When the post carries a forward user name, the delete targets the forward record's id
        // and user rather than the post's own id and author.
        if (taskData.getType() == TASK_TWITTER_DELETE) {
            final TwitterBo twitterBo = (TwitterBo) taskData.getObjectData();
            if (!TextUtils.isEmpty(twitterBo.getForwardUserName())) {
                recvObject = TwitterConnector.deleteTwitter(this, twitterBo.getForwardId(), twitterBo.getForwardUserId(),
                        LoginUserManager.getLoginUser(mConfiguration));
            } else {
                recvObject = TwitterConnector.deleteTwitter(this, twitterBo.getId(), twitterBo.getUserId(), LoginUserManager.getLoginUser(mConfiguration));
            }
            return recvObject;
        }
        if (taskData.getType() == LOADTYPE_COMMENT) {
            CommentStatus cstatus = (CommentStatus) taskData.getObjectData();

            // LOADNEXT advances the page and anything else restarts at 1. On failure the page is
            // stepped back and clamped at 1. For example, page 2 with LOADNEXT requests 3 and
            // falls back to 2 on error, while a failed REFRESH goes 1 to 0 and is clamped back to
            // 1.
            if (cstatus == CommentStatus.LOADNEXT) {
                mCommentPageNo += 1;
            } else {
                mCommentPageNo = 1;
            }

            recvObject = TwitterConnector.getComment(this, user, mTwitterBo.getId(), mTwitterBo.getUserId(), COMMENT_PAGE_SIZE, mCommentPageNo);
            if (recvObject != null && recvObject.isSuccess()) {
                task.publishProcessData((EntityBoList) recvObject.getClientData());
            } else {
                mCommentPageNo -= 1;
                if (mCommentPageNo < 1)
                    mCommentPageNo = 1;
            }
            return recvObject;
        }
        if (taskData.getType() == LOADTYPE_DETAIL) {
            recvObject = TwitterConnector.getFeedById(this, mTwitterBo.getId(), mTwitterBo.getUserId(), user);
            if (recvObject != null && recvObject.isSuccess()) {
                task.publishProcessData((TwitterBo) recvObject.getClientData());
            }
            return recvObject;
        }
        if (taskData.getType() == LOADTYPE_APPROVE) {
            // Only the first approval (page 1, size 1) is requested, which is enough for the
            // list's total. That list is kept in mTwitterApproveList for the completion branch.
            recvObject = TwitterConnector.getTwitterApproveList(this, user, mTwitterBo.getId(), mTwitterBo.getUserId(), 1, 1);
            Log.d(TAG, "Load type approve instance: " + recvObject);
            mTwitterApproveList = (TwitterApproveList) recvObject.getClientData();
            if (mTwitterApproveList != null && mTwitterApproveList.getList().size() > 0) {
                TwitterApproveBo approveBo = (TwitterApproveBo) mTwitterApproveList.getList().get(0);
                Log.d(TAG, "Get approveBo's user name: " + approveBo.getUserName());
            }
            return recvObject;
        }
        if (taskData.getType() == LOADTYPE_FORWARD) {
            // Like the approve branch, it requests one forward record to learn the total. The
            // author id is passed as a string here.
            recvObject = TwitterConnector.getTwitterForwardTrail(this, mTwitterBo.getId(), mTwitterBo.getUserId() + "", 1, 1);
            Log.d(TAG, "Load type forward instance: " + recvObject);
            mTwitterForwardTrailList = (TwitterForwardTrailList) recvObject.getClientData();
            if (mTwitterForwardTrailList != null && mTwitterForwardTrailList.getList().size() > 0) {
                TwitterForwardTrailBo forwardTrailBo = (TwitterForwardTrailBo) mTwitterForwardTrailList.getList().get(0);
                Log.d(TAG, "Get forwardBo's user name: " + forwardTrailBo.getUserName());
            }
            return recvObject;
        }
        if (taskData.getType() == LOADTYPE_REWARD) {
            // Reward records are stored in mTwitterRewardList only when the reply carries client
            // data.
            recvObject = RewardConnector.getZhiyinBangFormTwitter(this, mTwitterBo.getUserId(), mTwitterBo.getId(), user);
            if (recvObject.getClientData() != null) {
                Log.d(TAG, "Load type reward class name: " + recvObject.getClientData().getClass().getName());
                mTwitterRewardList = (ArrayList<Entity>) recvObject.getClientData();
                if (mTwitterRewardList != null && mTwitterRewardList.size() > 0) {
                    Log.d(TAG, "What's the type of zhiying bang: " + mTwitterRewardList.get(0).getClass().getName());
                }
            }
            return recvObject;
        }
        if (taskData.getType() == TASK_TWITTER_FORWARD) {
            TwitterBo forwardBo = (TwitterBo) taskData.getObjectData();
            // A forward is sent with empty text. The login user is fetched fresh for this request
            // rather than taken from the task start.
            TwComposeBo twComposeBo = getTwComposeBo(forwardBo);
            twComposeBo.setContent("");
            User freshLoginUser = LoginUserManager.getLoginUser(mConfiguration);
            recvObject = TwitterConnector.shareTwitter(this, freshLoginUser, twComposeBo.getContent(), twComposeBo.getSharedId(),
                    twComposeBo.getSharedUserId(), twComposeBo.getParentId(), twComposeBo.getParentUserId(), twComposeBo.getType(), "qing");
            // on a "not logged in" reply, log in again and retry once
            if (recvObject != null && "\u672a\u767b\u5f55".equals(recvObject.getMessage())) {
                if (RefreshLoginHelper.login(RalvonexDetailActivity.this, mConfiguration)) {
                    recvObject = TwitterConnector.shareTwitter(this, freshLoginUser, twComposeBo.getContent(), twComposeBo.getSharedId(),
                            twComposeBo.getSharedUserId(), twComposeBo.getParentId(), twComposeBo.getParentUserId(), twComposeBo.getType(), "qing");
                }
            }
            return recvObject;
        }
        return recvObject;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
        mListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object ret) {
        ClientRecvObject recvObject = (ClientRecvObject) ret;
        TaskData taskData = (TaskData) data;
        if (taskData.getType() == LOADTYPE_COMMENT) {
            // The mode is left alone while no total is known. Otherwise pull-up stays enabled
            // while comments remain. For example, 50 shown of 120 gives BOTH, and 120 of 120 gives
            // PULL_FROM_START only.
            if (mCommentCount != 0) {
                if (mEntityList.size() < mCommentCount) {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        } else if (taskData.getType() == TASK_TWITTER_PRAISE) {
            // The server message is shown whatever the outcome. Only on success are the approvals
            // reloaded and the praised flag set for onBackPressed.
            ClientMessageUtils.showServerMessage(this, recvObject);
            if (recvObject != null && recvObject.isSuccess()) {
                loadData(LOADTYPE_APPROVE);
                isDingle = true;
            }
        } else if (taskData.getType() == TASK_TWITTER_DELETE) {
            // On successful delete the post is returned to the caller in the result intent under
            // the same key used to receive it, and the screen closes.
            if (recvObject != null && recvObject.isSuccess()) {
                Toast.makeText(this, getString(R.string.twitter_delete_success_text), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra(Constants.FEED_ENTITY, mTwitterBo);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(this, getString(R.string.twitter_delete_fail_text), Toast.LENGTH_SHORT).show();
            }
        } else if (taskData.getType() == LOADTYPE_APPROVE) {
            Log.d(TAG, "Load type approve completed: " + recvObject);
            Log.d(TAG, "prepare approve list: " + mTwitterApproveList);
            if (mTwitterApproveList != null) {
                Log.d(TAG, "Twitter approve list is not null");
                // The counter text is changed only when the list exists and the total is positive,
                // so a failed or empty load keeps the previous value.
                if (mTwitterApproveList.getList() != null && mTwitterApproveList.getTotal() > 0) {
                    mApproveText.setText(mTwitterApproveList.getTotal() + "");
                }
            }
        } else if (taskData.getType() == LOADTYPE_FORWARD) {
            if (mTwitterForwardTrailList != null && mTwitterForwardTrailList.getList() != null && mTwitterForwardTrailList.getTotal() > 0) {
                mForwardText.setText(mTwitterForwardTrailList.getTotal() + "");
            }
        } else if (taskData.getType() == TASK_TWITTER_FORWARD) {
            // Success reloads the forward count. A null reply shows a generic failure, and any
            // other reply shows the server's message. It returns before the refresh-success call
            // because this task is not a list refresh.
            if (recvObject != null && recvObject.isSuccess()) {
                ContextUtils.showToast(this, R.string.forward_success);
                loadData(LOADTYPE_FORWARD);
            } else if (recvObject == null) {
                ContextUtils.showToast(this, R.string.forward_failed);
            } else {
                ContextUtils.showToast(this, recvObject.getMessage());
            }
            return;
        }
        mListView.OnRefreshSuccess();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            if (mEntityList == null || id < 0 || id >= mEntityList.size()) {
                return;
            }
            TwitterCommentBo comment = (TwitterCommentBo) mEntityList.get((int) id);

            comment.setFeedBo(mTwitterBo);
            if (mTwitterReplyInputBar != null) {
                mTwitterReplyInputBar.showBar(comment);
            } else {
                TwitterControlHelper.replyComment(this, comment);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the same praise, forward and delete/report actions for callers that pass a menu item
     * id. Unlike the options menu, its delete branch queues the delete without a confirmation
     * dialog.
     */
    public void onMenuItemSelected(int itemId) {
        if (itemId == R.id.praise) {
            Object praiseData = new TaskData(TASK_TWITTER_PRAISE, mTwitterBo);
            new LoadDataAsyncTaskEx(RalvonexDetailActivity.this, mConfiguration, RalvonexDetailActivity.this, praiseData, getString(R.string.loading))
                    .execute();
        } else if (itemId == R.id.forward) {
            forward();
        } else if (itemId == R.id.delete) {
            if (isMyTwitter) {
                Object data = new TaskData(TASK_TWITTER_DELETE, mTwitterBo);
                new LoadDataAsyncTaskEx(RalvonexDetailActivity.this, mConfiguration, RalvonexDetailActivity.this, data, getString(R.string.submiting))
                        .execute();
            } else {
                ReportHelper.reportTwitter(RalvonexDetailActivity.this, mTwitterBo.getId(), mTwitterBo.getUserId());
            }
        }
    }

    @Override
    public void onNightModeChanged() {
        EntityListView.initList(mListView.getRefreshableView(), false);
        View bar = findViewById(R.id.twitter_bottom_actions_bar);
        bar.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mHeaderContentView.onNightModeChanged();

        mButtonDivider1.setBackgroundResource(StyleUtils.getListDivRes(this));
        mButtonDivider2.setBackgroundResource(StyleUtils.getListDivRes(this));
        int secondColor = getResources().getColor(StyleUtils.getSecondaryColorRes(this));
        mCommentText.setTextColor(secondColor);
        mForwardText.setTextColor(secondColor);
        mApproveText.setTextColor(secondColor);

        if (((RalvonexUserConfiguration) (UserConfigurationUtils.getConfig(this))).isNightMode()) {
            mRalvonexDetailMain.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
            mBottomDiv.setBackgroundColor(getResources().getColor(R.color.net_friend_listview_item_border_night));
        } else {
            mRalvonexDetailMain.setBackgroundColor(getResources().getColor(R.color.color_net_friend_common_bg));
            mBottomDiv.setBackgroundColor(getResources().getColor(R.color.net_friend_listview_item_line_in));
        }

        applyThemeWithConfigArg();
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * The delete/report item opens the delete dialog for the author's own post and the report flow
     * otherwise. Home goes back and closes the reply bar. Reward is reached from two menu ids. The
     * super call still runs for every item.
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.twitter_detail_menu_delete_report) {
            if (isMyTwitter) {
                showDeleteDialog();
            } else {
                ReportHelper.reportTwitter(RalvonexDetailActivity.this, mTwitterBo.getId(), mTwitterBo.getUserId());
            }
        } else if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            mTwitterReplyInputBar.hideBar();
        } else if (item.getItemId() == R.id.menu_comment) {
            if (mTwitterReplyInputBar != null) {
                mTwitterReplyInputBar.showBar(mTwitterBo);
            } else {
                TwitterControlHelper.replyTwitter(this, mTwitterBo);
            }
        } else if (item.getItemId() == R.id.menu_forward) {
            forward();
        } else if (item.getItemId() == R.id.menu_reward || item.getItemId() == R.id.twitter_detail_actionbar_reward) {
            rewardTwitter();
        } else if (item.getItemId() == R.id.menu_praise) {
            praiseTwitter(mTwitterBo);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The reply bar is hidden whenever the screen is paused.
        mTwitterReplyInputBar.hideBar();
        super.onPause();
    }

    /**
     * Switches the shared delete/report item between report and delete icon and title according to
     * ownership.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.twitter_detail_menu_delete_report);
        if (!isMyTwitter) {
            item.setIcon(R.drawable.twitter_detail_actionbar_report_menu_selector);
            item.setTitle(R.string.report);
        } else {
            item.setIcon(R.drawable.twitter_detail_actionbar_delete_menu_selector);
            item.setTitle(R.string.delete);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void onReply() {
        TwitterControlHelper.replyTwitter(this, mTwitterBo);
    }

    protected void onResume() {
        super.onResume();
        // The reward animation view is added to the main layout on every resume.
        mAnimationUtils.addDashangView(mRalvonexDetailMain);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The post and loaded comments are saved under the keys that onCreate reads back.
        outState.putSerializable("instance_data", mTwitterBo);
        outState.putSerializable("instance_data2", (ArrayList<Entity>) mEntityList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Starting a touch scroll hides the reply bar.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            mTwitterReplyInputBar.hideBar();
        }
    }

    /**
     * Tells the comment task whether to restart at page 1 (REFRESH) or append the next page
     * (LOADNEXT).
     */
    enum CommentStatus {
        REFRESH, LOADNEXT
    }

    /**
     * List adapter for approve, forward or reward rows, chosen by mType. Each row shows the user
     * name as a clickable link followed by a fixed phrase, plus a time.
     */
    class TwitterActionsPlainAdapter extends BaseAdapter {

        /**
         * The user name fills both %1$s slots, once in the link and once as the visible text.
         */
        private static final String author_format = "<BitmapDisplayer href=\"http://ralvonex.cn/n/%1$s\">%1$s</a> ";
        private final List<Entity> mData;
        private final Context mContext;
        private final LayoutInflater mInflater;
        private final DefaultTwitterUrlClickListener mUrlClickListener;
        private final int mType;

        public TwitterActionsPlainAdapter(Context context, int type, List<Entity> entityList, DefaultTwitterUrlClickListener clickListener) {
            mInflater = LayoutInflater.from(context);
            mData = entityList;
            mContext = context;
            mType = type;
            mUrlClickListener = clickListener;
            Log.d(TAG, "TwitterActionsPlainAdapter: type=" + type);
        }

        /**
         * Returns at once for a null or empty list. Otherwise it only refreshes the list and does
         * not add the items to mData.
         */
        public void addItems(List<Object> items) {
            if (items == null || items.size() <= 0) {
                return;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "TwitterActionsPlainAdapter getView, pos=" + position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.twitter_detail_actions_listview_item_plain1, null);
                holder.time = ((TextView) convertView.findViewById(R.id.twitter_detail_actions_listview_item_time));
                holder.content = (TextView) convertView.findViewById(R.id.twitter_detail_actions_listview_item_name_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Entity entity = mData.get(position);
            Log.d(TAG, "What the type in plain adapter: " + entity + ", type=" + mType);
            if (entity instanceof TwitterApproveBo && mType == APPROVE_TYPE) {
                TwitterApproveBo approveBo = (TwitterApproveBo) mData.get(position);
                String authorName = String.format(author_format, approveBo.getUserName());
                Spanned authorSpan = FeedViewUtil.buildSpanned(RalvonexDetailActivity.this, authorName + "  "
                        + RalvonexDetailActivity.this.getString(R.string.twitter_detail_listview_item_approve_fragment), null, mUrlClickListener, false);
                holder.content.setText(authorSpan);
                holder.content.setMovementMethod(LinkMovementMethod.getInstance());
                holder.time.setText(FeedViewUtil.getTimeDesc(mContext, approveBo.getCreatTime()));
            } else if (entity instanceof TwitterForwardTrailBo && mType == FORWARD_TYPE) {
                TwitterForwardTrailBo forwardTrailBo = (TwitterForwardTrailBo) mData.get(position);
                String authorName = String.format(author_format, forwardTrailBo.getUserName());
                Spanned authorSpan = FeedViewUtil.buildSpanned(RalvonexDetailActivity.this, authorName + "  "
                        + RalvonexDetailActivity.this.getString(R.string.twitter_detail_listview_item_forward_fragment), null, mUrlClickListener, false);
                holder.content.setText(authorSpan);
                holder.content.setMovementMethod(LinkMovementMethod.getInstance());
                // Forward times arrive as strings and are parsed as long values for the time
                // description, so a non-numeric value throws NumberFormatException.
                holder.time.setText(FeedViewUtil.getTimeDesc(RalvonexDetailActivity.this, Long.parseLong(forwardTrailBo.getTime())));
            } else if (mType == REWARD_TYPE) {
                ZhiYinBo zhiYinBo = (ZhiYinBo) mData.get(position);
                String authorName = String.format(author_format, zhiYinBo.getDoName());
                String rewardName = RalvonexDetailActivity.this.getString(R.string.twitter_detail_listview_item_reward_fragment);
                Spanned authorSpan = FeedViewUtil.buildSpanned(RalvonexDetailActivity.this, authorName + "  "
                        + String.format(rewardName, zhiYinBo.getShang()), null, mUrlClickListener, false);
                holder.content.setText(authorSpan);
                holder.content.setMovementMethod(LinkMovementMethod.getInstance());
                holder.time.setText(zhiYinBo.getTime());
            }
            // 如果为暗黑模式
            convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
            holder.content.setTextColor(mContext.getResources().getColor(StyleUtils.getMainColorRes(mContext)));
            holder.time.setTextColor(mContext.getResources().getColor(StyleUtils.getSecondaryColorRes(mContext)));
            return convertView;
        }
    }

    /**
     * Holds the two text views of a plain action row so getView avoids repeated findViewById
     * calls.
     */
    public final class ViewHolder {
        public TextView content;
        public TextView time;
    }

    /**
     * Shows images normally unless the view has a tag under R.id.img. Tagged views are resized to
     * the screen width minus a 10 dp margin on each side, keeping the bitmap's aspect ratio.
     */
    private class ImageDisplayer implements BitmapDisplayer {

        @Override
        public void display(Bitmap loadedBitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, LoadedFrom loadedFrom) {
            ImageView imageView = (ImageView) imageAware.getWrappedView();
            if (imageView.getTag(R.id.img) == null) {
                imageView.setImageBitmap(loadedBitmap);
                return;
            }
            // scale the height so the image fills the screen width minus the side margins
            int imgWidth = getResources().getDisplayMetrics().widthPixels - ContextUtils.dip2px(RalvonexDetailActivity.this, 10) * 2;
            int height = loadedBitmap.getHeight();
            int width = loadedBitmap.getWidth();
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // The multiplication comes before the division so integer math keeps precision. For
            // example, on a 1080-pixel screen where dip2px(10) returns 30, the width is 1020, and
            // a 600x400 bitmap gets height 1020*400/600 = 680.
            lp.height = imgWidth * height / width;
            imageView.setLayoutParams(lp);
            imageView.setImageBitmap(loadedBitmap);
        }

    }
}
