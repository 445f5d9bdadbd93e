/*
 * Shows received rewards as message rows. setList replaces the data, and addList appends to it,
 * creating the list on first use; both redraw. Each row, through a ViewHolder kept in the view's
 * tag, shows the sender's avatar and name, a relative time and a reward summary, and hands clicks
 * to OnSourceItemListener. The reply button goes to returnReward, the source block to gotoCard,
 * and avatar, name and source clicks to clearUnReadToast. A new-message mark shows when the
 * entry's getTemp value appears inside unReadStr, which is only read during getView.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.MsgRewardBo;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.OnClickUserListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.CircleAvatarImageView;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的打赏列表的适配类型
 */
public class MsgRewardAdapter extends BaseAdapter {

    private Context mContext;
    private List<Entity> entityList;
    /**
     * Fetched once when the adapter is built; if it is null, avatar loading is skipped.
     */
    private UserConfiguration userConfig;
    private AvatarAdapterHelper avatarAdapterHelper;
    private OnClickUserListener onClickUserListener;

    /**
     * Holds the getTemp values of unread rewards; when it is empty, no row is marked.
     */
    private String unReadStr = "";

    /***
     * 进行子项的数据点击事件监听
     */
    private OnSourceItemListener itemListener;

    public MsgRewardAdapter(Activity context, OnSourceItemListener itemListener) {
        mContext = context;
        this.itemListener = itemListener;
        userConfig = UserConfigurationUtils.getConfig(mContext);
        avatarAdapterHelper = new AvatarAdapterHelper(context);
        onClickUserListener = new OnClickUserListener(context);
    }

