/*
 * Runs the wallet screen: a pull-to-refresh list of wallet entry rows, with a header showing two
 * balances and a footer grid of configured activity modules. Each resume starts a background load
 * whose kind is a bitmask: onGetAsyncLoadData fills a result array stored on the TaskData, and
 * onGetAsyncLoadDataCompleted reads that array back to set the header texts and the crowd row
 * description. The diamond count comes from an Rx subscription and the score from an EventBus Fen
 * event, and each writes a description into a fixed row of the entry adapter. Clicks on the
 * header, the list rows and the footer grid open other activities or web pages. initView must run
 * before onNightModeChanged, and the EventBus registration in onCreate is paired with the
 * unregister in onDestroy.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.FindModule;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.bo.ShangJinAccountInfoBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.SwitchConfig;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.WalletFooterAdapter;
import cn.ralvonex.light.bo.Diamond;
import cn.ralvonex.light.bo.ExpandMoreItem;
import cn.ralvonex.light.bo.Fen;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.live.streampusher.utils.DialogUtils;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.DiamondUtil;
import cn.ralvonex.light.util.FenUtil;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WalletActivity extends ActionBarActivityBase implements AsyncLoadDataListenerEx,
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Configuration key for the stock page's first-visit flag; onItemClick clears it when the
     * shares footer item is tapped.
     */
    public static final String FirstVisitStock = "FirstVisitStock";
    public static final int REQUESTCODE_RECHARGE = 100;
    /**
     * Module type a FindModule must have for initFooterListData to put it in the footer grid.
     */
    public static final String TYPE_ACTIVITY = "活动";
    MenuItem moreItem;
    private PullToRefreshListView mPullToRefreshListView;
    private ConfigurationEx mConfiguration;
    private User user;
    private WalletEntryListAdapter walletAdapter;
    private LinearLayout llTyb;
    private LinearLayout llReward;
    private LinearLayout llRecord;
    private TextView tvReward;
    private TextView tvTyb;
    private GridView footerGrid;
    /**
     * 天涯贝账户信息
     */
    private final int KEY_TYB = 1 << 8;
    /**
     * The load keys are distinct bits, so they can be OR-ed into one task type and each tested
     * with a mask; KEY_ALL is 256 | 4096 | 16 | 1 = 4369.
     */
    private final int KEY_BANKCARD = 1 << 12;
    private final int KEY_REWARD = 1 << 4;
    private final int KEY_CROWD = 1 << 0;
    private final int KEY_ALL = KEY_TYB | KEY_REWARD | KEY_BANKCARD | KEY_CROWD;
    private View mWalletHeaderView;
    private View mWalletFooterView;
    private List<ExpandMoreItem> list_footer;
    private int[] list_footer_icon;
    private String[] list_footer_title;
    private WalletFooterAdapter walletFooterAdapter;
    private LinearLayout llCreditCard;
    private LinearLayout llFarm;
    private LinearLayout llGame;
    private RelativeLayout rlShares;
    private ImageView ivRedDot;
    private ImageView rewardZuan;
    /**
     * Read from the "ISHAVE" intent extra; together with the shang-zuan switch it decides whether
     * the zuan button is shown.
     */
    private boolean isHaveSendZuan;
    /**
     * Latest score received in onEventMainThread.
     */
    private Fen mFen;
  
    /**
     * 获取钻石
     */
    private void getDiamondNumByUser() {
        // The subscription goes into mDisposables, and on success the count is written into
        // adapter row 0, the diamond row.
        mDisposables.add(DiamondUtil.getDiamondNumByUser(this, user, new RxUtils.OnFinishListener<Diamond>() {
            @Override
            public void onNext(Diamond diamond) {
                walletAdapter.setDiamondNum(diamond.getNum());
            }

            @Override
            public boolean onError(Throwable e) {
                return false;
            }
        }, true));
    }

    /**
     * Must follow the same fen switch as getProfileEntryTitleArray, because the adapter reads both
     * arrays by the same index.
     */
    private int[] getProfileEntryIconArray() {
        return WidgetUtils.getResourceIds(this,
                SwitchConfig.get().isFenAvailable() ? R.array.wallet_profile_entry_icon_array
                        : R.array.wallet_profile_entry_icon_array_without_fen);
    }

    private int[] getProfileEntryTitleArray() {
        return WidgetUtils.getResourceIds(this,
                SwitchConfig.get().isFenAvailable() ? R.array.wallet_profile_entry_title_array
                        : R.array.wallet_profile_entry_title_array_without_fen);
    }

    private void getUserScore() {
        // Only registers the disposable; the score row is updated when a Fen event reaches
        // onEventMainThread.
        mDisposables.add(FenUtil.getUserFen(this, user));
    }

    /**
     * 初始化footer的Listview数据集合
     */
    private void initFooterListData() {
        // A module is kept only if its type is TYPE_ACTIVITY and its column matches the literal;
        // on the "vivo" channel, a module named like the game entry is also left out.
        List<JsonParsable> focusModule = ApplicationController.getConfiguration(this).getFocusModule();
        List<FindModule> findModules = new ArrayList<>();
        if (focusModule != null && focusModule.size() > 0) {
            for (JsonParsable item : focusModule) {
                if (item instanceof FindModule) {
                    FindModule findModule = (FindModule) item;
                    if (findModule.getType().equals(TYPE_ACTIVITY) && "发现".equals(findModule.getColumn())) {
                        if (!"vivo".equals(VersionUtils.getChannel(this))
                                || !findModule.getName().equals(getString(R.string.wallet_list_game))) {
                            findModules.add(findModule);
                        }
                    }
                }
            }
        }
        // The cast is sound because findModules holds only FindModule instances, so ordering comes
        // from FindModule.compareTo.
        Collections.sort(findModules, new Comparator<JsonParsable>() {

            @Override
            public int compare(JsonParsable entity1, JsonParsable entity2) {
                return ((FindModule) entity1).compareTo(entity2);
            }
        });
        // Each kept module becomes a grid item with a fixed drawable and the module attached;
        // onItemClick later reads the URL from that attached module.
        List<ExpandMoreItem> list = new ArrayList<>();
        int size = findModules.size();
        for (int i = 0; i < size; i++) {
            JsonParsable findModule = findModules.get(i);
            if (findModule instanceof FindModule) {
                FindModule item = (FindModule) findModule;
                ExpandMoreItem expandMoreItem = new ExpandMoreItem("wallet_footer",
                        item.getName(), R.drawable.more_tianyaicon,
                        item.getType(), item);
                list.add(expandMoreItem);
            }
        }
        list_footer = list;
        // Number of blank cells needed to make the item count even. For 5 items: 5 % 2 = 1, 2 − 1
        // = 1, 1 % 2 = 1, so one blank. For 4 items: 2 − 0 = 2, 2 % 2 = 0, so none. For an empty
        // list the result is also none.
        int i = (2 - list_footer.size() % 2) % 2;
        for (int j = 0; j < i; j++) {
            // Placeholder cell with an empty name, no icon and no FindModule, so tapping it opens
            // nothing.
            ExpandMoreItem expandMoreItem = new ExpandMoreItem("", "", 0, "");
            expandMoreItem.setIconFromNet(false);
            list_footer.add(expandMoreItem);
        }
    }

    /**
     * list_footer must already be built, because the adapter is created with it. Grid clicks go to
     * onItemClick, which tells them apart from list clicks by the parent's id.
     */
    private void initFooterView() {
        mWalletFooterView = LayoutInflater.from(this)
                .inflate(R.layout.wallet_main_footer, null);
        footerGrid = (GridView) mWalletFooterView.findViewById(R.id.wallet_footer_grid);
        walletFooterAdapter = new WalletFooterAdapter(this, list_footer);
        footerGrid.setAdapter(walletFooterAdapter);
        footerGrid.setOnItemClickListener(this);
    }

    /**
     * The two balance TextViews are filled in onGetAsyncLoadDataCompleted, and the three panels
     * send their clicks to onClick.
     */
    private void initHeaderView() {
        mWalletHeaderView = LayoutInflater.from(this)
                .inflate(R.layout.wallet_main_header_new, null);
        tvTyb = (TextView) mWalletHeaderView.findViewById(R.id.tyb_num_tv);
        tvReward = (TextView) mWalletHeaderView.findViewById(R.id.tyb_num_reward_tv);
        llTyb = (LinearLayout) mWalletHeaderView.findViewById(R.id.ll_tyb);
        llReward = (LinearLayout) mWalletHeaderView.findViewById(R.id.ll_reward);
        llRecord = (LinearLayout) mWalletHeaderView.findViewById(R.id.ll_record);
        llTyb.setOnClickListener(this);
        llReward.setOnClickListener(this);
        llRecord.setOnClickListener(this);
    }

    /**
     * Footer data must exist before the footer view, and both the header and footer must be added
     * before setAdapter, which the ListView needs for header and footer views.
     */
    private void initView() {
        initFooterListData();
        initHeaderView();
        initFooterView();
        mPullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.listview);
        rewardZuan = (ImageView) this.findViewById(R.id.rewardZuan);
        // The zuan button is wired only when it is shown; when hidden it gets no click listener.
        if (SwitchConfig.get().isShangZuan() && isHaveSendZuan) {
            rewardZuan.setVisibility(View.VISIBLE);
            rewardZuan.setOnClickListener(this);
        } else {
            rewardZuan.setVisibility(View.GONE);
        }
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.getRefreshableView().addHeaderView(mWalletHeaderView);
        mPullToRefreshListView.getRefreshableView().addFooterView(mWalletFooterView);
        // The transparent cache hint and the null divider leave all separators to the divider
        // views each row draws itself.
        mPullToRefreshListView.getRefreshableView().setCacheColorHint(0);
        mPullToRefreshListView.getRefreshableView().setDivider(null);
        walletAdapter = new WalletEntryListAdapter(this, mConfiguration);
        mPullToRefreshListView.setAdapter(walletAdapter);
        // Pull-refresh and item clicks are set on the same list; row ids reaching onItemClick are
        // the adapter's title resource ids.
        mPullToRefreshListView.setOnItemClickListener(this);
        // 下拉刷新时重新加载数据
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no task started, nothing else would close the pull header.
                if (!loadData()) {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Returns false after showing a toast when there is no network; true means a task was started,
     * and its completed or canceled callback ends the refresh. Both onResume and pull-down call
     * it.
     */
    private boolean loadData() {
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return false;
        }
        // KEY_ALL makes every request branch in onGetAsyncLoadData run.
        TaskData taskData = new TaskData(KEY_ALL, null, false);
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, null);
        loadDataAsyncTask.execute();
        return true;
    }

    private void toWebViewActivity(String url) {
        ActivityBuilder.showWebActivity(this, url, WebViewActivity.WebViewEnum.WEB);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.slidingmenu_wallet));
        displayActionBack(actionBar);
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object task, Object... values) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Built up front but used only by the TYB and reward cases, which open the same activity
        // with the "isReward" extra set to false and true.
        Intent intent = new Intent(this, TybAndRewardActivity.class);
        switch (id) {
            // 记录
            case R.id.ll_record:
                UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_wallet_record);
                toWebViewActivity(getString(R.string.wallet_record_url));
                break;
            // 天涯贝
            case R.id.ll_tyb:
                UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_wallet_tyb);
                intent.putExtra("isReward", false);
                startActivity(intent);
                break;
            // 打赏
            case R.id.ll_reward:
                UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_wallet_reward);
                intent.putExtra("isReward", true);
                startActivity(intent);
                break;
            // Opens WebViewActivity directly, passing the URL and the GETZUAN type value as extras
            // instead of going through ActivityBuilder.
            case R.id.rewardZuan:
                UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_wallet_reward_zuan);
                Intent zuanIntent = new Intent(this, WebViewActivity.class);
                zuanIntent.putExtra("constant_webview_url",
                        getString(R.string.wallet_sendzuan_url));
                zuanIntent.putExtra(
                        "constant_webview_type",
                        WebViewActivity.WebViewEnum.GETZUAN.value());
                startActivity(zuanIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The content view must be set before initView looks views up,
        // isHaveSendZuan and mConfiguration must be read before initView uses them, and
        // onNightModeChanged styles views that initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_main);
        SystemBarCompatUtils.setActionBarActivityTranslucent(this);
        isHaveSendZuan = getIntent().getBooleanExtra("ISHAVE", false);
        mConfiguration = ApplicationController.getConfiguration(this);
        user = LoginUserManager.getLoginUser(mConfiguration);
        initView();
        onNightModeChanged();
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a title-less item with group 0, id 1 and order 1. Its listener returns false, so
        // the click is then also delivered to onOptionsItemSelected, which only handles home.
        moreItem = menu.add(0, 1, 1, null);
        moreItem.setIcon(R.drawable.ic_menu_setting);
        moreItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        moreItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                UserEventStatistics.stateMyEvent(WalletActivity.this, R.string.stat_mytianya_wallet_management);
                toWebViewActivity(getString(R.string.wallet_manange_url));
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscription made in onCreate so the event bus stops delivering to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus on the main thread for each posted Fen, which makes it safe to update the
     * adapter. It writes row 1, so it assumes the fen rows are present.
     */
    public void onEventMainThread(Fen fen) {
        mFen = fen;
        walletAdapter.setFenNum(mFen.getScore());
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object obj) {
        // Results are not returned; they are placed in an array attached to the TaskData, with
        // slot 0 for TYB, 1 for reward and 2 for crowd. onGetAsyncLoadDataCompleted reads the same
        // array back through getExtData. The return value is the success constant whatever each
        // request gave.
        TaskData taskData = (TaskData) obj;
        ClientRecvObject[] recvObjects = new ClientRecvObject[4];
        taskData.setExtData(recvObjects);

        if ((taskData.getType() & KEY_TYB) == KEY_TYB) {
            recvObjects[0] = TybConnector.getTybAccountInfo(this, user);
        }
        if ((taskData.getType() & KEY_REWARD) == KEY_REWARD) {
            recvObjects[1] = RewardConnector.getAccountInfoByUserId(this, user.getLoginId(), user);
        }
        if ((taskData.getType() & KEY_CROWD) == KEY_CROWD) {
            recvObjects[2] = TybConnector.getCrowdInfo(this, user);
        }
        return ClientRecvObject.clientRecvObjectSuccessed;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskData, Object retObject) {
        TaskData data = (TaskData) taskData;
        int type = data.getType();
        ClientRecvObject[] recvObjects = (ClientRecvObject[]) data.getExtData();
        if (recvObjects == null) {
            return;
        }
        ClientRecvObject recvObject = null;
        if ((type & KEY_TYB) == KEY_TYB) {
            recvObject = recvObjects[0];
            if (recvObject != null && recvObject.isSuccess()) {
                TybAccountInfoBo tybBo = (TybAccountInfoBo) recvObject.getClientData();
                String tyb = null;
                // When the account is not opened or the data is null, tyb stays null and the TYB
                // TextView shows empty text.
                if (tybBo != null && tybBo.isOpenAcctount()) {
                    tyb = tybBo.getTybBalance();
                }
                tvTyb.setText(tyb);
            }
        }
        if ((type & KEY_REWARD) == KEY_REWARD) {
            recvObject = recvObjects[1];
            if (recvObject != null && recvObject.isSuccess()) {
                ShangJinAccountInfoBo shangJinBo = (ShangJinAccountInfoBo) recvObject.getClientData();
                String reward = shangJinBo != null ? String.valueOf(shangJinBo.getBalance()) : null;

                tvReward.setText(reward);
            }
        }
        if ((type & KEY_CROWD) == KEY_CROWD) {
            recvObject = recvObjects[2];
            if (recvObject != null && recvObject.isSuccess()) {
                TybAccountInfoBo crowdBo = (TybAccountInfoBo) recvObject.getClientData();
                // A count of 0 gives a null description, which getView hides. A count of 3 is
                // formatted into the crowd tip string.
                String crowdDesc = crowdBo == null || crowdBo.getCount() == 0 ? null : String.format(
                        getString(R.string.wallet_list_tip_crowd), crowdBo.getCount());
                walletAdapter.setCrowdDesc(crowdDesc);
            }
        }
        // Refreshes the rows so the new crowd description is drawn, then ends the pull-refresh.
        walletAdapter.notifyDataSetChanged();
        mPullToRefreshListView.OnRefreshSuccess();
    }

    /**
     * 点击列表事件响应
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List row ids are the title resource ids from getItemId, so each branch matches one entry
        // row.
        if (id == R.string.wallet_list_crowd) {
            UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_wallet_crowd);
            toWebViewActivity(getString(R.string.wallet_crowd_url));
        } else if (id == R.string.wallet_list_income) {
            toWebViewActivity(getString(R.string.wallet_income_url));
        } else if (id == R.string.zuan) {
            ActivityBuilder.showWebActivity(this, "http://wallet.host.example/wallet/m/zuan.do", WebViewActivity.WebViewEnum.WEB);
        } else if (id == R.string.wallet_list_red) {
            toWebViewActivity("http://bei.host.example/wallet/m/redPacket.do");
        } else if (id == R.string.wallet_list_fen) {

            ActivityBuilder.showWebActivity(this, "http://bei.host.example/wallet/m/fen.do", WebViewActivity.WebViewEnum.WEB);

        }
        // The same listener serves the footer grid; for list clicks the parent is the ListView, so
        // this block is skipped.
        int viewId = parent.getId();
        if (viewId == R.id.wallet_footer_grid) {
            WalletFooterAdapter adapter = (WalletFooterAdapter) parent.getAdapter();
            ExpandMoreItem item = (ExpandMoreItem) adapter.getItem(position);
            // Tapping the shares item clears the stock first-visit flag and redraws both adapters.
            if (getString(R.string.wallet_list_shares).equals(item.getName())) {
                mConfiguration.setFirstVisitPage(FirstVisitStock, false);
                walletAdapter.notifyDataSetChanged();
                walletFooterAdapter.notifyDataSetChanged();
            }
            // Padding cells have no FindModule, so they fall through without opening anything.
            if (item.getFindModule() != null) {
                toWebViewActivity(item.getFindModule().getUrl());
            }
        }
    }

    @Override
    public void onNightModeChanged() {
        // Restyles the list background, the header panels and text, and the footer dividers for
        // the current theme. The header and footer views must already exist.
        applyThemeWithConfigArg();
        mPullToRefreshListView.setNightModeChanged();
        mPullToRefreshListView.getRefreshableView().setBackgroundColor(
                getResources().getColor(StyleUtils.getGapViewBgRes(this)));
        WidgetUtils.setBackgroudResources(mWalletHeaderView,
                new int[] {R.id.mywallet_num_layout}, StyleUtils.getListItemBgRes(this));
        WidgetUtils.setBackgroudResources(mWalletHeaderView,
                new int[] {R.id.header_line}, StyleUtils.getListDivRes(this));
        WidgetUtils.setTextColor(this, new int[] {R.id.tyb_tv,
                        R.id.tyb_num_tv, R.id.reward_tv, R.id.tyb_num_reward_tv, R.id.record_tv, R.id.walletservice_title_tv},
                StyleUtils.getCommenColor00000(this));
        WidgetUtils.setBackgroudResources(mWalletFooterView,
                new int[] {R.id.divider1, R.id.divider2, R.id.divider4},
                StyleUtils.getDialogDivColorRes(this));
        onNightModeChangedCoverView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the option menu if it is open; the home button finishes the activity, and every
        // item still reaches super.
        if (getOptionMenu() != null)
            getOptionMenu().close();

        int itemid = item.getItemId();
        // This is called when the Home (Up) button is pressed in the action
        // bar.
        if (itemid == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Reloads the balances, diamonds and score every time the screen comes to the front,
        // including after returning from the pages it opens.
        super.onResume();
        loadData();
        getDiamondNumByUser();
        // The score is fetched only when fen is enabled; otherwise row 1 is not the fen row and
        // setFenNum must not run.
        if (SwitchConfig.get().isFenAvailable()) {
            getUserScore();
        }
    }

    /**
     * Per-row data holder; a null Desc hides the row's description text.
     */
    private static class EntryData {
        private String Title;
        private String Desc;
        private int IconID;
        private int titleId;

    }

    /**
     * Rows come from parallel title and icon resource arrays. A row is identified by its titleId,
     * which is also its item id.
     */
    private class WalletEntryListAdapter extends BaseAdapter {

        private final EntryData[] mEntryDataArray;
        private final Activity mActivity;
        private final ConfigurationEx mConfig;

        /**
         * Loops over the title array's length, so the icon array must be at least as long.
         */
        WalletEntryListAdapter(Activity activity, ConfigurationEx config) {
            int[] titleArray = getProfileEntryTitleArray();
            int[] iconArray = getProfileEntryIconArray();

            mEntryDataArray = new EntryData[titleArray.length];
            mActivity = activity;
            mConfig = config;

            for (int i = 0; i < mEntryDataArray.length; i++) {
                EntryData entryData = new EntryData();
                entryData.titleId = titleArray[i];
                entryData.Title = mActivity.getString(entryData.titleId);
                entryData.IconID = iconArray[i];
                mEntryDataArray[i] = entryData;
            }
        }

        /**
         * Replaces the divider's params with a 1dp height; when bPadding is true, the left margin
         * is profile_marginleft minus 5dp.
         */
        private void paddingDivider(View rootView, int nId, boolean bPadding) {
            int nHeight = ContextUtils.dip2px(mActivity, 1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, nHeight);
            if (bPadding) {
                layoutParams.leftMargin = mActivity.getResources()
                        .getDimensionPixelOffset(R.dimen.profile_marginleft)
                        - ContextUtils.dip2px(mActivity, 5);
            }
            View view = rootView.findViewById(nId);
            view.setLayoutParams(layoutParams);
        }

        /**
         * Sets the gap view to 20dp with the gap background. Note the inversion: bVisible true
         * hides the gap, and false shows it.
         */
        private void showDivider(View rootView, int nId, boolean bVisible) {
            rootView.findViewById(nId).setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            DialogUtils.dpToPx(20.0F, mActivity.getResources())));
            rootView.findViewById(nId).setVisibility(
                    bVisible ? View.GONE : View.VISIBLE);
            int res = StyleUtils.getGapViewBgRes(mActivity);
            rootView.findViewById(nId).setBackgroundColor(
                    mActivity.getResources().getColor(res));
        }

        @Override
        public int getCount() {
            return mEntryDataArray.length;
        }

        @Override
        public EntryData getItem(int position) {
            return mEntryDataArray[position];
        }

        @Override
        public long getItemId(int position) {
            // Returning the title resource id lets onItemClick pick a row without depending on its
            // position.
            return mEntryDataArray[position].titleId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity,
                        R.layout.profile_entry_item, null);
            }

            // Only the first row shows the top gap.
            if (position == 0) {
                showDivider(convertView, R.id.TopDividerLayer, false);
            } else {
                showDivider(convertView, R.id.TopDividerLayer, true);
            }
            // All but the last row get an indented divider; with 4 rows, positions 0 to 2 are
            // indented and position 3 spans the full width.
            paddingDivider(convertView, R.id.divider, position != mEntryDataArray.length - 1);
            convertView.setBackgroundResource(StyleUtils.getListItemBgRes(mActivity));

            EntryData data = getItem(position);
            ImageView imageViewEntryIcon = (ImageView) convertView
                    .findViewById(R.id.imageViewEntryIcon);
            imageViewEntryIcon.setImageResource(data.IconID);

            TextView textViewEntryTitle = (TextView) convertView
                    .findViewById(R.id.textViewEntryTitle);
            textViewEntryTitle.setTextColor(mActivity.getResources().getColor(
                    StyleUtils.getCommenColor00000(mActivity)));
            textViewEntryTitle.setText(data.Title);

            TextView tvDesc = (TextView) convertView
                    .findViewById(R.id.textViewDesc);
            tvDesc.setTextColor(mActivity.getResources().getColor(
                    StyleUtils.getCommenColoraaaaaa(mActivity)));
            tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);

            if (data.Desc != null) {
                tvDesc.setText(data.Desc);
                tvDesc.setVisibility(View.VISIBLE);
            } else {
                tvDesc.setVisibility(View.GONE);
            }

            int nDividerID = StyleUtils.getListDivRes(mActivity);
            convertView.findViewById(R.id.divider).setBackgroundResource(nDividerID);
            convertView.findViewById(R.id.dividerTop).setBackgroundResource(nDividerID);

            // The tip, new-message and new-activity markers are always hidden on this screen.
            convertView.findViewById(R.id.rl_tip).setVisibility(View.GONE);

            convertView.findViewById(R.id.imageViewNewMsg).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_newActivity).setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Looks the crowd row up by its title id; if no row has it, nothing changes. The caller
         * calls notifyDataSetChanged afterwards.
         */
        public void setCrowdDesc(String crowdDesc) {
            for (EntryData entryData : mEntryDataArray) {
                if (entryData.titleId == R.string.wallet_list_crowd) {
                    entryData.Desc = crowdDesc;
                    return;
                }
            }
        }

        public void setDiamondNum(double num) {
            // Row 0 is taken to be the diamond row; the count is formatted by parseDouble2 and the
            // list is redrawn at once.
            String number = WidgetUtils.parseDouble2(num);
            mEntryDataArray[0].Desc = getString(R.string.diamond_setting_diamond_num, number);
            notifyDataSetChanged();
        }

        public void setFenNum(double fen) {
            // The double is turned into a string first (12.0 becomes "12.0") and then trimmed by
            // getAfterDotDigit before it goes into row 1.
            String number = FenUtil.getAfterDotDigit(String.valueOf(fen));
            mEntryDataArray[1].Desc = getString(R.string.ralvonex_fen_unit, number);
            notifyDataSetChanged();
        }
    }
}
