/*
 * Shows the paged list of users who obtained a reward for one task, as a subclass of
 * BaseListActivity that supplies its layout, request and row-binding hooks. initView reads the
 * task id from the Intent and resets the page index to 1. sendRequestData then asks ForumConnector
 * for that task's page using the inherited page index and page size. getListItemView binds each
 * returned JoinInfo to a row.
 */
package cn.ralvonex.light.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.RewardDetail;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.util.DateUtils;

import java.util.Date;

public class RewardObtainListActivity extends BaseListActivity {
    /**
     * Task id read from the Intent extra in initView and sent with every list request; it is null
     * if the extra is absent.
     */
    protected String mTaskId;


    @Override
    protected View getListItemView(int position, View convertView, ViewGroup parent, Object listItemData) {
        if (convertView == null) {
            convertView = View.inflate(this, R.layout.item_reward_obtain_list, null);
        }

        RewardDetail.JoinInfo joinInfo = (RewardDetail.JoinInfo) listItemData;
        TextView useNameTextView = (TextView) convertView.findViewById(R.id.user_name);
        TextView dateTimeTextView = (TextView) convertView.findViewById(R.id.date_time);
        TextView rewardTextView = (TextView) convertView.findViewById(R.id.reward);
        TextView typeTextView = (TextView) convertView.findViewById(R.id.type);

        View divider = convertView.findViewById(R.id.divider);

        useNameTextView.setText(joinInfo.getUserName());
        // getCreateTime is passed to Date(long), so it is read as milliseconds since the epoch.
        dateTimeTextView.setText(DateUtils.convertDateToString6(new Date(joinInfo.getCreateTime())));
        rewardTextView.setText(joinInfo.getReward() + "赏金");

        // Colours are chosen through StyleUtils for the current mode on every bind, so recycled
        // rows follow a mode switch.
        useNameTextView.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_000000));
        dateTimeTextView.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_aaaaaa));
        rewardTextView.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_ff9343));
        typeTextView.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_aaaaaa));
        divider.setBackgroundColor(StyleUtils.getColorOnMode(this, R.color.color_e0e0e0));

        // Type 1 hides the type label and any other value shows it; both branches are needed
        // because a recycled row may carry the other state.
        if (joinInfo.getType() == 1) {
            typeTextView.setVisibility(View.GONE);
        } else {
            typeTextView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_list;

    }

    @Override
    protected void initView() {
        super.initView();
        mTaskId = getIntent().getStringExtra(Constants.CONSTANT_REWARD_ORDERID);
        // Starts from the first page; mPageIndex and mPageSize are inherited fields.
        mPageIndex = 1;
        mUpbarView.setWindowTitle("");
        mUpbarView.setCenterButtonText(R.string.reward_obtain_title);
        mUpbarView.setRightButtonText("");
    }

    @Override
    protected ClientRecvObject sendRequestData(String flag) {
        return ForumConnector.getRewardObtainList(this, mTaskId, mPageIndex, mPageSize);

    }

    @Override
    protected String getRequestType() {
        return "reward_obtain_list";
    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();

    }
}
