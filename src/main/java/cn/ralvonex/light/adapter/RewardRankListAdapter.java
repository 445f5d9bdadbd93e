/*
 * Builds the rows of a reward ranking list, each with a rank badge, avatar, name, reward count and
 * reward total. Every entry must be a RewarderDetail, and the row's position decides how its rank
 * is drawn. Tapping the avatar or the name opens that user's profile. Night-mode colors come from
 * the user configuration, which is loaded on the first bind and then reused.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.RewarderDetail;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;

import java.util.List;

/**
 * @see 打赏排行列表的adapter
 */
public class RewardRankListAdapter extends BaseAdapter {

    private final Context mContext;

    /**
     * Must not be null, since getCount calls size on it without a check.
     */
    private List<Entity> mRewardRankList;

    private AvatarAdapterHelper mAvatarAdapterHelper;

    /**
     * Loaded lazily in getView; if getConfig returns null, loading is tried again on the next bind
     * and the day colors are used meanwhile.
     */
    RalvonexUserConfiguration userConfig;

    static class ViewHolder {
        ImageView avatar;
        TextView pos;
        TextView name;
        TextView dsCount;
        TextView mCount;
    }

    public RewardRankListAdapter(Context mContext, List<Entity> list) {
        this.mContext = mContext;
        this.mRewardRankList = list;
    }

    @Override
    public int getCount() {
        return mRewardRankList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRewardRankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.rewardranklist_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.ivavatar);
            holder.pos = (TextView) convertView.findViewById(R.id.tvposition);
            holder.name = (TextView) convertView.findViewById(R.id.tvname);
            holder.dsCount = (TextView) convertView.findViewById(R.id.tvdscount);
            holder.mCount = (TextView) convertView.findViewById(R.id.tvmcount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast throws if the list holds any Entity other than RewarderDetail.
        final RewarderDetail bo = (RewarderDetail) mRewardRankList.get(position);
        // Clears a medal left on a recycled row, then shows the one-based rank, e.g. position 5
        // shows "6".
        holder.pos.setBackgroundDrawable(null);
        holder.pos.setText((position + 1) + "");
        // The top three positions replace the number with a medal image and show no text.
        if (position == 0) {
            holder.pos.setText("");
            holder.pos.setBackgroundResource(R.drawable.ic_rank1);
        } else if (position == 1) {
            holder.pos.setText("");
            holder.pos.setBackgroundResource(R.drawable.ic_rank2);
        } else if (position == 2) {
            holder.pos.setText("");
            holder.pos.setBackgroundResource(R.drawable.ic_rank3);
        } else if (position < 99) {
            // 小于99人
            holder.pos.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        } else if (position < 999) {
            // 小于999人
            holder.pos.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        } else if (position < 9999) {
            // 小于9999人
            holder.pos.setText(((position + 1)/1000)+"k+");
            // Positions 999 to 9998 show thousands, rounded down: position 1499 gives 1500 / 1000
            // = 1, shown as "1k+".
            holder.pos.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        } else {
            // 大于9999人
            holder.pos.setText(((position + 1)/10000)+"w+");
            // From position 9999 the rank is shown in units of ten thousand: position 9999 gives
            // 10000 / 10000 = 1, shown as "1w+".
            holder.pos.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        }
        // Created once on the first bind and shared by all later rows.
        if (mAvatarAdapterHelper == null) {
            mAvatarAdapterHelper = new AvatarAdapterHelper(mContext);
        }
        // The default avatar is set before showAvatar, so a recycled row shows it instead of the
        // previous user's face until the new avatar is set.
        holder.avatar.setImageResource(R.drawable.useravatar);
        mAvatarAdapterHelper.showAvatar(holder.avatar, bo.getShangUserid());
        holder.name.setText(bo.getShangUsername());
        // A new listener is made on each bind so it captures this row's entry; the context must be
        // an Activity for the cast in onClick.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                User user = new User();
                user.setLoginId(bo.getShangUserid());
                user.setUserName(bo.getShangUsername());
                ActivityBuilder.showMyProfileActivity((Activity) mContext, user);
            }
        };
        holder.avatar.setOnClickListener(onClickListener);
        holder.name.setOnClickListener(onClickListener);

        // The count line appears only when the user rewarded more than once.
        if (bo.getShangCount() > 1) {
            holder.dsCount.setText(mContext.getString(R.string.user_reward_count, bo.getShangCount()));
            holder.dsCount.setVisibility(View.VISIBLE);
        } else {
            holder.dsCount.setVisibility(View.GONE);
        }

        // Totals of 10000 or more are shown in units of 万 with two decimals, so 12345 shows
        // "1.23万", while 9999 shows "9999".
        if (bo.getShangAmount() >= 10000) {
            holder.mCount.setText(String.format("%.2f万", bo.getShangAmount() / 10000));
        } else {
            holder.mCount.setText(String.format("%.0f", bo.getShangAmount()));
        }
        if (userConfig == null) {
            userConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(mContext);
        }
        int fontColor = mContext.getResources().getColor(R.color.rewardtext_black);
        if (userConfig != null) {
            if (userConfig.isNightMode()) {
                fontColor = mContext.getResources().getColor(R.color.white);
            }
        }
        holder.name.setTextColor(fontColor);
        holder.mCount.setTextColor(fontColor);
        // StyleUtils picks the divider drawable, and the divider is looked up on every bind
        // because the holder does not cache it.
        convertView.findViewById(R.id.divider).setBackgroundResource(StyleUtils.getListDivRes(mContext));

        if (userConfig != null && userConfig.isNightMode()) {
            convertView.setBackgroundColor(this.mContext.getResources().getColor(R.color.rewardheaderview_bg_night));
        } else {
            convertView.setBackgroundColor(this.mContext.getResources().getColor(R.color.listitem_bg_color));
        }
        return convertView;
    }

    /**
     * Replaces the list and refreshes at once, unlike the constructor, which only stores it.
     */
    public void setEntityList(List<Entity> list) {
        mRewardRankList = list;
        notifyDataSetChanged();
    }
}
