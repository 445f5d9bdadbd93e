/*
 * Shows who claimed a live red packet: a header with the sender's name, avatar, optional amount
 * and summary text, and a paged list of claims fetched from the server. onCreate reads the packet
 * from the intent, builds the header and footer, and starts a refresh load. Pulling up loads the
 * next page. onGetAsyncLoadData builds a create-time cursor from the last loaded claim and sends
 * the request. onGetAsyncLoadDataCompleted fills the header, merges the page into mRedpackets,
 * which the adapter shares, and stops paging once no more claims are expected.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.LiveRedpacketAdapter;
import cn.ralvonex.light.bo.LiveRedpacket;
import cn.ralvonex.light.bo.LiveRedpacketDetail;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.network.LiveRedpacketConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.CircleAvatarImageView;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 打赏红包详情Activity
 *
 */
public class LiveRedPacketResultActivity extends ActionBarCenterTitleActivityBase implements AsyncLoadDataListenerEx {

    /**
     * Intent extra key for the serializable LiveRedpacket; onCreate uses the packet straight away,
     * so callers must supply it.
     */
    public static final String REDPACKET_INFO_DATA = "redpacket_info_data";
    private static final int GET_REDPACKET_TYPE = 0;
    /**
     * Page size sent with each request; a page with fewer entries than this ends paging.
     */
    private static final int SIZE_COUNT = 20;
    private LiveRedpacketAdapter mLiveRedpacketAdapter;
    private PullToRefreshListView mListView;
    private LiveRedpacket mLiveRedpacket;
    private TextView mMyRedpacketPriceTv;
    private TextView mMyRedpacketUserNameTv;
    private View mListHeader;
    private View mListFooter;
    private CircleAvatarImageView mUserAvatar;
    /**
     * Formats amounts with exactly two decimals, for example 5 becomes "5.00".
     */
    private DecimalFormat mDecimanFormat = new DecimalFormat("0.00");
    private Configuration mConfiguration;
    private TextView mRedpacketDetailTv;
    /**
     * Backing list handed to the adapter in onCreate; the completion callback changes it and then
     * notifies the adapter.
     */
    private ArrayList<Entity> mRedpackets = new ArrayList<Entity>();
    /**
     * Paging cursor sent with each request: 0 on refresh, otherwise derived from the last loaded
     * claim.
     */
    private long mCreateTime = 0;
    /**
     * Read from the "boolean_value" extra, default true; when false, an unfinished packet gets an
     * extra note and footer text.
     */
    private boolean isLive;

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object params) {

        // params is the TaskData built in getRedpacketDetail, which carries only the refresh flag.
        boolean isRefresh = ((TaskData) params).isRefresh();

        if (isRefresh) {
            mCreateTime = 0;
        } else {
            try {
                // When loading more, the cursor is the last entry's create time minus one, for
                // example 1000 becomes 999; values of 1 or less are sent unchanged.
                int size = mRedpackets.size() - 1;
                if (size < 0) {
                    // With nothing loaded there is no cursor, so null is returned and the
                    // completion callback takes its error branch.
                    return null;
                }
                // Assumes every entry is a LiveRedpacket; a failed cast is caught below and also
                // returns null.
                LiveRedpacket bo = (LiveRedpacket) mRedpackets
                        .get(size);

                if (bo == null) {
                    return null;
                }

                mCreateTime = bo.getCreateTime();
                if (mCreateTime > 1) {
                    mCreateTime = mCreateTime - 1;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        // Asks for up to SIZE_COUNT claims of this packet's code at the cursor, as the logged-in
        // user.
        return LiveRedpacketConnector.getDetailHongBaoByHbCodeAndCreateTimeAndSerial
                (this, LoginUserManager.getLoginUser(mConfiguration), mLiveRedpacket.getHbCode(), mCreateTime, SIZE_COUNT);
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object params, Object result) {
        // The pull indicator is stopped before the result is checked, so it stops on failure too.
        mListView.onRefreshComplete();
        TaskData taskData = (TaskData) params;
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;

        if (clientRecvObject != null && clientRecvObject.isSuccess()) {

            LiveRedpacketDetail liveRedpacketDetail = (LiveRedpacketDetail) clientRecvObject.getClientData();
            LiveRedpacket liveRedpacket = liveRedpacketDetail.getLiveRedpacketMainInfo();

            if (liveRedpacket != null) {

                // Initial amount with two decimals, used in the diamond message and in the header
                // price for message packets.
                String ratio = mDecimanFormat.format(liveRedpacket.getInitAmount());
                // Settle type 1 keeps this default unit; type 3 switches to diamonds; any other
                // type leaves msg empty.
                int hintUnit = R.string.invitationfee_hint1;
                String msg = "";
                if (liveRedpacket.getSettleType() == 1) {

                    msg = getString(R.string.live_grab_detail, liveRedpacket.getInitCount(), liveRedpacket.getInitAmount());
                } else if (liveRedpacket.getSettleType() == 3) {
                    WidgetUtils.setTextForTextView(this, null, R.id.redpacket_price_unit, R.string.diamond_unit);
                    hintUnit = R.string.diamond_unit;
                    msg = getString(R.string.live_grab_detail_diamond, liveRedpacket.getInitCount(), ratio);
                }


                // Status comes from the intent's packet, not the server's, and takes precedence
                // over the unfinished case below.
                if (mLiveRedpacket != null && mLiveRedpacket.getStatus() == 3) { //已经过期超时领取的红包不能继续领了

                    msg = msg + getString(R.string.redpacket_time_expired_detail);
                    WidgetUtils.setTextForTextView(this, mListFooter, R.id.footer_text, R.string.redpacket_time_expired);

                } else if (!isLive && !liveRedpacket.isOver()) { //非直播间进入红包结果显示

                    msg = msg + getString(R.string.redpacket_result_no_over);
                    WidgetUtils.setTextForTextView(this, mListFooter, R.id.footer_text, R.string.redpacket_result_footer_text2);
                }


                if (liveRedpacket.isMsgRedpacket()) {

                    // Message packets show the price row even when onCreate hid it, and show the
                    // initial amount instead of the claimed one.
                    mListHeader.findViewById(R.id.redpacket_price_layout).setVisibility(View.VISIBLE);
                    mMyRedpacketPriceTv.setText(ratio);

                }

                mRedpacketDetailTv.setText(msg);
                // Applied after the branch above, so the unit always matches hintUnit.
                WidgetUtils.setTextForTextView(this, null, R.id.redpacket_price_unit, hintUnit);

                WidgetUtils.setTextForTextView(this, mListHeader, R.id.redpacket_msg, liveRedpacket.getRedpacketDes());
            }


            List<Entity> mDataList = liveRedpacketDetail.getGetLiveRedpackets();

            // A refresh replaces the list; a load-more appends to it.
            if (taskData.isRefresh()) {
                mRedpackets.clear();
            }
            if (mDataList != null) {
                mRedpackets.addAll(mDataList);
            }

            // Paging stops once the loaded count reaches the packet's initial count, for example
            // 10 rows for initCount 10; otherwise a page shorter than 20 also stops it. A null
            // page leaves the mode unchanged.
            if (liveRedpacket != null && mRedpackets.size() >= liveRedpacket.getInitCount()) {
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                mListFooter.setVisibility(View.VISIBLE);

            } else if (mDataList != null && mDataList.size() < SIZE_COUNT) {
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                mListFooter.setVisibility(View.VISIBLE);
            }


            mLiveRedpacketAdapter.notifyDataSetChanged();

        } else {
            // Also reached with a null result, when load-more had no cursor or failed to build
            // one.
            ClientMessageUtils.showErrorMessage(this, clientRecvObject);
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object params, Object... values) {

    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object params) {
        // A cancelled load only stops the indicator; the list is left as it was.
        mListView.onRefreshComplete();
    }

    private void getRedpacketDetail(boolean isRefresh) {
        TaskData taskData = new TaskData(null, isRefresh);
        // Starts the background load; this activity receives both the data callback and the
        // completion callback.
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, getString(R.string.loading));
        task.execute();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar bar = getSupportActionBar();

        // Replaces the up arrow with a close-text drawable.
        bar.setHomeAsUpIndicator(R.drawable.live_redpacket_top_close_text);

        displayActionBack(bar);
        actionBarTitleTv.setText(R.string.hongbao);

        // Holds the resolved color value, not a resource id, which is what ColorDrawable expects.
        int colorResId = getResources().getColor(R.color.color_e62555);
        ColorDrawable cd = new ColorDrawable(colorResId);
        bar.setBackgroundDrawable(cd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfiguration = ApplicationController.getConfiguration(this);
        setContentView(R.layout.live_redpacket_result);
        // Header and footer are inflated unattached and added to the list further down.
        mListHeader = View.inflate(this, R.layout.live_redpacket_result_header, null);
        mRedpacketDetailTv = (TextView) mListHeader.findViewById(R.id.live_redpacket_detail);
        mListFooter = View.inflate(this, R.layout.live_redpacket_result_footer, null);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        SystemBarCompatUtils.setActionBarActivityTranslucent(this);


        if (getIntent() != null) {
            Intent intent = getIntent();
            // Must yield a packet, since its fields are read without a null check below.
            mLiveRedpacket = (LiveRedpacket) intent.getSerializableExtra(REDPACKET_INFO_DATA);
            isLive = intent.getBooleanExtra("boolean_value", true);
        }

        mUserAvatar = (CircleAvatarImageView) mListHeader.findViewById(R.id.user_avatar);
        mMyRedpacketPriceTv = (TextView) mListHeader.findViewById(R.id.redpacket_price);
        mMyRedpacketUserNameTv = (TextView) mListHeader.findViewById(R.id.redpacket_username);
        mMyRedpacketUserNameTv.setText(getString(R.string.live_whose_redpacket, mLiveRedpacket.getHbUserName()));
        // The claimed amount shows only for the user's own packet; the completion callback may
        // show the row again for message packets.
        if (!mLiveRedpacket.isMyRedpacket()) {
            mListHeader.findViewById(R.id.redpacket_price_layout).setVisibility(View.GONE);
        } else {
            mMyRedpacketPriceTv.setText(mDecimanFormat.format(mLiveRedpacket.getGetAmount()));
        }

        AvatarImageUtils.showBigAvatar(this, mUserAvatar, mLiveRedpacket.getHbUserId());
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mListView.getRefreshableView().addHeaderView(mListHeader);
        mListView.getRefreshableView().addFooterView(mListFooter);
        // Hidden until the completion callback decides there are no more pages.
        mListFooter.setVisibility(View.GONE);
        // Only pull-up loads data; the pull-down handler is empty, so the list is refreshed only
        // at creation.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getRedpacketDetail(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

        });

        mLiveRedpacketAdapter = new LiveRedpacketAdapter(this, mRedpackets);
        mListView.setAdapter(mLiveRedpacketAdapter);

        EntityListView.initListDayStyle(mListView.getRefreshableView());
        mListView.getRefreshableView().setDivider(null);
        // The first load uses refresh mode, which resets the cursor to 0.
        getRedpacketDetail(true);
    }

}
