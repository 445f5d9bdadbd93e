/*
 * Shows who rewarded one forum note, with a header summing up the logged-in user's and the note's
 * reward totals above a pull-to-refresh list of rewarders, and lets the user reward the note.
 * onCreate takes the note from the Intent extra "constant_data", builds the views and then either
 * restores the saved list or loads page 1. Each page is fetched through LoadDataAsyncTaskEx with
 * this activity as listener. onGetAsyncLoadData queries RewardConnector and publishes the parsed
 * page to onAsyncLoadUpdateDataProcess, which fills mList and the header.
 * onGetAsyncLoadDataCompleted then reports empty or failed results and ends the refresh.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.RewarderList;
import cn.ralvonex.bo.RewarderRankList;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.RewardRankListAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class RewardRankListActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener, AsyncLoadDataListenerEx, AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * Type tag given to the TaskData of every rank-list page request built in this class.
     */
    private static final int REWARDRANK_TYPE = 13;
    private final String TAG = RewardRankListActivity.class.getSimpleName();
    private ForumNotePageList mForumNotePageList;
    private String mCategoryId;
    private int mNoteId;
    private ConfigurationEx mConfiguration;
    private UpbarView mUpbarView;
    private RewardRankListAdapter mAdapter;
    /**
     * Rows shown by the adapter. It is filled page by page, and it is saved to and restored from
     * the instance state as an ArrayList.
     */
    private final List<Entity> mList = new ArrayList<Entity>();
    private PullToRefreshListView mListView;
    private View mHeaderView;
    private ImageView mAvatar;
    private TextView mUserRewardCount;
    private TextView mNoteRewardCount;
    private TextView mTitle;
    private View mUserReward;
    /**
     * Last page that came back with rows. loadNextPage asks for the page after it, and loadData
     * resets it to 1.
     */
    private int mCurPageNo;

    /**
     * 填充头部信息
     */
    private void fillDataHeadView(View headview, int shangCount, double shangAmount, int total, long totalAmount) {

        // The user's line appears only when shangCount is positive. It shows the avatar, the
        // amount rounded to a whole number and the count; for example, 12.6 and 3 become "13" and
        // "3". Otherwise the whole block is hidden.
        if (shangCount > 0) {
            AvatarAdapterHelper helper = new AvatarAdapterHelper(this);
            User loginUser = LoginUserManager.getLoginUser(mConfiguration);
            helper.showAvatar(mAvatar, loginUser.getLoginId());
            String formatAmount = String.format("%.0f", shangAmount);
            String formatCount = String.format("%d", shangCount);
            String formatContent = getString(R.string.user_reward_count_and_amount, formatAmount, formatCount);
            SpannableString span = new SpannableString(formatContent);
            // Each number is found with lastIndexOf in the formatted text, and that range gets
            // RewardTextStyleNormal.
            span.setSpan(new TextAppearanceSpan(this, R.style.RewardTextStyleNormal), formatContent.lastIndexOf(formatAmount), formatContent.lastIndexOf(formatAmount) + formatAmount.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new TextAppearanceSpan(this, R.style.RewardTextStyleNormal), formatContent.lastIndexOf(formatCount), formatContent.lastIndexOf(formatCount) + formatCount.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mUserRewardCount.setText(span);
            mUserReward.setVisibility(View.VISIBLE);

        } else {
            mUserReward.setVisibility(View.GONE);
        }

        String formatCount = String.format("%d", total);
        String formatAmount = String.format("%d", totalAmount);

        // Amounts of 10000 or more are written in units of 万 with two decimals, so 25000 becomes
        // "2.50万" while 9999 stays "9999".
        if (totalAmount >= 10000l) {
            formatAmount = String.format("%.2f万", totalAmount / 10000.0);
        }
        String formatContent = getString(R.string.note_reward_count, formatCount, formatAmount);
        SpannableString span = new SpannableString(formatContent);
        // The count style covers the first formatCount.length() characters, so it marks the count
        // only if note_reward_count puts the count at the very start. The amount gets the large
        // style.
        span.setSpan(new TextAppearanceSpan(this, R.style.RewardTextStyleNormal), 0, formatCount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(new TextAppearanceSpan(this, R.style.RewardTextStyleLarge), formatContent.lastIndexOf(formatAmount), formatContent.lastIndexOf(formatAmount)
                + formatAmount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mNoteRewardCount.setText(span);

    }

    /**
     * 初始化并返回HeaderView
     */
    private View initHeadView() {
        // Requires mForumNotePageList, because the title and the first header totals come from the
        // note and its embedded RewarderList before any page loads. It also assigns the header
        // fields that fillDataHeadView and onNightModeChanged use.
        View headView = getLayoutInflater().inflate(R.layout.rewardranklist_header, null);
        mTitle = (TextView) headView.findViewById(R.id.tvtitle);
        mUserReward = headView.findViewById(R.id.lluserreward);
        mAvatar = (ImageView) headView.findViewById(R.id.useravatar);
        mUserRewardCount = (TextView) headView.findViewById(R.id.tvuserrewardcount);
        mNoteRewardCount = (TextView) headView.findViewById(R.id.tvnoterewardcount);
        mTitle.setText(mForumNotePageList.getTitle());
        RewarderList rewarderList = mForumNotePageList.getRewarderList();
        fillDataHeadView(headView, rewarderList.getShangCount(), rewarderList.getShangAmount(), rewarderList.getTotal(), rewarderList.getTotalShang());
        return headView;
    }

    private void initView() {
        // The header is built first because fillDataHeadView and the onNightModeChanged call at
        // the end of this method both use its views.
        mHeaderView = initHeadView();
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);
        findViewById(R.id.llreward).setOnClickListener(this);
        findViewById(R.id.buttonReward).setOnClickListener(this);
        mListView = ((PullToRefreshListView) findViewById(R.id.listview));
        mListView.setOnItemClickListener(this);
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row only shows the footer's refreshing state; the next page is
                // requested by onPullUpToRefresh.
                mListView.showFooterRefreshing();
            }
        });

        // 设置可以下拉刷新动作
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When no task starts because there is no connection, nothing else would end the
                // refresh, so the indicator is stopped here.
                if (!loadData(false)) {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!loadNextPage()) {
                    mListView.onRefreshComplete();
                }
            }
        });

        mAdapter = new RewardRankListAdapter(this, mList);
        mListView.getRefreshableView().setDivider(null);
        // The header is added before setAdapter, which older Android versions require for header
        // views.
        mListView.getRefreshableView().addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
        // Applies the current day or night colours once every view exists.
        onNightModeChanged();
    }

    /**
     * 加载数据
     */
    private boolean loadData(boolean silent) {
        // The page counter goes back to 1 before the connection check. When silent is false, a
        // loading message is passed to the task; when it is true, the message is left out.
        mCurPageNo = 1;
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return false;
        }
        TaskData taskData = new TaskData(REWARDRANK_TYPE);
        taskData.setPageIndex(mCurPageNo);
        if (silent) {
            new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData).execute();
        } else {
            new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, getString(R.string.loading)).execute();
        }

        return true;
    }

    private boolean loadNextPage() {
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return false;
        }
        TaskData taskData = new TaskData(REWARDRANK_TYPE);
        // Asks for the page after mCurPageNo without changing the counter, which moves only when
        // that page returns rows. With mCurPageNo 2, page 3 is requested; if page 3 is empty, the
        // counter stays at 2 and the next pull asks for page 3 again.
        taskData.setPageIndex(mCurPageNo + 1);
        new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData).execute();

        return true;
    }

    /**
     * 点赏
     */
    private void onClickReward() {
        final User me = LoginUserManager.getLoginUser(mConfiguration);
        // Rewarding is refused when the logged-in user is the note's author, matched either by
        // login id or by user name.
        if (me.getLoginId() == mForumNotePageList.getAuthorId() || me.getUserName().equals(mForumNotePageList.getAuthor())) {
            ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
            return;
        }

        if (ContextUtils.checkNetworkConnection(this)) {
            final Activity act = this;
            // The user's account info is fetched first. When it succeeds, the reward flow starts
            // at once if the account is open; otherwise it starts after the open-account dialog
            // calls onOpend. A null or failed result shows fail_access_account instead.
            new LoadDataAsyncTaskEx(this, new AsyncLoadDataListener() {
                @Override
                public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object taskData) {
                    return TybConnector.getTybAccountInfo(act, me);
                }

                @Override
                public void onGetAsyncLoadDataCompleted(Object taskData, Object result) {
                    ClientRecvObject recvObject = (ClientRecvObject) result;
                    if (recvObject != null && recvObject.isSuccess()) {
                        TybAccountInfoBo infoBo = (TybAccountInfoBo) recvObject.getClientData();
                        if (infoBo != null && infoBo.isOpenAcctount()) {
                            RewardHelper.rewardNote(act, mForumNotePageList, R.string.stat_reward_entry_rewardranklist);
                        } else {
                            RalvoNexBeiHelper.showOpenAccountDlg(act, new RalvoNexBeiHelper.IOnOpenAccount() {

                                @Override
                                public void onOpend() {
                                    RewardHelper.rewardNote(act, mForumNotePageList, R.string.stat_reward_entry_rewardranklist);
                                }
                            });
                        }
                    } else {
                        ContextUtils.showToast(act, R.string.fail_access_account);
                    }
                }

                @Override
                public void onGetAsyncLoadDataCanceled(Object taskData) {

                }
            }, null, null).execute();
        } else {
            ContextUtils.showToast(this, R.string.noconnectionremind);
        }
    }

    /**
     * 恢复数据
     */
    private boolean restoreInstanceState(Bundle savedInstanceState) {
        @SuppressWarnings("unchecked")
        ArrayList<Entity> loginUser = (ArrayList<Entity>) savedInstanceState.getSerializable("instance_data");
        if (loginUser != null) {
            mList.clear();
            mList.addAll(loginUser);
            mAdapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the request with code 1011, the list reloads from page 1 with the loading
        // message, whatever the result code.
        if (requestCode == 1011) {
            loadData(false);
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskData, Object... values) {
        // values[0] is the RewarderRankList that onGetAsyncLoadData publishes. A null or empty
        // page changes nothing, so mCurPageNo keeps pointing at the last page with rows.
        RewarderRankList rewarderRankList = (RewarderRankList) values[0];
        if (rewarderRankList != null && rewarderRankList.getList() != null && rewarderRankList.getList().size() > 0) {
            TaskData data = (TaskData) taskData;
            // Page 1 replaces the list and later pages append to it. For example, page 3 arriving
            // with rows sets mCurPageNo from 2 to 3.
            if (data.getPageIndex() == 1) {
                mList.clear();
            }
            mCurPageNo = data.getPageIndex();
            mList.addAll(rewarderRankList.getList());
            mAdapter.notifyDataSetChanged();
            // The header totals are refreshed from each non-empty page, replacing those taken from
            // the note at start-up.
            fillDataHeadView(mHeaderView, rewarderRankList.getShangCount(), rewarderRankList.getShangAmount(), rewarderRankList.getTotal(), rewarderRankList.getTotalShang());
        }

    }

    @Override
    public void onClick(View v) {
        // The reward area and the reward button start the same reward flow.
        if (v.getId() == R.id.llreward || v.getId() == R.id.buttonReward) {
            onClickReward();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rewardrank_list);
        // The note from the Intent is required: the header, the request ids and the reward checks
        // all read it. initView must run before restoring, because restoreInstanceState notifies
        // mAdapter.
        mForumNotePageList = (ForumNotePageList) this.getIntent().getSerializableExtra("constant_data");
        mConfiguration = ApplicationController.getConfiguration(this);
        mCategoryId = mForumNotePageList.getCategoryId();
        mNoteId = mForumNotePageList.getNoteId();
        initView();
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        } else {
            loadData(false);
        }

    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object taskData) {// 异步加载数据
        TaskData mTaskData = (TaskData) taskData;
        ClientRecvObject recvObject = null;
        User me = LoginUserManager.getLoginUser(mConfiguration);

        // Buluo notes and ordinary notes are listed by different RewardConnector calls. Both calls
        // take the category id, the note id, the requested page and the login user.
        if (mForumNotePageList.isBulu()) {
            recvObject = RewardConnector.getBuluoRewarderList(this, mCategoryId, mNoteId, mTaskData.getPageIndex(), me);
        } else {
            recvObject = RewardConnector.getNoteRewarderList(this, mCategoryId, mNoteId, mTaskData.getPageIndex(), me);
        }
        if (recvObject != null && recvObject.isSuccess()) {
            RewarderRankList versionBo = (RewarderRankList) recvObject.getClientData();
            if (versionBo != null) {
                // The page is published so the list updates as soon as it is parsed. The same
                // ClientRecvObject is returned either way for onGetAsyncLoadDataCompleted.
                task.publishProcessData(versionBo);
                return recvObject;
            }
        }
        return recvObject;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {
        // Stops the refresh indicator when a load is cancelled.
        mListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskData, Object result) {
        ClientRecvObject recvObject = (ClientRecvObject) result;
        if (recvObject != null && recvObject.isSuccess()) {
            RewarderRankList versionBo = (RewarderRankList) recvObject.getClientData();
            // A successful but empty page shows no_more, and a null or failed result goes to
            // showErrorMessage. In both cases the refresh indicator is ended afterwards.
            if (versionBo == null || versionBo.getList() == null || versionBo.getList().size() < 1) {
                ContextUtils.showToast(this, R.string.no_more);
            }
        } else {
            ClientMessageUtils.showErrorMessage(this, recvObject);
        }
        mListView.OnRefreshSuccess();
        mListView.onRefreshComplete();
    }

    @Override
    public void onNightModeChanged() {
        // Uses mTitle, mUserRewardCount and mHeaderView, so it can run only after initHeadView.
        // Day or night is read from the user configuration, and a null configuration counts as
        // day.
        mUpbarView.onNightModeChanged();
        mListView.setNightModeChanged();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        UserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
        int whiteColor = getResources().getColor(R.color.white);
        if (config != null && config.isNightMode()) {
            mTitle.setBackgroundColor(getResources().getColor(R.color.application_bg_night));
            mTitle.setTextColor(whiteColor);
            mUserRewardCount.setTextColor(whiteColor);
            mHeaderView.setBackgroundColor(getResources().getColor(R.color.rewardheaderview_bg_night));
        } else {
            mTitle.setBackgroundColor(getResources().getColor(R.color.title_bg));
            mTitle.setTextColor(getResources().getColor(R.color.black));
            mUserRewardCount.setTextColor(getResources().getColor(R.color.rewardtext_gray));
            mHeaderView.setBackgroundColor(getResources().getColor(R.color.application_bg));
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds because mList is created as an ArrayList. The key matches the one read in
        // restoreInstanceState.
        outState.putSerializable("instance_data", (ArrayList<Entity>) mList);
    }

    @Override
    public void onUpbarButtonClick(View v, int id, String text) {
        // Button id 0 closes the screen; every other upbar button is ignored.
        if (id == 0) {
            finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
