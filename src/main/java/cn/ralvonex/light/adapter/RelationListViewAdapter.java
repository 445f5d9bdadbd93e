/*
 * Binds a list of user entities into rows showing an avatar, a name, an optional alphabetical
 * section header and one action button. The button either opens the message composer (relation
 * type "friend") or runs a follow/unfollow RelationAsyncTask. The task's kind is chosen from a tag
 * stored on the button at bind time. The adapter is also the task's listener: a failure re-enables
 * the button, and a success notifies the hosting activity if it implements
 * OnDataSetChangedListener and posts EventBus events. A row shows a section header only when it is
 * the first row whose sort letters match its section.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.RefreshPreferViewEvent;
import cn.ralvonex.light.bo.TyAccountSubscribeEvent;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.twitter.RelationUserHelper;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.bo.RelationBo;
import cn.ralvonex.twitter.relation.RelationAsyncTask;
import cn.ralvonex.twitter.relation.RelationAsyncTaskDealtListener;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 显示关注人的列表adapter
 */
public class RelationListViewAdapter extends BaseAdapter implements RelationAsyncTaskDealtListener, View.OnClickListener, SectionIndexer {

    final String tag = RelationListViewAdapter.class.getSimpleName();
    private final Activity mActivity;
    private final List<Entity> entities;
    private final User loginedUser;
    private final AvatarAdapterHelper avatarAdapterHelper;
    /**
     * "friend" turns every action button into a send-message button, and "follow" makes relation
     * successes also post a RefreshPreferViewEvent.
     */
    private final String mRelationType;
    private boolean mIsShowItemDivider = false;
    /**
     * Both flags are read only while a row is bound, so changing them affects rows bound
     * afterwards.
     */
    private boolean showFollowBtn = true;

    public RelationListViewAdapter(Activity activity, User loginedUser, List<Entity> tyZoomInfos,
                                   AvatarAdapterHelper avatarAdapterHelper, String relationType) {
        this.mActivity = activity;
        this.entities = tyZoomInfos;
        this.loginedUser = loginedUser;
        this.avatarAdapterHelper = avatarAdapterHelper;
        mRelationType = relationType;
    }

    /**
     * The keyed RELATION_TYPE tag is read back in onClick: "unfollow" here sends the click to the
     * unfollow task, and the plain tag carries the user for the click handler.
     */
    private void buildCancelButton(ImageView followbtn, RalvonexUserBo userBo) {
        followbtn.setImageResource(R.drawable.friend_followed_selector);
        followbtn.setTag(userBo);
        followbtn.setTag(RelationAsyncTask.RELATION_TYPE, "unfollow");
    }

    private void buildFollowButton(ImageView followbtn, RalvonexUserBo userBo) {
        followbtn.setImageResource(R.drawable.friend_following_selector);
        followbtn.setTag(userBo);
        followbtn.setTag(RelationAsyncTask.RELATION_TYPE, "follow");
    }

    /**
     * No RELATION_TYPE tag is set; onClick returns in friend mode before it would read one.
     */
    private void buildMessageButton(ImageView actionbtn, RalvonexUserBo userBo) {
        actionbtn.setImageResource(R.drawable.friend_send_selector);
        actionbtn.setTag(userBo);
    }

    /**
     * Decision order is friend mode first, then no logged-in user (button hidden), then follow
     * state. Example: user id 42 with the follow list containing "42", or isFriend() true, gets
     * the cancel (unfollow) button. Otherwise it gets the follow button. Ids are compared as
     * strings built with String.valueOf.
     */
    private void initFollowButtons(ImageView actionbtn, RalvonexUserBo userBo) {
        if ("friend".equals(mRelationType)) {
            actionbtn.setVisibility(View.VISIBLE);
            buildMessageButton(actionbtn, userBo);
            return;
        }
        if (loginedUser == null) {
            actionbtn.setVisibility(View.GONE);
            return;
        }
        RelationBo relationBo = RelationUserHelper.getUserRelationReference(loginedUser);
        List<String> userIds = null;
        if (relationBo != null) {
            userIds = relationBo.getFollowList();
        }
        actionbtn.setVisibility(View.VISIBLE);
        final String ids = String.valueOf(userBo.getId());
        if ((userBo.isFriend()) || (userIds != null && userIds.contains(ids))) {
            buildCancelButton(actionbtn, userBo);
        } else {
            buildFollowButton(actionbtn, userBo);
        }
    }

