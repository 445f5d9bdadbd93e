/*
 * Lists reminder messages (RemindBo) of three kinds and supports a multi-select mode over them.
 * selectResultMap maps each position to its checked flag: initSelectStatus rebuilds it,
 * refreshData only adds missing positions and setSelectAll overwrites every current position. In
 * select mode a tap on any of five views in a row toggles that row and reports whether all rows
 * are checked. Otherwise taps record a statistics event and then open the user or call the
 * OnClickRemindCallbackListener. getSelectIds turns the checked positions back into RemindBo
 * entries.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.RemindBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.util.OnClickUserListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.CircleAvatarImageView;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 论坛列表提醒适配器
 *
 */
public class ForumRemindAdapter extends BaseAdapter {


    private final Activity mContext;
    private List<Entity> entities;
    private final AvatarAdapterHelper avatarAdapterHelper;
    /**
     * May be null; the comment and source click handlers check it before use.
     */
    private final OnClickRemindCallbackListener listener;
    private final View.OnClickListener mOnClickUserListener;
    /**
     * Whether rows show checkboxes; it is changed only through setSelectStatus.
     */
    private boolean isSelectStatus = false;
    private HashMap<Integer, Boolean> selectResultMap;
    /**
     * Called without a null check in select mode, so it must be set before rows can be tapped
     * there.
     */
    private OnListSelectStatusChange mOnListSelectStatusChange;

    public ForumRemindAdapter(Activity context, List<Entity> entities, AvatarAdapterHelper avatarAdapterHelper, OnClickRemindCallbackListener listener) {
        this.mContext = context;
        this.entities = entities;
        this.avatarAdapterHelper = avatarAdapterHelper;
        this.listener = listener;
        this.mOnClickUserListener = new OnClickUserListener(context);
        initSelectStatus();
    }

    /**
     * Keys are positions 0 to size-1 as they are at this call. refreshData only adds unchecked
     * keys for new positions, and the map is rebuilt only here.
     */
    private void initSelectStatus() {
        // Clears the existing map object instead of creating a new one, so anyone holding it from
        // getSelectResultMap sees the reset.
        if (selectResultMap == null) {
            selectResultMap = new HashMap<>();
        }
        selectResultMap.clear();
        for (int i = 0; i < entities.size(); i++) {
            getSelectResultMap().put(i, false);
        }
    }

    /**
     * Checks every value in the map, including keys for positions no longer in the list; an empty
     * map gives true.
     */
    private boolean isAllSelected() {
        for (boolean b : selectResultMap.values()) {
            if (!b) {
                return false;
            }
        }
        return true;
    }

    private String replaceAtMsg(String content) {
        return "@我：" + content;
    }