    /**
     * Keeps the caller's list itself, so a later addList appends into that same list.
     */
    public void setList(List<Entity> list) {
        entityList = list;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and triggers no redraw.
     */
    public void addList(List<Entity> list) {
        if (list == null) {
            return;
        }
        if (entityList == null) {
            entityList = new ArrayList<>();
        }
        entityList.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return entityList == null ? 0 : entityList.size();
    }

    @Override
    public MsgRewardBo getItem(int position) {
        // Every entry must be a MsgRewardBo, or the cast throws ClassCastException.
        return (MsgRewardBo) entityList.get(position);
    }

    public String getUnReadStr() {
        return unReadStr;
    }

    /**
     * Does not redraw; the marks change on the next getView.
     */
    public void setUnReadStr(String unReadStr) {
        this.unReadStr = unReadStr;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_unity_layout, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        view.setBackgroundResource(StyleUtils.getListItemBgRes(mContext));
        bindView(holder, position);
        return view;
    }

    private void bindView(final ViewHolder holder, int position) {
        final MsgRewardBo msgRewardBo = getItem(position);
        holder.civUserImg.setUserId(msgRewardBo.getUserId());
        holder.civUserImg.setUserName(msgRewardBo.getUserName());
        // The default avatar is set first, so a recycled row never keeps the previous user's
        // picture when avatars are off or the helper is absent.
        holder.civUserImg.setImageResource(R.drawable.useravatar);
        if (userConfig != null && userConfig.isDisplayAvatar()) {
            if (avatarAdapterHelper != null) {
                avatarAdapterHelper.showAvatar(holder.civUserImg, msgRewardBo.getUserId());
            }
        }
        holder.civUserImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEventStatistics.stateMyEvent(mContext, R.string.stat_my_reward_icon);
                onClickUserListener.onClick(v);
                // Only this row's view changes here; unReadStr is untouched, so what the next
                // getView shows depends on the caller updating it through setUnReadStr.
                holder.ivNewMsg.setVisibility(View.GONE);
                if (itemListener != null) {
                    itemListener.clearUnReadToast(msgRewardBo);
                }
            }
        });

        holder.tvUsername.setTag(msgRewardBo.getUserId());
        holder.tvUsername.setText(msgRewardBo.getUserName());
        holder.tvUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserEventStatistics.stateMyEvent(mContext, R.string.stat_my_reward_name);
                onClickUserListener.onClick(view);
                if (itemListener != null) {
                    itemListener.clearUnReadToast(msgRewardBo);
                }
                holder.ivNewMsg.setVisibility(View.GONE);
            }
        });

        // getTemp is parsed as a millisecond timestamp, so a non-numeric value makes Long.valueOf
        // throw NumberFormatException.
        holder.tvPostTime.setText(TimeUtil.parseNatureTime(new Date(Long.valueOf(msgRewardBo.getTemp()))));
        holder.tvOpt.setVisibility(View.VISIBLE);
        // The text and visibility are set on every bind, so the reply button always shows on
        // reused rows.
        holder.tvOpt.setText("回礼");
        holder.tvOpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.returnReward(msgRewardBo);
                }
            }
        });

        holder.tvMsgContent.setTextColor(mContext.getResources().getColor(
                StyleUtils.getNoteContentTextColor(mContext)));
        // With count 2, unit 个, name 鲜花 and shang 10, this reads 打赏你2个鲜花 (10赏金) .
        String msgContent = "打赏你" + msgRewardBo.getPropCount() + msgRewardBo.getPropUnit() + msgRewardBo.getPropName() + " (" + msgRewardBo.getShang() + "赏金) ";
        holder.tvMsgContent.setText(msgContent);

        holder.tvSource.setText("来自" + msgRewardBo.getTypeName() + msgRewardBo.getTitle());
        holder.llSource.setBackgroundResource(StyleUtils.getRemindSourceBackground(mContext));
        holder.llSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // gotoCard runs before clearUnReadToast, and both run only when a listener
                    // exists; the mark is hidden either way.
                    itemListener.gotoCard(msgRewardBo);
                    itemListener.clearUnReadToast(msgRewardBo);
                }
                holder.ivNewMsg.setVisibility(View.GONE);
                holder.ivNewMsg.setVisibility(View.GONE);
            }
        });

        // Matching is by substring: for unReadStr "111,222", an entry whose getTemp is "22" is
        // also marked.
        if (unReadStr != null && !unReadStr.isEmpty() && unReadStr.contains(msgRewardBo.getTemp())) {
            holder.ivNewMsg.setVisibility(View.VISIBLE);

        } else {
            holder.ivNewMsg.setVisibility(View.GONE);
        }
        holder.divider.setBackgroundResource(StyleUtils.getListDivRes(mContext));
    }

    /**
     * Built once per inflated view and stored in its tag, so rebinding skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        private View divider;

        private CircleAvatarImageView civUserImg;

        private TextView tvUsername;

        private TextView tvPostTime;
        private TextView tvMsgContent;
        private TextView tvOpt;
        private RelativeLayout llSource;
        private TextView tvSource;
        private ImageView ivNewMsg;

        public ViewHolder(View root) {
            civUserImg = (CircleAvatarImageView) root.findViewById(R.id.unity_head_iv);
            tvUsername = (TextView) root.findViewById(R.id.unity_name_tv);
            tvPostTime = (TextView) root.findViewById(R.id.unity_temp_tv);
            tvOpt = (TextView) root.findViewById(R.id.unity_opt_tv);

            tvMsgContent = (TextView) root.findViewById(R.id.unity_content_tv);

            llSource = (RelativeLayout) root.findViewById(R.id.unity_source_layout);
            tvSource = (TextView) root.findViewById(R.id.unity_source_tv);

            ivNewMsg = (ImageView) root.findViewById(R.id.unity_toast_msg_tv);
            divider = root.findViewById(R.id.unity_divider_view);
        }
    }


    /**
     * Each callback receives the reward bound to the clicked row; when itemListener is null,
     * clicks only update the row's own views.
     */
    public interface OnSourceItemListener {
        void gotoCard(MsgRewardBo msgRewardBo);

        void clearUnReadToast(MsgRewardBo msgRewardBo);

        void returnReward(MsgRewardBo msgRewardBo);
    }

}