    /**
     * The entity is cast to RalvonexUserBo; getView calls this only for that type.
     */
    private void initItemView(int position, Entity user, View convertView) {
        convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mActivity));
        final RalvonexUserBo userBo = (RalvonexUserBo) user;
        TextView zoomTextView = (TextView) convertView.findViewById(R.id.title);
        ImageView iconImage = (ImageView) convertView.findViewById(R.id.icon);

        ImageView vipImage = (ImageView) convertView.findViewById(R.id.vip);
        vipImage.setVisibility(View.GONE);
        if (mIsShowItemDivider) {
            View divider = convertView.findViewById(R.id.divider);
            divider.setBackgroundResource(StyleUtils.getSectionLine(mActivity));
            divider.setVisibility(View.VISIBLE);
        }
        // The placeholder avatar is set first so a recycled row does not keep another user's
        // picture; the helper may then replace it when avatars are enabled.
        iconImage.setVisibility(View.VISIBLE);
        iconImage.setImageResource(R.drawable.useravatar);
        if (UserConfigurationUtils.getConfig(mActivity).isDisplayAvatar()) {
            if (avatarAdapterHelper != null) {
                avatarAdapterHelper.showAvatar(iconImage, userBo.getId());
            }
        }

        zoomTextView.setText(userBo.getName());
        zoomTextView.setTextColor(mActivity.getResources().getColor(StyleUtils.getMainColorRes(mActivity)));
        TextView aboutmeTv = (TextView) convertView.findViewById(R.id.aboutme);
        aboutmeTv.setVisibility(View.GONE);

        ImageView followbtn = (ImageView) convertView.findViewById(R.id.follow_btn);

        // one fixed account never gets a follow button
        if (!showFollowBtn || userBo.getId() == 120247276) {
            followbtn.setVisibility(View.GONE);
        } else {
            // The listener and enabled state are reset on every bind because a recycled button may
            // still be disabled from an earlier pending task.
            followbtn.setOnClickListener(this);
            followbtn.setEnabled(true);
            initFollowButtons(followbtn, userBo);
        }

        TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
        // Example with sort letters A, A, B: position 2 has section 66 and
        // getPositionForSection(66) returns 2, so the header "B" shows. Position 1 has section 65,
        // whose first match is 0, so its header is hidden.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            String catalogStr = userBo.getSortLetters();
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(catalogStr);
            catalog.setTextColor(mActivity.getResources().getColor(StyleUtils.getMainColorRes(mActivity)));
            View line = convertView.findViewById(R.id.divider1);
            line.setBackgroundResource(StyleUtils.getSectionLine(mActivity));
            line.setVisibility(View.VISIBLE);
        } else {
            catalog.setVisibility(View.GONE);
            WidgetUtils.setGone(convertView, R.id.divider1);
        }

    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities == null ? null : entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        // No section labels are offered; only the position/section mapping is used.
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            RalvonexUserBo info = (RalvonexUserBo) entities.get(i);
            String sortStr = info.getSortLetters();
            if (TextUtils.isEmpty(sortStr)) {
                return -1;
            }
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The section is the raw first char code of the sort letters, so "A..." gives 65. A null value
     * or empty value gives -1.
     */
    @Override
    public int getSectionForPosition(int position) {
        RalvonexUserBo info = (RalvonexUserBo) entities.get(position);
        String sortStr = info.getSortLetters();
        if (!TextUtils.isEmpty(sortStr)) {
            return sortStr.charAt(0);
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entity tyUserInfo = entities.get(position);

        if (convertView == null) {
            // Rows inflate the relationlistitem layout without a parent when there is no view to
            // recycle.
            convertView = View.inflate(mActivity, R.layout.relationlistitem, null);
        }
        // Only RalvonexUserBo entries are bound; any other entry returns the view as inflated or
        // recycled.
        if (tyUserInfo instanceof RalvonexUserBo) {
            initItemView(position, tyUserInfo, convertView);
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The follow button's tag always carries the RalvonexUserBo set when the row was bound.
        if (view.getId() == R.id.follow_btn) {
            RalvonexUserBo userBo = (RalvonexUserBo) view.getTag();
            if ("friend".equals(mRelationType)) {// 好友，发送短消息按钮
                ActivityBuilder.showIssueMessageActivity(mActivity, userBo.getId(), userBo.getName(), 0, true);
                return;
            }

            // The button is disabled before the task starts so repeated taps cannot start a second
            // request. It is enabled again in onTaskDealtFailed or the next time the row is bound.
            view.setEnabled(false);

            // Any tag value other than "follow" (ignoring case) goes to the unfollow branch.
            String relationType = view.getTag(RelationAsyncTask.RELATION_TYPE).toString();
            if (relationType.equalsIgnoreCase("follow")) {
                // Each anonymous subclass only supplies LoadDataAsyncTaskDialog as the progress
                // dialog; the clicked view is handed to the task along with the user id.
                RelationAsyncTask task = new RelationAsyncTask(mActivity, loginedUser, userBo.getId(), this, "follow",
                        mActivity.getString(R.string.operating), view) {
                    @Override
                    protected Dialog onCreateProgressDialog(Activity activity, String message) {
                        return new LoadDataAsyncTaskDialog(activity, message);
                    }
                };
                task.execute();
            } else {
                RelationAsyncTask task = new RelationAsyncTask(mActivity, loginedUser, userBo.getId(), this, "unfollow",
                        mActivity.getString(R.string.operating), view) {
                    @Override
                    protected Dialog onCreateProgressDialog(Activity activity, String message) {
                        return new LoadDataAsyncTaskDialog(activity, message);
                    }
                };
                task.execute();
            }
        }
    }

    @Override
    public void onFollowTaskDealtSuccess() {
        if (mActivity instanceof OnDataSetChangedListener) {
            if ("follow".equals(mRelationType)) {
                EventBus.getDefault().post(new RefreshPreferViewEvent());
            }
            ((OnDataSetChangedListener) mActivity).onDataSetChanged();
        }
    }

    @Override
    public void onTaskDealtFailed(View view) {
        // Only the follow button is re-enabled; any other or null view is ignored.
        if (view != null && view.getId() == R.id.follow_btn) {
            ((ImageView) view).setEnabled(true);
        }
    }

    @Override
    public void onUnfollowTaskDealtSuccess(int accountId) {
        if (mActivity instanceof OnDataSetChangedListener) {
            if ("follow".equals(mRelationType)) {
                EventBus.getDefault().post(new RefreshPreferViewEvent());
            }
            ((OnDataSetChangedListener) mActivity).onDataSetChanged();
        }
        // 更新TyAccount的关注状态
        TyAccountSubscribeEvent event = new TyAccountSubscribeEvent();
        event.setAnchorId(accountId);
        event.setType(TyAccountSubscribeEvent.SubType.TYPE_UNSUB);
        EventBus.getDefault().post(event);
    }

    public void setShowFollowBtn(boolean showFollowBtn) {
        this.showFollowBtn = showFollowBtn;
    }

    public void setShowItemDivider(boolean showItemDivider) {
        mIsShowItemDivider = showItemDivider;
    }

    /**
     * Implemented by the hosting activity to reload its data after a relation change succeeds.
     */
    public interface OnDataSetChangedListener {
        void onDataSetChanged();
    }
}
