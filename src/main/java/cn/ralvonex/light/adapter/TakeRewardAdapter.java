/*
 * Shows the avatars of users who joined a reward task in a RecyclerView, one avatar per JoinInfo.
 * A JoinInfo with user id 0 shows a "more" image instead of an avatar. Tapping the row at position
 * 6, when that row is the last one, opens the full join list for the task id.
 */
package cn.ralvonex.light.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.bo.RewardDetail;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.view.CircleAvatarImageView;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;

import java.util.List;

public class TakeRewardAdapter extends RecyclerView.Adapter<TakeRewardAdapter.ViewHolder> {

    private Context mContext;
    private List<RewardDetail.JoinInfo> mJoinInfos;
    private AvatarAdapterHelper avatarAdapterHelper;
    private String mTaskId;

    public TakeRewardAdapter(Context context, List<RewardDetail.JoinInfo> joinInfos, AvatarAdapterHelper adapterHelper, String taskId) {

        mContext = context;
        mJoinInfos = joinInfos;
        avatarAdapterHelper = adapterHelper;
        mTaskId = taskId;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        if (mJoinInfos == null || mJoinInfos.size() == 0) {
            return 0;
        }
        return mJoinInfos.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        RewardDetail.JoinInfo joinInfo = mJoinInfos.get(position);
        int id = joinInfo.getUserId();
        viewHolder.aivHead.setUserId(id);
        // The placeholder is set first so that a recycled holder does not keep an earlier user's
        // picture. Id 0 then switches to the reward_user_more image, and any other id loads the
        // real avatar.
        viewHolder.aivHead.setImageResource(R.drawable.useravatar);
        if (id == 0) {
            viewHolder.aivHead.setImageResource(R.drawable.reward_user_more);
        } else {
            if (avatarAdapterHelper != null) {
                avatarAdapterHelper.showAvatar(viewHolder.aivHead, id);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.take_reward_item_layout, viewGroup,
                false);
        final ViewHolder holder = new ViewHolder(v);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击头像
                int position = holder.getAdapterPosition();
                // Only a seventh row that is also the last row opens the list: with 7 items,
                // position 6 qualifies, and with 8 items no position does.
                if (position == TakeRewardAdapter.this.getItemCount() - 1 && position == 6) {
                    ActivityBuilder.startJoinRewardListActivity((Activity) mContext, mTaskId);
                }
            }
        });
        return holder;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        CircleAvatarImageView aivHead;

        public ViewHolder(View itemView) {

            super(itemView);
            this.view = itemView;
            aivHead = (CircleAvatarImageView) itemView.findViewById(R.id.image);
        }
    }
}
