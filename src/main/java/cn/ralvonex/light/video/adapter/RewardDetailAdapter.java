/*
 * Feeds a ListView-style list of rewarders, each row showing an avatar, a user name and the reward
 * amount as a whole number. getView inflates reward_detail_item only when there is no view to
 * reuse, keeps the row's ViewHolder in the view's tag and reads it back on reuse. After binding
 * the data, setNightMode colours the row from the user configuration, which is read again on every
 * getView call. A row therefore picks up a night-mode change the next time it is bound. Every list
 * entry must be a RewarderDetail.
 */
package cn.ralvonex.light.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.RewarderDetail;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;

import java.util.List;

public class RewardDetailAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Entity> mRewarderList;
    private AvatarAdapterHelper mAvatarAdapterHelper;

    /**
     * Used only as a holder for the three row views, kept in the row's tag; no RecyclerView
     * manages it here.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView imageView;
        private TextView tvUserName;
        private TextView tvRewardCount;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.id_reward_item_icon);
            tvUserName = view.findViewById(R.id.id_reward_item_name);
            tvRewardCount = view.findViewById(R.id.id_reward_item_count);
        }
    }

    public RewardDetailAdapter(Context context, List<Entity> rewarderList) {
        this.mContext = context;
        this.mRewarderList = rewarderList;
        mInflater = LayoutInflater.from(mContext);
        mAvatarAdapterHelper = new AvatarAdapterHelper(mContext);
    }

    /**
     * The config must be a RalvonexUserConfiguration or the cast throws; a null config falls back to
     * the light colours.
     */
    private void setNightMode(ViewHolder viewHolder, View contentView) {
        UserConfiguration userConfiguration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(mContext);
        if (null != userConfiguration && userConfiguration.isNightMode()) {
            contentView.setBackgroundColor(mContext.getResources().getColor(R.color.video_night_bg));
            viewHolder.tvUserName.setTextColor(mContext.getResources().getColor(R.color.color_888888));

        } else {
            contentView.setBackgroundColor(mContext.getResources().getColor(R.color.video_light_bg));
            viewHolder.tvUserName.setTextColor(mContext.getResources().getColor(R.color.font_maincolor));
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not asked for any position.
        return mRewarderList != null ? mRewarderList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mRewarderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.reward_detail_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            // The tag is what lets the else branch below recover this holder when the view is
            // handed back as convertView.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final RewarderDetail rewarderDetail = (RewarderDetail) mRewarderList.get(position);
        // Sets the default picture before loading, so a reused row does not keep the previous
        // rewarder's avatar.
        viewHolder.imageView.setImageResource(R.drawable.useravatar);
        mAvatarAdapterHelper.showAvatar(viewHolder.imageView, rewarderDetail.getShangUserid());
        viewHolder.tvUserName.setText(rewarderDetail.getShangUsername());
        // The cast drops any fraction, e.g. an amount of 2.9 shows as "2 ". Concatenating a string
        // makes setText receive text; a bare int would be taken as a string resource id.
        viewHolder.tvRewardCount.setText((int) rewarderDetail.getShangAmount() + " ");

        // Applied on every bind, including reused rows, so both the background and the name colour
        // are always set from the current mode.
        setNightMode(viewHolder, convertView);
        return convertView;
    }

}
