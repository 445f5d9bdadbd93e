package cn.ralvonex.light.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.MessageCountBo;
import cn.ralvonex.bo.MsgRewardBo;
import cn.ralvonex.bo.MsgRewardList;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.MessageAsyncTask;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MsgRewardAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.RalvonexUrlHandler;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.network.MsgRewardConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.SystemBarCompatUtils;
import cn.ralvonex.util.ToastUtil;

import java.util.List;

/**
 * 打赏信息界面
 */
public class MsgRewardActivity extends ActivityExBase implements View.OnClickListener, MsgRewardAdapter.OnSourceItemListener, UpbarSimpleListener.OnUpbarButtonClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, AsyncLoadDataListener {
    public static final String TAG = MsgRewardActivity.class.getSimpleName();
    private PullToRefreshListView mListView; // 主视图
    private MsgRewardAdapter adapter;// 打赏消息列表适配器
    private EmptyViewHelper mEmptyViewHelper; // 空视图帮助类
    private boolean isFirstLoad = true; // 是否第一次加载
    private boolean isDestory = false; // 页面是否销毁
    private int pageNow = 1; // 当前加载的页码
    private int dataTotal = 0; // 数据总条数
    private int pageShow = 20; // 每页显示的数据条数
    private RalvonexUrlHandler ralvonexUrlHandler;
    private User huiLiUser, loginUser;//回礼用户
    private UpbarView mUpbarView; // 头部菜单条
    private static final int LOAD_UNREAD_COUNT = 0; // 异步加载未读数
    private static final int LOAD_DATA = 1; // 异步加载数据
    private static final int CLEAR_UNREAD = 2; // 异步加载清空未读数
    private int daShanfCount;
    private Configuration configuration;
    private Context context;
    private boolean isHaveMsg;

    //链接处理
    private boolean dealUrlAndJump(String url, String cardTypeStr) {
        if (StringUtils.isNotEmpty(url)) {
            try {
                String[] result = url.split("-");
                ForumNote winOpenConfig = new ForumNote();
                winOpenConfig.setCategoryId(result[result.length - 3]);
                winOpenConfig.setNoteId(Integer.parseInt(result[result.length - 2]));
                // Note type is passed on only for these two card kinds; other kinds open with the
                // default type.
                if ("图说".equals(cardTypeStr) || "短视频".equals(cardTypeStr)) {
                    winOpenConfig.setNoteType(cardTypeStr);
                }
                ActivityBuilder.openNormalNoteActivity(this, configuration, winOpenConfig, null, null, true, false, false, null);
                return true;
            } catch (Exception ex) {
                return false;
            }
        } else {
            return false;
        }
    }

