/*
 * Shows each rewarder in a RecyclerView as a single avatar image. Each row inflates
 * rewarderavatar_item, sets a default picture, then asks AvatarAdapterHelper to show the avatar
 * for that rewarder's user id. Every list entry must be a RewarderDetail.
 */
package cn.ralvonex.light.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.RewarderDetail;
import cn.ralvonex.light.R;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;

import java.util.List;

public class RewardAvatarAdapter extends RecyclerView.Adapter<RewardAvatarAdapter.AvatarViewHolder> {

    /**
     * Held by reference, not copied, so the adapter reads whatever the caller's list holds at bind
     * time.
     */
    private List<Entity> mRewarderList;
    private LayoutInflater mInflater;
    private Context mContext;
    private AvatarAdapterHelper mAvatarAdapterHelper;


    public RewardAvatarAdapter(Context context, List<Entity> rewarderList) {
        mContext = context;
        mRewarderList = rewarderList;
        mInflater = LayoutInflater.from(mContext);
        mAvatarAdapterHelper = new AvatarAdapterHelper(mContext);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never reached with it.
        return mRewarderList == null ? 0 : mRewarderList.size();
    }

    @Override
    public void onBindViewHolder(final AvatarViewHolder holder, final int position) {
        // Throws ClassCastException if the entry at this position is not a RewarderDetail.
        final RewarderDetail rewarderDetail = (RewarderDetail)  mRewarderList.get(position);

        if (null == mAvatarAdapterHelper) {
            mAvatarAdapterHelper = new AvatarAdapterHelper(mContext);
        }
        // Resets to the default picture first, so a recycled holder does not keep the previous
        // rewarder's avatar until the helper sets the new one.
        holder.ivAvatar.setImageResource(R.drawable.useravatar);
        mAvatarAdapterHelper.showAvatar(holder.ivAvatar, rewarderDetail.getShangUserid());
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  mInflater.inflate(R.layout.rewarderavatar_item, parent, false);
        return new AvatarViewHolder(view);
    }

    class AvatarViewHolder extends RecyclerView.ViewHolder {

        ImageView ivAvatar;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.ivavatar);
        }
    }


}
