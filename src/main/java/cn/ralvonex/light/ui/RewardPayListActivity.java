/*
 * Shows a fixed list of reward payment records passed in through the Intent, reusing the
 * BaseListActivity list screen. initView disables pull-to-refresh, copies the serialized list
 * found under CONSTANT_REWARD_PAY_LIST into the inherited list and notifies the adapter. The
 * request hooks do nothing, so no data is fetched from the network. getListItemView binds each
 * PayInfo's start time and amount to a row.
 */
package cn.ralvonex.light.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.RewardDetail;
import cn.ralvonex.light.R;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.DateUtils;

import java.util.Date;
import java.util.List;

public class RewardPayListActivity extends BaseListActivity {

    @Override
    protected View getListItemView(int position, View convertView, ViewGroup parent, Object listItemData) {
        if (convertView == null) {
            convertView = View.inflate(this, R.layout.item_reward_pay_list, null);
        }

        RewardDetail.PayInfo enrollInfo = (RewardDetail.PayInfo) listItemData;
        TextView dateTimeTextView = (TextView) convertView.findViewById(R.id.date_time);
        TextView rewardTextView = (TextView) convertView.findViewById(R.id.reward);

        View divider = convertView.findViewById(R.id.divider);


        // getBeging is passed to Date(long) and is therefore read as milliseconds since the epoch.
        dateTimeTextView.setText(DateUtils.convertDateToString6(new Date(enrollInfo.getBeging())));
        rewardTextView.setText(enrollInfo.getMoney() + "赏金");
        dateTimeTextView.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_aaaaaa));
        rewardTextView.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_ff9343));
        divider.setBackgroundColor(StyleUtils.getColorOnMode(this, R.color.color_e0e0e0));

        return convertView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_list;

    }

    @Override
    protected ClientRecvObject sendRequestData(String flag) {
        return null;

    }

    @Override
    protected void initView() {
        super.initView();


        mUpbarView.setWindowTitle("");
        mUpbarView.setCenterButtonText(R.string.reward_pay_title);
        mUpbarView.setRightButtonText("");

        // With refresh disabled, the rows added below are all the list will ever hold.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The extra must be a List of PayInfo. A missing extra makes getSerializableExtra return
        // null, and addAll then throws.
        mList.addAll((List) getIntent().getSerializableExtra(Constants.CONSTANT_REWARD_PAY_LIST));
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    void requestData(String flag) {


    }

    @Override
    protected void processRequestData(String flag, Object object) {

    }

    @Override
    protected String getRequestType() {
        return null;
    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();

    }
}
