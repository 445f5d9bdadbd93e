/*
 * Lists the users who joined a reward task, one row per JoinInfo, using the paging and list code
 * of RewardObtainListActivity. initView reads the task id and the total count from the intent and
 * starts at page 1. sendRequestData fetches the page at mPageIndex with mPageSize, and
 * getListItemView binds each returned item to a row.
 */
package cn.ralvonex.light.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.RewardDetail;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;

public class RewardListActivity extends RewardObtainListActivity {
    private int totalRewards;

    @Override
    protected View getListItemView(int position, View convertView, ViewGroup parent, Object item) {
        View joinItemView;
        if (convertView != null) {
            joinItemView = convertView;
        } else {
            joinItemView = View.inflate(this, R.layout.item_reward_join_list, null);
        }
        final RewardDetail.JoinInfo joinInfo = (RewardDetail.JoinInfo) item;
        ImageView avatar = joinItemView.findViewById(R.id.avatar);
        TextView userName = joinItemView.findViewById(R.id.user_name);
        TextView money = joinItemView.findViewById(R.id.money);
        View divider = joinItemView.findViewById(R.id.divider);
        userName.setText(joinInfo.getUserName());
        money.setText(getString(R.string.reward_obtain, joinInfo.getReward()));
        userName.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_000000));
        money.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_ff9343));
        divider.setBackgroundColor(StyleUtils.getColorOnMode(this, R.color.color_e0e0e0));
        AvatarImageUtils.showNoteContentAvatar(this, avatar, joinInfo.getUserId(), null);
        return joinItemView;
    }

    @Override
    protected void initView() {
        super.initView();
        mTaskId = getIntent().getStringExtra(Constants.CONSTANT_REWARD_ORDERID);
        // Defaults to 0 when the extra is missing; used only in the title.
        totalRewards = getIntent().getIntExtra(Constants.CONSTANT_REWARD_TOTAL_REWARDS, 0);
        mPageIndex = 1;
        mUpbarView.setWindowTitle("");
        mUpbarView.setCenterButtonText(getString(R.string.reward_list_title, totalRewards));
        mUpbarView.setRightButtonText("");
    }

    @Override
    protected ClientRecvObject sendRequestData(String requestType) {
        // The request type is ignored: every request loads the join list page at the current
        // index.
        return ForumConnector.getRewardJoinList(this, mTaskId, mPageIndex, mPageSize);
    }
}
