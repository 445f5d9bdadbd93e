/*
 * Feeds a list view of friend requests, recycling rows through a ViewHolder. bindView shows accept
 * and ignore buttons or a result icon depending on each request's status, and fills in the avatar
 * and name. The adapter is also the click listener for its rows: accept and ignore clicks send the
 * request to FriendRequestUtils with the matching type string and the supplied listener, and
 * avatar clicks open the requester's profile. A separate selection mode keeps chosen rows in a
 * SparseArray keyed by position, which setIsSelecteStatus, setItemClicked and setSelectedAll
 * change. getView casts every entity to FriendRequestBo, so the list may hold only that type.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.bo.FriendRequestBo;
import cn.ralvonex.twitter.relation.AsyncTaskDealtListener;
import cn.ralvonex.twitter.relation.FriendRequestUtils;
import cn.ralvonex.util.BitmapUtils;

import java.util.List;

public class FriendRequestAdatpter extends BaseAdapter implements View.OnClickListener {
    /**
     * Action strings passed to requestAccept; the same method serves both buttons and only this
     * argument tells accept from ignore.
     */
    public static String REQUEST_TYPE_ACCEPT = "accept";

    public static String REQUEST_TYPE_IGNORE = "ignore";
    private final AvatarAdapterHelper avatarAdapterHelper;

    private final AsyncTaskDealtListener asyncTaskDealtListener;

    private final Activity mActivity;
    /**
     * Selected requests keyed by list position rather than by request id; they affect row
     * highlighting only while mIsSelecteStatus is true.
     */
    private final SparseArray<FriendRequestBo> mSelectedArray = new SparseArray<FriendRequestBo>();
    private List<Entity> entities;
    /**
     * Selection mode flag; while it is false, setItemClicked ignores taps and getView draws no
     * highlight.
     */
    private boolean mIsSelecteStatus = false;

    /**
     * Handed to every FriendRequestUtils created in onClick.
     */
    private final User loginedUser;

    private final List<String> userIds;

    private final boolean isInvite;

    /**
     * Delegates with a null listener, so accept and ignore taps on rows from this adapter do
     * nothing, because onClick requires a listener.
     */
    public FriendRequestAdatpter(Activity activity, User loginedUser, List<Entity> entities, AvatarAdapterHelper avatarAdapterHelper) {
        this(activity, loginedUser, entities, avatarAdapterHelper, null, null, false);
    }

    /**
     * Assigns the invite fields directly (false and null) instead of delegating to the full
     * constructor.
     */
    public FriendRequestAdatpter(Activity activity, User loginedUser, List<Entity> entities, AvatarAdapterHelper avatarAdapterHelper,
                                 AsyncTaskDealtListener asyncTaskDealtListener) {
        this.mActivity = activity;
        this.entities = entities;
        this.isInvite = false;
        this.userIds = null;
        this.loginedUser = loginedUser;
        this.avatarAdapterHelper = avatarAdapterHelper;
        this.asyncTaskDealtListener = asyncTaskDealtListener;
    }

    public FriendRequestAdatpter(Activity activity, User loginedUser, List<Entity> entities, AvatarAdapterHelper avatarAdapterHelper, AsyncTaskDealtListener asyncTaskDealtListener, List<String> userIds, boolean isInvite) {
        this.isInvite = isInvite;
        this.mActivity = activity;
        this.userIds = userIds;
        this.entities = entities;
        this.loginedUser = loginedUser;
        this.avatarAdapterHelper = avatarAdapterHelper;
        this.asyncTaskDealtListener = asyncTaskDealtListener;
    }

    /**
     * Status 0 means the request is pending: both buttons show, and each is tagged with the
     * request so onClick can recover it. Status 1 shows the accepted icon and status 2 shows the
     * refused icon.
     */
    private void bindView(ViewHolder holder, FriendRequestBo fr) {
        // Read on every bind so that a change to the avatar setting applies the next time the rows
        // are drawn.
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(mActivity);
        String userName = fr.getUserName();
        int userId = fr.getUserId();
        if (fr.getStatus() == 0) {
            holder.accept.setVisibility(View.VISIBLE);
            holder.ignore.setVisibility(View.VISIBLE);
            holder.result.setVisibility(View.GONE);
            holder.accept.setOnClickListener(this);
            holder.ignore.setOnClickListener(this);
            holder.accept.setTag(fr);
            holder.ignore.setTag(fr);

        } else if (fr.getStatus() == 1) {
            holder.accept.setVisibility(View.GONE);
            holder.ignore.setVisibility(View.GONE);
            holder.result.setVisibility(View.VISIBLE);
            holder.result.setImageResource(R.drawable.already_accept);
        } else if (fr.getStatus() == 2) {
            holder.accept.setVisibility(View.GONE);
            holder.ignore.setVisibility(View.GONE);
            holder.result.setVisibility(View.VISIBLE);
            holder.result.setImageResource(R.drawable.refuse);
        }

        // 头像
        holder.avatar.setImageResource(R.drawable.useravatar);
        BitmapUtils.setRoundedCornerBitmap(holder.avatar, 8.0F);
        // The real avatar is fetched only when the setting allows it and a helper was supplied;
        // otherwise the placeholder stays.
        if (configuration.isDisplayAvatar() && null != avatarAdapterHelper) {
            avatarAdapterHelper.showAvatar(holder.avatar, userId);
        }
        // The tag lets onClick build the profile target from this request.
        holder.avatar.setTag(fr);
        holder.avatar.setOnClickListener(this);

        // 名字
        holder.name.setText(userName);
        // The colour comes from the current style on every bind, so a style change applies to
        // recycled rows as well.
        holder.name.setTextColor(mActivity.getResources().getColor(StyleUtils.getMainColorRes(mActivity)));
    }

    @Override
    public int getCount() {
        // No null check, unlike the gallery adapters, so entities must never be null.
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the adapter's own array, not a copy; a caller that edits it changes highlighting and
     * isCheckedAll.
     */
    public SparseArray<FriendRequestBo> getSelectedList() {
        return mSelectedArray;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FriendRequestBo fr = (FriendRequestBo) getItem(position);
        ViewHolder holder = null;
        // A new row is inflated only when there is no view to recycle, and its holder is stored in
        // the row's tag for later reuse.
        if (null == convertView) {
            convertView = View.inflate(mActivity, R.layout.friend_request_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.result = (ImageView) convertView.findViewById(R.id.result);
            holder.accept = (ImageView) convertView.findViewById(R.id.tv_accept_request);
            holder.ignore = (ImageView) convertView.findViewById(R.id.tv_ignore_request);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The normal background is reset on every bind, so a recycled row that was highlighted
        // does not stay highlighted.
        convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mActivity));
        if (mIsSelecteStatus && mSelectedArray.get(position) != null) {
            convertView.setBackgroundResource(StyleUtils.getListItemSelectedBg(mActivity));
        }

        bindView(holder, fr);

        return convertView;
    }

    /**
     * Compares counts only: 3 selected out of 3 gives true, and an empty list with nothing
     * selected also gives true (0 == 0).
     */
    public boolean isCheckedAll() {
        return mSelectedArray.size() == entities.size();
    }

    @Override
    public void onClick(View v) {

        // Both buttons need a listener and a FriendRequestBo tag. Both call requestAccept with a
        // fresh FriendRequestUtils and differ only in the type string.
        if (v.getId() == R.id.tv_accept_request || v.getId() == R.id.tv_ignore_request) {

            Object object = v.getTag();

            if (asyncTaskDealtListener != null && object instanceof FriendRequestBo) {
                FriendRequestBo friendRequestBo = (FriendRequestBo) object;

                if (v.getId() == R.id.tv_accept_request) {
                    FriendRequestUtils utils = new FriendRequestUtils(mActivity, loginedUser);
                    utils.requestAccept(friendRequestBo, REQUEST_TYPE_ACCEPT, asyncTaskDealtListener);
                } else if (v.getId() == R.id.tv_ignore_request) {
                    FriendRequestUtils utils = new FriendRequestUtils(mActivity, loginedUser);
                    utils.requestAccept(friendRequestBo, REQUEST_TYPE_IGNORE, asyncTaskDealtListener);
                }
            }
        }

        // Builds a User from the request's id and name. The profile opens only when that id is
        // positive.
        if (v.getId() == R.id.avatar) {
            // 头像
            User userInfo = new User();
            Entity entity = (Entity) v.getTag();
            if (entity instanceof FriendRequestBo) {
                FriendRequestBo item = (FriendRequestBo) entity;
                userInfo.setLoginId(item.getUserId());
                userInfo.setUserName(item.getUserName());
            }

            if (userInfo.getLoginId() > 0) {
                ActivityBuilder.showMyProfileActivity(mActivity, userInfo);
            }
        }
    }

    /**
     * Replaces the list and redraws; the position-keyed selection is kept unchanged.
     */
    public void setDataAndNotifyChanged(List<Entity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    /**
     * Turning the mode off clears the selection and redraws. Turning it on does not redraw,
     * because nothing is highlighted yet.
     */
    public void setIsSelecteStatus(boolean isSelecteStatus) {
        this.mIsSelecteStatus = isSelecteStatus;
        if (!isSelecteStatus) {
            mSelectedArray.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Toggles the position: tapping position 2 once stores the request at that index, and tapping
     * it again removes it. Each toggle redraws so the highlight follows.
     */
    public void setItemClicked(int position) {
        if (!mIsSelecteStatus)
            return;

        FriendRequestBo item = null;
        if (mSelectedArray.get(position) != null)
            mSelectedArray.remove(position);
        else {
            item = (FriendRequestBo) entities.get(position);
            mSelectedArray.put(position, item);
        }
        notifyDataSetChanged();
    }

    /**
     * Puts every index from 0 to size-1, or clears them all. This works whether or not selection
     * mode is on.
     */
    public void setSelectedAll(boolean isSelected) {
        if (isSelected) {
            for (int loop = 0; loop < entities.size(); loop++) {
                FriendRequestBo item = (FriendRequestBo) entities.get(loop);
                mSelectedArray.put(loop, item);
            }
        } else
            mSelectedArray.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView name;
        ImageView result;
        ImageView accept;
        ImageView ignore;

    }
}
