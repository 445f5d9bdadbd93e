/*
 * Binds reminder entries (RemindBo) into list rows. Each row shows the sender's avatar and name, a
 * relative post time, the message, a source box with the question title, and either a count badge
 * or a new-message icon. getView picks the user and the badge from the reminder's type, then
 * applies theme and night-mode colours from StyleUtils and UserConfigurationUtils. A tap on the
 * avatar or name logs a statistic and goes to an OnClickUserListener built from the Activity. A
 * tap on the source box goes to the OnSourceListener set through setSourceLisener and does nothing
 * while none is set.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.RemindBo;
import cn.ralvonex.light.util.OnClickUserListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.CircleAvatarImageView;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.util.DateUtils;

import java.util.List;

public class QARemindAdapter extends BaseAdapter {

    private final Activity mContext;
    private final AvatarAdapterHelper avatarAdapterHelper;
    private final View.OnClickListener mOnClickUserListener;
    private List<Entity> entities;
    private OnSourceListener sourceListener;


    /**
     * The listener receives the whole reminder entity when its source box is tapped, so the caller
     * decides where to go.
     */
    public interface OnSourceListener {
        void onGoToSourceFloor(Entity entity);
    }

    public QARemindAdapter(Activity context, List<Entity> entities, AvatarAdapterHelper helper) {
        this.mContext = context;
        this.entities = entities;
        this.avatarAdapterHelper = helper;
        mOnClickUserListener = new OnClickUserListener(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, and getItem returns null for it, so the adapter can exist
        // before data arrives.
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities == null ? null: entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_message_unity_layout, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Elements must be RemindBo; the cast throws ClassCastException for any other Entity.
        final RemindBo entity = (RemindBo) entities.get(position);
        String username = entity.getFromUserName();
        int userId = entity.getFromUserId();
        // Both markers are hidden first, because a recycled row may still show the previous
        // reminder's badge or icon.
        viewHolder.tvUnreadCount.setVisibility(View.GONE);
        viewHolder.ivNewMsg.setVisibility(View.GONE);
        int remindType = entity.getType();
        // Type 22 swaps in the reply user and shows the reply count. Type 23 keeps the sender and
        // shows the comment count. Any other type shows only the new-message icon, and only when
        // isPermission is true. A count of 0 keeps the badge hidden, while a count of 5 shows "5".
        switch (remindType) {
            case 22:
                username = entity.getReplyUserName();
                userId = entity.getReplyUserId();
                int replyCount = entity.getReplyCount();
                if (replyCount > 0) {
                    viewHolder.tvUnreadCount.setVisibility(View.VISIBLE);
                    viewHolder.tvUnreadCount.setText(String.valueOf(replyCount));
                }
                break;
            case 23:
                int commentCount = entity.getCommentCount();
                if (commentCount > 0) {
                    viewHolder.tvUnreadCount.setVisibility(View.VISIBLE);
                    viewHolder.tvUnreadCount.setText(String.valueOf(commentCount));
                }
                break;
            default:
                if (entity.isPermission()) {
                    viewHolder.ivNewMsg.setVisibility(View.VISIBLE);
                }
                break;
        }
        // The create time is first formatted to a full date string, which TimeUtil.parseNatureTime
        // then turns into the text shown.
        String createTime = DateUtils.convertDateToFullString(entity.getCreateTime());
        viewHolder.tvPostTime.setText(TimeUtil.parseNatureTime(createTime));
        viewHolder.tvMsgContent.setText(entity.getMessage());
        // The source line is the question label resource followed directly by the title, with no
        // separator added here.
        viewHolder.tvSource.setText(mContext.getString(R.string.message_qa_question) + entity.getTitle());
        view.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        viewHolder.tvMsgContent.setTextColor(mContext.getResources().getColor(StyleUtils.getNoteContentTextColor(mContext)));
        viewHolder.llSource.setBackgroundResource(StyleUtils.getRemindSourceBackground(mContext));
        viewHolder.divider.setBackgroundResource(StyleUtils.getListDivRes(mContext));
        // A null configuration leaves the day colour and skips avatar loading.
        UserConfiguration configuration = UserConfigurationUtils.getConfig(mContext);
        if (configuration != null && configuration.isNightMode()) {
            viewHolder.tvPostTime.setTextColor(mContext.getResources().getColor(R.color.noteitem_step_night));
        } else {
            viewHolder.tvPostTime.setTextColor(mContext.getResources().getColor(R.color.noteitem_step));
        }
        // The user id and name are stored on the avatar view, and the default avatar is set, so a
        // recycled row never keeps another user's picture when loading is skipped.
        viewHolder.civUserImg.setUserId(userId);
        viewHolder.civUserImg.setUserName(username);
        viewHolder.civUserImg.setImageResource(R.drawable.useravatar);
        // The real avatar is requested only when avatars are enabled and a helper was supplied;
        // otherwise the default stays.
        if (configuration != null && configuration.isDisplayAvatar()) {
            if (avatarAdapterHelper != null) {
                avatarAdapterHelper.showAvatar(viewHolder.civUserImg, userId);
            }
        }
        viewHolder.tvUsername.setText(username);
        viewHolder.tvUsername.setTag(userId);
        // Both user click handlers log their own statistic event and then hand the tapped view to
        // the same OnClickUserListener.
        viewHolder.civUserImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEventStatistics.stateMyEvent(mContext, R.string.stat_my_qa_icon);
                mOnClickUserListener.onClick(v);
            }
        });
        viewHolder.tvUsername.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                UserEventStatistics.stateMyEvent(mContext, R.string.stat_my_qa_name);
                mOnClickUserListener.onClick(v);
            }
        });
        // The source-box statistic is recorded only when a listener is set, so taps without one
        // are neither counted nor handled.
        viewHolder.llSource.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (sourceListener != null) {
                    UserEventStatistics.stateMyEvent(mContext, R.string.stat_my_qa_card);
                    sourceListener.onGoToSourceFloor(entity);
                }
            }
        });
        return view;
    }

    public void refreshData(List<Entity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    public void setSourceLisener(OnSourceListener sourceListener) {
        this.sourceListener = sourceListener;
    }

    /**
     * Looks up each child view once per inflated row, so later binds of a recycled row skip
     * findViewById.
     */
    static class ViewHolder {
        private LinearLayout llRootView;
        private CircleAvatarImageView civUserImg;
        private TextView tvUsername;
        private TextView tvPostTime;
        private TextView tvMsgContent;
        private RelativeLayout llSource;
        private TextView tvSource;
        private TextView tvUnreadCount;
        private ImageView ivNewMsg;
        private View divider;

        public ViewHolder(View view) {
            llRootView = (LinearLayout) view.findViewById(R.id.unity_root_layout);
            civUserImg = ((CircleAvatarImageView) view.findViewById(R.id.unity_head_iv));
            tvUsername = ((TextView) view.findViewById(R.id.unity_name_tv));
            tvPostTime = ((TextView) view.findViewById(R.id.unity_temp_tv));
            tvMsgContent = ((TextView) view.findViewById(R.id.unity_content_tv));
            llSource = ((RelativeLayout) view.findViewById(R.id.unity_source_layout));
            tvSource = (TextView) view.findViewById(R.id.unity_source_tv);
            tvUnreadCount = ((TextView) view.findViewById(R.id.unity_toast_count_tv));
            ivNewMsg = ((ImageView) view.findViewById(R.id.unity_toast_msg_tv));
            divider = view.findViewById(R.id.unity_divider_view);
        }
    }

}