    //标记未读标签
    private void flagUnReadTag(List<Entity> list) {
        if (daShanfCount > 0) {
            int maxNum = Math.min(daShanfCount, list.size());
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < maxNum; i++) {
                stringBuilder.append(((MsgRewardBo) list.get(i)).getTemp()).append(",");
            }
            adapter.setUnReadStr(stringBuilder.toString());
            daShanfCount = 0;
        }
    }

    //加载列表信息
    private void getListInfo(MsgRewardList tempList, boolean isReferch) {
        if (tempList == null) {
            return;
        }
        dataTotal = tempList.getTotal();
        List<Entity> dataList = tempList.getList();
        if (isReferch) {
            if (dataList == null || dataList.isEmpty()) {
                mEmptyViewHelper.setErrorEmptyView();
                mEmptyViewHelper.setTipText(R.string.empty_reward_to_me);
                mEmptyViewHelper.setSecondTipText(R.string.more_note_with_people);
            } else {
                // The server-side unread count is cleared only once a refresh has returned items.
                new LoadDataAsyncTaskEx(context, configuration, this, new TaskData(CLEAR_UNREAD), null).execute();
                flagUnReadTag(dataList);
                adapter.setList(dataList);
            }
        } else {
            adapter.addList(dataList);
        }

        // Pull-up is turned off once the adapter holds every item the server reported.
        if (adapter.getCount() >= dataTotal) {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    private void initView() {
        loginUser = LoginUserManager.getLoginUser(configuration = ApplicationController.getConfiguration(context));
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setWindowTitle(R.string.message_reward);
        mUpbarView.setVisibility(View.VISIBLE);
        mUpbarView.setUpbarCallbackListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mListView.setOnRefreshListener(this);
        adapter = new MsgRewardAdapter(this, this);
        mListView.setAdapter(adapter);
        // 设置空视图
        View emptyView = findViewById(android.R.id.empty);
        emptyView.findViewById(R.id.refresh_btn).setOnClickListener(this);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        mEmptyViewHelper.setViewEnabled(false);
        mListView.setEmptyView(emptyView);
        onPullDownToRefresh(mListView);
    }

    /**
     * While daShanfCount is still -1, only the unread count is fetched. Its completion calls
     * onPullDownToRefresh, which reaches this method again with the count set.
     */
    private void loadData(boolean isReferch) {
        if (ContextUtils.checkNetworkConnection(context)) {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
            //如果是第一次，那么进行读取未读标签
            if (daShanfCount == -1) {
                new LoadDataAsyncTaskEx(this, configuration, this, new TaskData(LOAD_UNREAD_COUNT), getString(R.string.loading)).execute();
                return;
            }
            TaskData taskData = new TaskData(LOAD_DATA);
            // The first load shows the loading dialog and always counts as a refresh. Later loads
            // run without a dialog.
            if (isFirstLoad) {
                isFirstLoad = false;
                taskData.setExtData(true);
                new LoadDataAsyncTaskEx(this, configuration, this, taskData, getString(R.string.loading)).execute();
            } else {
                taskData.setExtData(isReferch);
                new LoadDataAsyncTaskEx(context, configuration, this, taskData, null).execute();
            }
        } else {
            // Resetting isFirstLoad makes the next load after reconnecting show the dialog again.
            isFirstLoad = true;
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            ContextUtils.showToast(context, R.string.noconnectionremind);
        }
    }

    //清理未读标签
    @Override
    public void clearUnReadToast(MsgRewardBo bo) {
        // Removes this item's temp text from the marked string so it no longer shows as unread.
        adapter.setUnReadStr(adapter.getUnReadStr().replace(String.valueOf(bo.getTemp()), ""));
    }

    @Override
    public void finish() {
        // Set before finishing so that tasks still running return without touching views.
        isDestory = true;
        super.finish();
    }

    @Override
    public void gotoCard(MsgRewardBo bo) {
        UserEventStatistics.stateMyEvent(context, R.string.stat_my_reward_from);
        Log.v(TAG, "msgRewardBo: " + bo.toString());
        // Null, empty and "#" links are rejected before any parsing.
        if (bo.getUrl() == null || bo.getUrl().isEmpty() || "#".equals(bo.getUrl())) {
            ToastUtil.showToast(this, "链接地址不正确！");
            return;
        }
        if (!dealUrlAndJump(bo.getUrl(), bo.getKind())) {
            if (ralvonexUrlHandler == null) {
                ralvonexUrlHandler = new RalvonexUrlHandler(this, configuration);
            }
            ralvonexUrlHandler.handleSystemMessageUrl(bo.getUrl());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Acts only for a reward started from returnReward, which sets huiLiUser. The user is then
        // cleared so a repeated result does not open a second message.
        if (huiLiUser != null && requestCode == 1011 && resultCode == RESULT_OK) {
            ActivityBuilder.showIssueMessageActivity(this, huiLiUser.getLoginId(), huiLiUser.getUserName(), 16);
            isHaveMsg = true;
            huiLiUser = null;
            UserEventStatistics.stateMyEvent(context, R.string.stat_my_reward_send);
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK tells the caller that a thank-you message was opened from this screen.
        if (isHaveMsg){
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refresh_btn) {
            onPullDownToRefresh(mListView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pulllist_main);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        context = getApplicationContext();
        // -1 when the extra is absent means the unread count must be loaded first.
        daShanfCount = getIntent().getIntExtra("daShanfCount", -1);
        initView();
    }


    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask runner, Object param) {
        // Skips network work once the page is finishing.
        if (isDestory) {
            return null;
        }
        TaskData data = (TaskData) param;
        switch (data.getType()) {
            case LOAD_UNREAD_COUNT:
                MessageCountBo messageCountBo = MessageAsyncTask.getTask().loadMessageCountBo(this.context, loginUser, false);
                if (messageCountBo != null) {
                    // A null count leaves daShanfCount unchanged.
                    daShanfCount = messageCountBo.getDaShanfCount();
                }
                break;
            case LOAD_DATA:
                // pageNow is 1 on refresh and is incremented before each pull-up load.
                return MsgRewardConnector.refreshMessage(context, loginUser, pageNow, pageShow);
            case CLEAR_UNREAD:
                MsgRewardConnector.updataUnReadCount(context, loginUser);
                break;
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {
        mListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {
        if (isDestory || param == null) {
            return;
        }
        TaskData taskData = (TaskData) param;
        switch (taskData.getType()) {
            case LOAD_UNREAD_COUNT:
                onPullDownToRefresh(mListView);
                break;
            case LOAD_DATA:
                mListView.onRefreshComplete();
                if (result != null && result instanceof ClientRecvObject) {
                    ClientRecvObject object = (ClientRecvObject) result;
                    if (object.isSuccess()) {
                        MsgRewardList list = (MsgRewardList) object.getClientData();
                        // extData holds the refresh flag set in loadData.
                        getListInfo(list, (boolean) taskData.getExtData());
                    }
                }
                break;
        }
    }

    @Override
    public void onNightModeChanged() {
        mEmptyViewHelper.onNightModeChanged();
        mUpbarView.onNightModeChanged();
        mListView.setNightModeChanged();
        adapter.notifyDataSetChanged();
        //去掉分割线
        mListView.getRefreshableView().setDivider(null);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // BOTH re-enables pull-up, which getListInfo may have turned off after the last page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        pageNow = 1;
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Loads another page only while fewer items are shown than the server total.
        if (adapter.getCount() < dataTotal) {
            pageNow++;
            loadData(false);
        } else {
            mListView.onRefreshComplete();
            ContextUtils.showToast(getApplicationContext(), "没有更多打赏信息了！", 1);
        }
    }

    @Override
    public void onUpbarButtonClick(View view, int index, String tag) {
        switch (index) {
            case 0:
                onBackPressed();
                break;
        }
    }

    /**
     * Remembers the recipient so onActivityResult can open a message to the same user after the
     * reward.
     */
    @Override
    public void returnReward(MsgRewardBo bo) {
        UserEventStatistics.stateMyEvent(context, R.string.stat_my_reward_return);
        huiLiUser = new User();
        huiLiUser.setUserName(bo.getUserName());
        huiLiUser.setLoginId(bo.getUserId());
        RewardHelper.rewardUser(this, huiLiUser, 0);
    }


}