    /**
     * With a logged-in user named abc, a message starting with "评论 abc：" has that text replaced by
     * "评论了你：", and any other message gets "评论了你：" in front. replace swaps every occurrence, not
     * only the first one. Without a logged-in user the message is returned unchanged.
     */
    private String replaceCommentMsg(String content) {
        String rContent = content;
        User loginUser = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(mContext));
        if (loginUser != null) {
            String str = "评论 " + loginUser.getUserName() + "：";
            if (content != null && content.startsWith(str)) {
                rContent = rContent.replace(str, "评论了你：");
            } else {
                rContent = "评论了你：" + rContent;
            }
        }
        return rContent;
    }

    private String replaceReplyMsg(String content) {
        return "回复了你：" + content;
    }

    public void changeSelectStatus(int position) {
        // The position must already be a key, because the stored Boolean is unboxed.
        selectResultMap.put(position, !selectResultMap.get(position));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads the field once into a local, so the null check and the get use the same list.
        List<Entity> tmp = entities;
        return tmp == null ? null : tmp.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Follows HashMap key order, so the result need not match list order. Every checked key must
     * be a valid index into entities and hold a RemindBo.
     */
    public List<RemindBo> getSelectIds() {
        List<RemindBo> result = new ArrayList<>();
        for (int key : selectResultMap.keySet()) {
            if (selectResultMap.get(key)) {
                result.add((RemindBo) entities.get(key));
            }
        }
        return result;
    }

    public HashMap<Integer, Boolean> getSelectResultMap() {
        return selectResultMap;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Finds the child views once per new row and keeps them in a ViewHolder stored as the
        // view's tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_message_unity_layout, null);
            holder = new ViewHolder();
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.unity_root_layout);
            holder.aivHead = (CircleAvatarImageView) convertView.findViewById(R.id.unity_head_iv);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.unity_name_tv);
            holder.tvTime = (TextView) convertView.findViewById(R.id.unity_temp_tv);
            holder.ibtComment = (ImageButton) convertView.findViewById(R.id.unity_comment_ib);
            holder.cbSelected = (CheckBox) convertView.findViewById(R.id.unity_selected_cb);
            holder.tvContent = (TextView) convertView.findViewById(R.id.unity_content_tv);
            holder.llSource = (RelativeLayout) convertView.findViewById(R.id.unity_source_layout);
            holder.tvSourceType = (TextView) convertView.findViewById(R.id.unity_source_type_tv);
            holder.tvSource = (TextView) convertView.findViewById(R.id.unity_source_tv);
            holder.tvUnreadCount = (TextView) convertView.findViewById(R.id.unity_toast_count_tv);
            holder.ivNewMsg = (ImageView) convertView.findViewById(R.id.unity_toast_msg_tv);
            holder.divider = convertView.findViewById(R.id.unity_divider_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RemindBo entity = (RemindBo) entities.get(position);  //消息对象
        // A null entry returns the row as it is, without binding it.
        if (entity == null) {
            return convertView;
        }
        UserConfiguration config = UserConfigurationUtils.getConfig(mContext);
        String userName = entity.getFromUserName();
        int userId = entity.getFromUserId();
        // Hidden first because a recycled row may still show a badge from another message.
        holder.tvUnreadCount.setVisibility(View.GONE);
        holder.ivNewMsg.setVisibility(View.GONE);
        String content = null;
        // Type 1 is a mention and shows the new-message icon when isPermission is true. Type 3 is
        // a comment with a comment-count badge. Type 2 is a reply with a reply-count badge. Any
        // other type leaves the content null, so the text shows empty.
        switch (entity.getType()) {
            case 1:
                content = replaceAtMsg(entity.getMessage());
                if (entity.isPermission()) {
                    holder.ivNewMsg.setVisibility(View.VISIBLE);
                }
                break;

            case 3: {
                content = replaceCommentMsg(entity.getMessage());
                int length = entity.getCommentCount();
                if(length > 0) {
                    holder.tvUnreadCount.setVisibility(View.VISIBLE);
                    holder.tvUnreadCount.setText(String.valueOf(length));
                }

            }
            break;
            case 2:
                // Replies show the replying user, not the sender, in the avatar, the name and
                // their click targets.
                userName = entity.getReplyUserName();
                userId = entity.getReplyUserId();
                content = replaceReplyMsg(entity.getMessage());
                int length = entity.getReplyCount();
                if(length > 0) {
                    holder.tvUnreadCount.setVisibility(View.VISIBLE);
                    holder.tvUnreadCount.setText(String.valueOf(length));
                }
                break;
            default:
                break;
        }
        holder.tvContent.setText(content);
        // The date is formatted as a full string and then turned into relative time text.
        String time = DateUtils.convertDateToFullString(entity.getCreateTime());   // 时间
        holder.tvTime.setText(TimeUtil.parseNatureTime(time));
        holder.tvSource.setText(entity.getTitle());
        holder.tvSourceType.setText(R.string.from_note);  //来源类型

        // Colours and backgrounds are set again on every bind, so rows follow the current day or
        // night style.
        convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        holder.tvContent.setTextColor(mContext.getResources().getColor(StyleUtils.getNoteContentTextColor(mContext)));
        holder.llSource.setBackgroundResource(StyleUtils.getRemindSourceBackground(mContext));
        holder.divider.setBackgroundResource(StyleUtils.getListDivRes(mContext));
        if (config != null && config.isNightMode()) {
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.noteitem_step_night));
        } else {
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.noteitem_step));
        }

        holder.aivHead.setUserId(userId);
        holder.aivHead.setUserName(userName);
        // The default avatar is set before showAvatar, so a recycled row never shows another
        // user's picture while loading or when avatars are turned off.
        holder.aivHead.setImageResource(R.drawable.useravatar);
        if (config != null && config.isDisplayAvatar() && avatarAdapterHelper != null) {
            avatarAdapterHelper.showAvatar(holder.aivHead, userId);
        }
        holder.tvUserName.setText(userName);
        // The user id goes on the name view as its tag, and that view is what the user click
        // listener receives.
        holder.tvUserName.setTag(userId);
        holder.ibtComment.setTag(entity);
        if (isSelectStatus) {
            holder.cbSelected.setVisibility(View.VISIBLE);
            holder.ibtComment.setVisibility(View.GONE);
            holder.cbSelected.setChecked(getSelectResultMap().get(position));
            // One listener is shared by five views, so tapping anywhere in the row toggles it. The
            // position is captured when the row is bound. The same map is then assigned back, the
            // all-selected state is reported, and the list redraws.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectResultMap.put(position, !selectResultMap.get(position));
                    setSelectResultMap(selectResultMap);
                    mOnListSelectStatusChange.onStatusChange(isAllSelected());
                    notifyDataSetChanged();
                }
            };
            holder.cbSelected.setOnClickListener(listener);
            holder.aivHead.setOnClickListener(listener);
            holder.tvUserName.setOnClickListener(listener);
            holder.ibtComment.setOnClickListener(listener);
            holder.llSource.setOnClickListener(listener);
        } else {
            holder.cbSelected.setVisibility(View.GONE);
            holder.ibtComment.setVisibility(View.VISIBLE);
            // Outside select mode each tap records a statistics event first and then opens the
            // user or calls back.
            holder.aivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserEventStatistics.stateMyEvent(mContext, R.string.stat_my_forum_icon);
                    mOnClickUserListener.onClick(view);
                }
            });
            holder.tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserEventStatistics.stateMyEvent(mContext, R.string.stat_my_forum_name);
                    mOnClickUserListener.onClick(view);
                }
            });
            holder.ibtComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        UserEventStatistics.stateMyEvent(mContext, R.string.stat_my_forum_comment);
                        listener.onGoToComment(entity);
                    }
                }
            });
            holder.llSource.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        UserEventStatistics.stateMyEvent(mContext, R.string.stat_my_forum_card);
                        listener.onGoToSourceFloor(entity);
                    }
                }
            });
        }
        return convertView;
    }

    public boolean isSelectStatus() {
        return isSelectStatus;
    }

    /**
     * Keeps existing flags by position and adds false for new ones. With 5 rows (2 checked)
     * refreshed to 8 rows, keys 5 to 7 are added and 0 to 4 keep their flags even if different
     * messages now sit there. Keys past a shorter new list stay in the map.
     */
    public void refreshData(List<Entity> entities) {
        this.entities = entities;
        if (entities != null) {
            for (int i = 0; i < entities.size(); i++) {
                if (!selectResultMap.containsKey(i)) {
                    selectResultMap.put(i, false);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setOnListSelectStatusChange(OnListSelectStatusChange mOnListSelectStatusChange) {
        this.mOnListSelectStatusChange = mOnListSelectStatusChange;
    }

    /**
     * Covers only positions 0 to size-1; keys beyond the list keep their old flags.
     */
    public void setSelectAll(boolean isSelectAll) {
        for (int i = 0; i < entities.size(); i++) {
            getSelectResultMap().put(i, isSelectAll);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the map reference, so later toggles and getSelectIds read this map.
     */
    public void setSelectResultMap(HashMap<Integer, Boolean> selectResultMap) {
        this.selectResultMap = selectResultMap;
    }

    public void setSelectStatus(boolean isSelect) {
        // Selections are reset only when the adapter is not already in select mode. Calling true
        // twice keeps the checks, while leaving select mode keeps them until the next entry.
        if (!this.isSelectStatus) {
            initSelectStatus();
        }
        this.isSelectStatus = isSelect;
    }

    /**
     * Receives the RemindBo of the tapped row.
     */
    public interface OnClickRemindCallbackListener {

        void onGoToComment(Entity entity);

        void onGoToSourceFloor(Entity entity);
    }

    static class ViewHolder {
        LinearLayout rootLayout;
        TextView tvTime;
        TextView tvUserName;
        CheckBox cbSelected;
        ImageButton ibtComment;
        CircleAvatarImageView aivHead;
        TextView tvContent;
        RelativeLayout llSource;
        TextView tvSource;
        TextView tvSourceType;
        TextView tvUnreadCount;
        ImageView ivNewMsg;
        View divider;
    }

    public interface OnListSelectStatusChange {

        /**
         * Receives the result of isAllSelected after each toggle in select mode.
         */
        void onStatusChange(boolean isAllSelect);
    }
}
