/*
 * Shows the logged-in user's managed and joined forums in an expandable pull-to-refresh list,
 * under a header that holds an auto-switching gallery of recommended forums and four shortcut
 * tiles. All loading runs through LoadDataAsyncTaskEx tasks whose TaskData type selects the work
 * in onGetAsyncLoadData: 0 for a full load, 113 for the user list only, 112 for the
 * create-permission check, and 114/115 for turning a forum's notice off or on. Partial results
 * come back through publishProcessData under string keys to onAsyncLoadUpdateDataProcess, which
 * fills the adapter, gallery and empty view. Final results reach onGetAsyncLoadDataCompleted,
 * which shows toasts and applies notice changes. A one-hour cache of recommendations and a
 * database copy of the user's lists fill the screen before network answers arrive, and
 * mAllMicrobbsList is shared by the load task, the database-sync thread and saved state.
 */
package cn.ralvonex.light.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MicrobbsExpListAdapter;
import cn.ralvonex.light.bo.CategoryIdForDelete;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.MicrobbsRecPic;
import cn.ralvonex.light.bo.MicrobbsTag;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.UserAllMicrobbsList;
import cn.ralvonex.light.bo.UserMircobbsCountBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.MicrobbsDBDataManager;
import cn.ralvonex.light.data.NewMicobbsDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.login.RefreshLoginHelper;
import cn.ralvonex.light.microbbs.MicroBBSCreateActivity;
import cn.ralvonex.light.microbbs.MicroBBSListActivity;
import cn.ralvonex.light.microbbs.MicroBBSTypeListActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.MarkAlertListener;
import cn.ralvonex.light.module.RalvonexUrlHandler;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.network.NewMicrobbsConnector;
import cn.ralvonex.light.network.SecretMicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.CheckActivedUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.AdGalleryItem;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.AdGalleryHelper;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.StringUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

/**
 * 微论坛首页
 *
 */
public class MicroBBSTabFragment extends TabFragmentBase implements UpbarSimpleListener.OnUpbarButtonClickListener,
        AdapterView.OnItemClickListener, AsyncLoadDataListenerEx, View.OnClickListener,
        EventSimpleListener.OnLoginStatusChangedEventListener,
        EventSimpleListener.MicrobbsBoEventListener, ExpandableListView.OnChildClickListener {

    /**
     * TAG prefixes every publish key and the recommendation cache key, so changing it makes
     * entries already cached under the old key unreachable.
     */
    private static final String TAG = "MicroBBSTabActivity";

    /**
     * These keys are the first argument of publishProcessData and select the branch in
     * onAsyncLoadUpdateDataProcess; MICROBBS_KEY_REC also names the CacheDataManager entry for
     * recommended pictures.
     */
    private static final String MICROBBS_KEY_ALL = TAG + "_allmicrobbs";
    private static final String MICROBBS_KEY_CHANGE_HOT = TAG + "_CHANGE_HOT";
    private static final String MICROBBS_KEY_REC = TAG + "_recmicrobbs";
    /**
     * Published with a null payload when the user's forum list cannot be fetched; the handler then
     * shows the error form of the empty view.
     */
    private static final String MICROBBS_MY_ERROR = TAG + "allmicrobbsError";

    /**
     * Task types checked in onGetAsyncLoadData; the full load uses the literal type 0 from
     * loadData.
     */
    private static final int LOADTYPE_JUDGE = 112;
    private static final int LOADTYPE_ONLY_LOAD_MYMICROBBS = 113;
    /**
     * Every id here is looked up in the header view and recoloured, so each must exist in that
     * layout or setBackgroundResource is called on null.
     */
    private final int[] mDividers = {R.id.top_divider, R.id.tab_vertical_divider1, R.id.tab_vertical_divider2, R.id.tab_horizontal_divider1, R.id.tab_vertical_divider3};
    /**
     * Tile ids in display order; initRecTableItem indexes its name, description and colour arrays
     * by the same position, so those arrays need at least this many entries.
     */
    final int[] mTabeleItemResId = {R.id.table_item0, R.id.table_item1, R.id.table_item2, R.id.table_item3};

    private Configuration mConfiguration;

    /**
     * Request codes told apart in onActivityResult; REQUESTCODE_CREATE is used when the create
     * screen is started after a passed permission check.
     */
    private static final int REQUESTCODE_CREATE = 1158;
    private static final int REQUESTCODE_BARCODE = 1159;
    private static final int TAB_INDEX_MY = 1;
    /**
     * onGetAsyncLoadDataCompleted compares task types with the literals 115 and 114, so these two
     * constants must keep exactly these values.
     */
    private static final int ONWIRESUB = 115;
    private static final int OFFWIRESUB = 114;

    /**
     * Set before the permission-check task starts and cleared at the end of that task, so repeated
     * taps while a check is running start no second task.
     */
    private boolean mIsStartCreateMicrobbs = false;
    private UpbarView mUpbarView;
    private PullToRefreshListView mMicrobbsSortListView;

    /**
     * Replaced as a whole by loadUserMicrobbsData on a successful server reply, read by the
     * database-sync thread when it runs, and written to saved state.
     */
    private UserAllMicrobbsList mAllMicrobbsList = new UserAllMicrobbsList();

    private MicrobbsExpListAdapter mMyMicrobbsAdapter;

    public static final int IMAGE_SPACE_IN_DP = 16;
    /**
     * Together these give the gallery's aspect ratio: height = screen width * 130 / 450.
     */
    private static final int picWidth = 450;
    private static final int picHeight = 130;
    /**
     * Computed once in initContentView and handed to every AdGalleryHelper built later, so all
     * galleries use the same image size.
     */
    private ImageSize mEditorRecMicrobbsViewItemSize;
    /**
     * Rebuilt on each recommendation update, detaching the previous one; stopped in onDestroy.
     */
    private AdGalleryHelper mGalleryHelper;
    /**
     * Set by OnMyMicrobbsBoChanged and consumed in onResume, which reloads the user list once and
     * clears it.
     */
    private boolean mMicrobbsChanged = false;
    private RalvonexUrlHandler mRalvonexUrlHandler;
    private View mRecMicrobbsheadView;
    private View mHeaderTable;

    private View mEmptyView;// 空视图
    private final List<Entity> mMicrobbsTypeList = new ArrayList<Entity>();
    private final List<Entity> mRecMicrobbsList = new ArrayList<Entity>();
    /**
     * mEmptyVisibilty and mEmptyError mirror the last setEmptyViewVisibility call so the
     * empty-view state can be saved and reapplied when the view is rebuilt.
     */
    private int mEmptyVisibilty = View.GONE;
    private boolean mEmptyError;
    private View mDiver;
    private RelativeLayout mEditorRecommandMicrobbsView;

    /**
     * Logged-out users are sent to the login screen; otherwise the account activation check runs
     * first and its callback starts the permission-check task.
     */
    private void createMicrobbs() {
        if (!LoginUserManager.isLogined(mConfiguration)) {
            ActivityBuilder.showLoginActivity(getActivity(), 2);
            return;
        }

        CheckActivedUtils.checkUserActived(getActivity(), mConfiguration, new CheckActivedUtils.ActiveCallback() {
            @Override
            public void onResult(boolean result) {
                // The callback can arrive after the fragment is detached, so isAdded guards the
                // getActivity calls that follow; the flag blocks a second concurrent check.
                if (result && !mIsStartCreateMicrobbs && isAdded()) {
                    mIsStartCreateMicrobbs = true;
                    TaskData taskData = new TaskData(LOADTYPE_JUDGE, null, true);
                    LoadDataAsyncTaskEx oAsyncTask = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, MicroBBSTabFragment.this, taskData);
                    oAsyncTask.execute();
                    UserEventStatistics.stateBaiduEvent(getActivity(), R.string.createmicrobbs);
                }
            }
        });
    }

    /**
     * Full reload with server refresh and no loading message.
     */
    @Override
    public void onRefresh() {
        loadData(true, false);
    }

    /**
     * 重置标题栏
     */
    @Override
    protected void resetHeaderBar() {
    }

    /**
     * 分割线的夜间模式切换
     */
    private void dividersNightMode(Activity context, View view) {

        // Each divider in the header gets the section-line background for the current day or night
        // mode.
        int length = mDividers.length;
        for (int i = 0; i < length; i++) {
            view.findViewById(mDividers[i]).setBackgroundResource(StyleUtils.getSectionLine(getActivity()));
        }
    }

    private ImageSize initEditorRecMicrobbsViewParams() {
        int scrennWidth = getResources().getDisplayMetrics().widthPixels;// 屏幕宽度
        // Keeps the 450:130 ratio; for a 1080 px wide screen the height is 1080 * 130 / 450 = 312
        // px.
        int scrennHeight = scrennWidth * picHeight / picWidth;
        // setLayoutParam
        ViewGroup.LayoutParams layoutParam = mEditorRecommandMicrobbsView.getLayoutParams();
        // The container is sized before any gallery is added, so the gallery layout and the
        // ImageSize returned below agree.
        layoutParam.width = scrennWidth;
        layoutParam.height = scrennHeight;
        mEditorRecommandMicrobbsView.setLayoutParams(layoutParam);
        return new ImageSize(scrennWidth, scrennHeight);
    }

    /**
     * The order matters: header, tiles and gallery size come first, then the list and adapter, the
     * empty view and night mode, and restoring state last, because restoreInstanceState needs the
     * adapter, list, empty view and gallery container to exist.
     */
    @SuppressLint("InlinedApi")
    @Override
    protected void initContentView(View container, Bundle savedInstanceState) {
        // 设置标题栏
        mUpbarView = (UpbarView) container.findViewById(R.id.top);
        // 设置监听实现
        mUpbarView.setUpbarCallbackListener(MicroBBSTabFragment.this);
        // Inflated without a parent and added as a list header, so the gallery and tiles scroll
        // together with the forum list.
        mRecMicrobbsheadView = View.inflate(getActivity(), R.layout.microbbs_main_header_recmicrobbs, null);
        mHeaderTable = mRecMicrobbsheadView.findViewById(R.id.header_table);

        initRecTableItem(mRecMicrobbsheadView);

        mEditorRecommandMicrobbsView = (RelativeLayout) mRecMicrobbsheadView.findViewById(R.id.editor_recommand_microbbs);
        mEditorRecMicrobbsViewItemSize = initEditorRecMicrobbsViewParams();// 计算初始化图片轮播图片大小
        // Pull-down reloads only the user's forums (type 113); refreshMicrobbs returns as soon as
        // the task starts, so the indicator is closed at once rather than when data arrives.
        PullToRefreshBase.OnRefreshListener<ListView> contentRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshMicrobbs();

                mMicrobbsSortListView.onRefreshComplete();
            }
        };

        mMicrobbsSortListView = (PullToRefreshListView) container.findViewById(R.id.pull_refresh_list);
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        mMicrobbsSortListView.getRefreshableView().addHeaderView(mRecMicrobbsheadView);
        // mMarkAlertListener is a field initialised at construction, so it exists here even though
        // it is declared further down.
        mMyMicrobbsAdapter = new MicrobbsExpListAdapter(getActivity(), mMarkAlertListener);
        mMicrobbsSortListView.setAdapter(mMyMicrobbsAdapter);

        mMicrobbsSortListView.setOnRefreshListener(contentRefreshListener);
        mMicrobbsSortListView.setOnItemClickListener(this);
        mMicrobbsSortListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Clicks on forum rows inside groups go to onChildClick; the default group arrow is
        // removed.
        mMicrobbsSortListView.setOnChildClickListener(this);
        mMicrobbsSortListView.setGroupIndicator(null);
        mMicrobbsSortListView.getRefreshableView().setDivider(null);
        mDiver = container.findViewById(R.id.diver1);

        setEmptyView(mMicrobbsSortListView);
        // Applies the stored empty-view state, which is GONE until a load result changes it.
        setEmptyViewVisibility(mEmptyVisibilty, mEmptyError);
        // Must run after mUpbarView, the list, the header and mDiver are assigned, since
        // onNightModeChanged uses all of them.
        onNightModeChanged();
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Starts a type-113 task with no loading message; its results arrive only as MICROBBS_KEY_ALL
     * or MICROBBS_MY_ERROR updates, and its final result is null.
     */
    private void refreshMicrobbs() {
        TaskData taskData = new TaskData(LOADTYPE_ONLY_LOAD_MYMICROBBS);
        LoadDataAsyncTaskEx oAsyncTask = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData, null);
        oAsyncTask.execute();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.microbbs_main;
    }

    @Override
    protected TabEnum getTab() {
        return TabEnum.MICROBBS;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Changes reported while another screen was in front are applied when this fragment
        // becomes active again.
        if (mMicrobbsChanged) {
            /**
             * 返回后要刷新页面。
             */
            refreshMicrobbs();
            mMicrobbsChanged = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the gallery's automatic switching so it does not keep running after the fragment
        // is destroyed.
        if (mGalleryHelper != null) {
            mGalleryHelper.stopAutoSwitch();
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; a successful create reloads everything so the new forum
        // appears, and a barcode result passes its URL to the URL handler.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUESTCODE_CREATE) {
                // 刷新
                loadData(true, false);
            } else if (requestCode == REQUESTCODE_BARCODE) {
                String url = data.getStringExtra("constant_webview_url");
                mRalvonexUrlHandler.handleUrl(url);
            }
        }
    }

    /**
     * Runs on the task's background side for type 0. It first publishes recommendations from a
     * fresh cache and the user's lists from the database so the screen fills quickly, then, on
     * refresh, fetches the user's lists from the server. Recommendations are fetched from the
     * network when the cache gave nothing or on refresh. The return value is the user-list reply
     * only when refreshing, otherwise null, so the completion handler acts only on refresh loads.
     */
    private Object loadMicrobbsData(IAsyncLoadDataPublishable oIAsyncLoadDataPublishable, boolean isRefresh) {
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        Object oClientRecvObject = null;
        // 查看本地缓存是否过期

        ArrayList<Entity> data = null;
        // The cache is read only while no recommendations are held in memory, so a later load does
        // not republish stale cached pictures.
        if (mRecMicrobbsList.size() == 0) {
            EntityCacheject oEntityCacheject = CacheDataManager.getDataFromCache(getActivity(), MICROBBS_KEY_REC);
            // Cached pictures are used only when the entry exists and is not expired under a
            // one-hour limit; otherwise data stays null and the network branch below runs.
            if (oEntityCacheject != null && oEntityCacheject.getCacheData() != null && !DateUtils.checkExpireByHour(oEntityCacheject.getLastUpdateDate(), 1)) {
                data = (ArrayList<Entity>) oEntityCacheject.getCacheData();
                oIAsyncLoadDataPublishable.publishProcessData(MICROBBS_KEY_REC, data);
            }
        }

        // The database is read only while the in-memory lists are empty, so lists already obtained
        // from the server are not overwritten by the local copy.
        if (mAllMicrobbsList.isEmpty()) {
            List<Entity> manageMicrobbsList = MicrobbsDBDataManager.getManageMicrobbsList(getActivity(), loginUser.getLoginId());
            if (manageMicrobbsList != null) {
                mAllMicrobbsList.setManageMicroBBSlist(manageMicrobbsList);
            }
            List<Entity> joinMicrobbsList = MicrobbsDBDataManager.getJoinedMicrobbsList(getActivity(), loginUser.getLoginId());
            if (joinMicrobbsList != null) {
                mAllMicrobbsList.setJoinedMicroBBSlist(joinMicrobbsList);
            }
            // Publishing only a non-empty result keeps the type-0 handler from showing the empty
            // view before the server has answered.
            if (!mAllMicrobbsList.isEmpty()) {
                oIAsyncLoadDataPublishable.publishProcessData(MICROBBS_KEY_ALL, mAllMicrobbsList);
            }
        }

        // Besides returning the reply, loadUserMicrobbsData publishes the lists itself and starts
        // the database sync.
        if (isRefresh) {
            oClientRecvObject = loadUserMicrobbsData(loginUser, oIAsyncLoadDataPublishable);
        }

        if (ContextUtils.checkNetworkConnection(getActivity())) {
            ClientRecvObject recUsersData = MicrobbsConnector.getMicrobbsRanklist(getActivity(), loginUser);
            if (recUsersData != null) {
                if (recUsersData.isSuccess()) {
                    // 热门用户
                }
            }
        }
        // Network recommendations are fetched when the cache gave nothing or a refresh was
        // requested, published, and then cached, which restarts the one-hour age.
        if (data == null || isRefresh) {
            if (ContextUtils.checkNetworkConnection(getActivity())) {
                ClientRecvObject recMicrobbsData = MicrobbsConnector.getRecMicrobbsPics(getActivity(), LoginUserManager.getLoginUser(mConfiguration));
                if (recMicrobbsData != null) {
                    if (recMicrobbsData.isSuccess()) {
                        // 热门推荐微论坛
                        ArrayList<Entity> microbbsRecPicList = (ArrayList<Entity>) recMicrobbsData.getClientData();
                        if (microbbsRecPicList != null) {
                            oIAsyncLoadDataPublishable.publishProcessData(MICROBBS_KEY_REC, microbbsRecPicList);
                            CacheDataManager.setDataToCache(getActivity(), MICROBBS_KEY_REC, microbbsRecPicList);
                        }
                    }
                }
            }
        }
        return oClientRecvObject;
    }

    /**
     * Offline it returns null and publishes nothing, leaving the current list and empty view as
     * they are. A reply whose message is 未登录 (not logged in) triggers one re-login attempt and, if
     * that succeeds, one retry. Success replaces mAllMicrobbsList, syncs the database and
     * publishes under MICROBBS_KEY_ALL; every other outcome, including a null reply, publishes
     * MICROBBS_MY_ERROR.
     */
    private Object loadUserMicrobbsData(User loginUser, IAsyncLoadDataPublishable oIAsyncLoadDataPublishable) {
        ClientRecvObject oClientRecvObject;
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            return null;
        }
        oClientRecvObject = SecretMicrobbsConnector.getUserAllMicrobbs(getActivity(), loginUser);
        if (oClientRecvObject != null && "未登录".equals(oClientRecvObject.getMessage())
                && RefreshLoginHelper.login(getActivity(), mConfiguration)) {
            oClientRecvObject = SecretMicrobbsConnector.getUserAllMicrobbs(getActivity(), loginUser);
        }
        if (oClientRecvObject != null && oClientRecvObject.isSuccess()) {
            // The field is reassigned before updateDatabase starts its thread, so the sync writes
            // this new list.
            mAllMicrobbsList = (UserAllMicrobbsList) oClientRecvObject.getClientData();

            // 更新数据库中新添加和删除的微论坛
            updateDatabase(loginUser);
            oIAsyncLoadDataPublishable.publishProcessData(MICROBBS_KEY_ALL, mAllMicrobbsList);
        } else {
            oIAsyncLoadDataPublishable.publishProcessData(MICROBBS_MY_ERROR, null);
        }
        return oClientRecvObject;
    }

    /**
     * Only MicrobbsBo and MicrobbsTag items lead anywhere; anything else, such as a null item, is
     * ignored.
     */
    private void itemClick(Object obj) {
        // 进入对应的Activity
        Context context = getActivity();
        if (obj instanceof MicrobbsBo) {
            MicrobbsBo microbbsBo = (MicrobbsBo) obj;
            ActivityBuilder.showMicroBBSActivity(context, microbbsBo, true);
        } else if (obj instanceof MicrobbsTag) {
            MicrobbsTag microbbsTag = (MicrobbsTag) obj;
            Intent intent = new Intent(context, MicroBBSListActivity.class);
            intent.putExtra("constant_data", microbbsTag);
            startActivity(intent);
            // The tag ids "-1" and "-2" get their own statistics events; any other tag records an
            // event formatted with the tag's name.
            if (microbbsTag.getId().equals("-1")) {
                UserEventStatistics.stateBulusEvent(context, R.string.onside);
            } else if (microbbsTag.getId().equals("-2")) {
                UserEventStatistics.stateBulusEvent(context, R.string.recmicrobbs);
            } else {
                UserEventStatistics.stateBulusEvent(context, getString(R.string.stat_microbbs_laiba_type, microbbsTag.getName()));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is resolved through the list itself so the position accounts for the header
        // row.
        Object obj = parent.getItemAtPosition(position);
        itemClick(obj);
    }

    @Override
    public void onClick(View v) {
        // create_btn is the button inside the empty view; setEmptyViewVisibility registers this
        // fragment as its listener.
        if (v.getId() == R.id.create_btn) {
            createMicrobbs();
        }
    }

    private void pullToRefreshListViewsOnRefreshSuccess() {
        mMicrobbsSortListView.OnRefreshSuccess();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object requestData, Object... obj) {
        TaskData taskData = (TaskData) requestData;
        Object requestKey = obj[0];
        if (taskData.getType() == 0) {
            // 显示当前登录用户的微论坛
            if (MICROBBS_KEY_ALL.equals(requestKey)) {
                UserAllMicrobbsList microbbsList = (UserAllMicrobbsList) obj[1];
                if (microbbsList.isEmpty()) {
                    // An empty list shows the no-error form of the empty view before the adapter
                    // is updated.
                    setEmptyViewVisibility(View.VISIBLE, false);
                }
                updateMyMicrobbsEntities(microbbsList.getManageMicroBBSlist(), microbbsList.getJoinedMicroBBSList());
            } else if (MICROBBS_KEY_REC.equals(requestKey)) {
                List<Entity> recMicrobbsList = (List<Entity>) obj[1];
                updateRecMicrobbsView(recMicrobbsList);
            } else if (MICROBBS_KEY_CHANGE_HOT.equals(requestKey)) {
            }
        } else if (taskData.getType() == LOADTYPE_ONLY_LOAD_MYMICROBBS) {
            if (MICROBBS_MY_ERROR.equals(requestKey)) {
                setEmptyViewVisibility(View.VISIBLE, true);
            } else {
                UserAllMicrobbsList microbbsList = (UserAllMicrobbsList) obj[1];
                if (microbbsList.isEmpty()) {
                    setEmptyViewVisibility(View.VISIBLE, false);
                }
                updateMyMicrobbsEntities(microbbsList.getManageMicroBBSlist(), microbbsList.getJoinedMicroBBSList());
            }
        } else {
            if (MICROBBS_MY_ERROR.equals(requestKey)) {
                setEmptyViewVisibility(View.VISIBLE, true);
            }
        }
    }

    /**
     * Does nothing before the adapter exists, so results that arrive before the view is built are
     * dropped. When either list has entries both go to the adapter; when both are null or empty
     * the adapter is cleared and the empty view shown. For example, an empty manage list with
     * three joined forums is added, while a null manage list with an empty joined list clears the
     * adapter.
     */
    private void updateMyMicrobbsEntities(List<Entity> manageList, List<Entity> joinedList) {
        if (mMyMicrobbsAdapter == null) {
            return;
        }
        if ((manageList != null && manageList.size() != 0 || (joinedList != null && joinedList.size() != 0))) {
            if ((manageList != null && manageList.size() > 0) || joinedList != null) {
                // 数据有更新，刷新界面
                mMyMicrobbsAdapter.addData(manageList, joinedList);
                mMyMicrobbsAdapter.notifyDataSetChanged();
            }
        } else {
            mMyMicrobbsAdapter.cleanData();
            mMyMicrobbsAdapter.notifyDataSetChanged();
            setEmptyViewVisibility(View.VISIBLE, false);
        }
        // Groups of an ExpandableListView start collapsed, so every group is expanded after each
        // update to keep all forums visible.
        ExpandableListView expandableListView = (ExpandableListView) mMicrobbsSortListView.getRefreshableView();
        int count = mMyMicrobbsAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            expandableListView.expandGroup(i);
        }
    }

    /**
     * Every entity must be a MicrobbsRecPic or the cast below throws. The stored copy in
     * mRecMicrobbsList is what onSaveInstanceState writes. An empty list returns before touching
     * the gallery, so the previous gallery keeps showing, and without an attached activity no
     * gallery is built.
     */
    private void updateRecMicrobbsView(List<Entity> recMicrobbsData) {
        mRecMicrobbsList.clear();
        mRecMicrobbsList.addAll(recMicrobbsData);
        final List<AdGalleryItem> adList = new ArrayList<AdGalleryItem>();
        for (Entity entity : mRecMicrobbsList) {
            adList.add(new AdMicrobbsGalleryItem((MicrobbsRecPic) entity));
        }
        if (adList.size() < 1) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            if (mGalleryHelper != null) {
                // The previous helper is detached before a new one is created and its layout added
                // to the same container.
                mGalleryHelper.detach();
            }
            mGalleryHelper = new AdGalleryHelper(activity, adList, mEditorRecMicrobbsViewItemSize);
            mGalleryHelper.setGalleryClickListener(new AdGalleryHelper.OnGalleryClickListener() {
                @Override
                public void onGalleryClick(int position) {
                    // adList is the list captured when this helper was built, so a position always
                    // maps to an item of this gallery even after later rebuilds.
                    AdMicrobbsGalleryItem adMicrobbsGalleryItem = (AdMicrobbsGalleryItem) adList.get(position);
                    MicrobbsRecPic microbbsRecPic = adMicrobbsGalleryItem.getMicrobbsRecPic();
                    MicrobbsBo mircobbsBo = new MicrobbsBo();
                    // A minimal MicrobbsBo is built from the picture's category id to open that
                    // forum's screen.
                    mircobbsBo.setId(microbbsRecPic.getCategoryId());
                    mircobbsBo.setPermission(1);
                    ActivityBuilder.showMicroBBSActivity(getActivity(), mircobbsBo, null);
                    UserEventStatistics.stateBulusEvent(getActivity(), getString(R.string.stat_microbbs_editor));
                }
            });
            mEditorRecommandMicrobbsView.addView(mGalleryHelper.getLayout());

            mGalleryHelper.setGuideTitleVisibility(View.GONE);
            // The guide title is hidden and switching starts only after the layout has been added
            // to the container.
            mGalleryHelper.startAutoSwitch();
        }
    }

    /**
     * Background dispatch by task type. Type 0 delegates to loadMicrobbsData. The permission check
     * fetches the user's forum count and, when creating is allowed, starts the create screen for a
     * result; when it is not allowed, the reply is replaced by a failed object carrying the limit
     * message so the completion handler shows a toast. Type 113 publishes its results and returns
     * null. Types 114 and 115 send the notice change for the task's MicrobbsBo and return the
     * server reply.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object requestData) {
        TaskData taskData = (TaskData) requestData;
        ClientRecvObject oClientRecvObject;
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        if (taskData.getType() == 0) {
            return loadMicrobbsData(loadDataAsyncTask, taskData.isRefresh());
        }

        if (taskData.getType() == LOADTYPE_JUDGE) {
            // loginUser is dereferenced directly; createMicrobbs starts this task only after a
            // successful login check.
            oClientRecvObject = MicrobbsConnector.getUserWeiLunCount(getActivity(), loginUser.getLoginId(), loginUser);
            if (oClientRecvObject != null && oClientRecvObject.isSuccess()) {
                UserMircobbsCountBo userMircobbsCountBo = (UserMircobbsCountBo) oClientRecvObject.getClientData();
                if (userMircobbsCountBo.isCanCreateMicrobbs()) {
                    Intent intent = new Intent(getActivity(), MicroBBSCreateActivity.class);
                    intent.putExtra("constant_microbbs_count", userMircobbsCountBo);
                    startActivityForResult(intent, REQUESTCODE_CREATE);
                } else {
                    // The message must be non-empty, since the completion handler shows the limit
                    // toast only for failed replies that carry a message.
                    oClientRecvObject = new ClientRecvObject(false, 0);
                    oClientRecvObject.setMessage(getActivity().getString(R.string.microbbs_numbe_upper_limit));
                }
            }
            // Cleared in every outcome of the check, including a null reply, so the next tap can
            // try again.
            mIsStartCreateMicrobbs = false;
            return oClientRecvObject;
        } else if (taskData.getType() == LOADTYPE_ONLY_LOAD_MYMICROBBS) {
            loadUserMicrobbsData(loginUser, loadDataAsyncTask);
        } else if (taskData.getType() == OFFWIRESUB) {
            UserEventStatistics.stateBulusEvent(getActivity(), R.string.stat_tribe_close_notice);
            MicrobbsBo microbbsBo = (MicrobbsBo) taskData.getObjectData();
            oClientRecvObject = NewMicrobbsConnector.offWireSub(getActivity(), 6, microbbsBo.getId(), loginUser);
            return oClientRecvObject;
        } else if (taskData.getType() == ONWIRESUB) {
            UserEventStatistics.stateBulusEvent(getActivity(), R.string.stat_tribe_open_notice);
            MicrobbsBo microbbsBo = (MicrobbsBo) taskData.getObjectData();
            oClientRecvObject = NewMicrobbsConnector.onWireSub(getActivity(), 6, microbbsBo.getId(), loginUser);
            return oClientRecvObject;
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object requestData, Object processResult) {
        TaskData taskData = (TaskData) requestData;

        if (processResult instanceof ClientRecvObject) {
            ClientRecvObject oClientRecvObject = (ClientRecvObject) processResult;
            pullToRefreshListViewsOnRefreshSuccess();
            if (oClientRecvObject != null && oClientRecvObject.isSuccess()) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                if (taskData.getType() == 115) {
                    MicrobbsBo microbbsBo = (MicrobbsBo) taskData.getObjectData();
                    // The switch is changed on the task's MicrobbsBo in place;
                    // notifyDataSetChanged then redraws rows from the adapter's data.
                    microbbsBo.setUpdateCountSwitch(1);
                    updateDatabase(user);

                    if (mMyMicrobbsAdapter != null)
                        mMyMicrobbsAdapter.notifyDataSetChanged();

                    ContextUtils.showToast(getActivity(), R.string.str_open_microbbs_mark_alert_success);
                } else if (taskData.getType() == 114) {
                    MicrobbsBo microbbsBo = (MicrobbsBo) taskData.getObjectData();
                    microbbsBo.setUpdateCountSwitch(0);
                    updateDatabase(user);

                    if (mMyMicrobbsAdapter != null)
                        mMyMicrobbsAdapter.notifyDataSetChanged();

                    CategoryIdForDelete categoryIdForDelete = new CategoryIdForDelete();
                    categoryIdForDelete.setCategoryId(String.valueOf(microbbsBo.getId()));
                    categoryIdForDelete.setToDelete(true);
                    // The delete request is posted on the event bus so other subscribers can drop
                    // this forum, and the local notice record keyed by forum id and login id is
                    // removed.
                    de.greenrobot.event.EventBus.getDefault().post(categoryIdForDelete);
                    NewMicobbsDBDataManager.delete(getActivity(), categoryIdForDelete.getCategoryId(), user.getLoginId());

                    ContextUtils.showToast(getActivity(), R.string.str_close_mark_alert_success);
                }

                return;
            } else if (oClientRecvObject != null && !oClientRecvObject.isSuccess() && !StringUtils.isEmpty(oClientRecvObject.getMessage())) {
                if (taskData.getType() == LOADTYPE_JUDGE) {
                    ContextUtils.showToast(getActivity(), R.string.microbbs_numbe_upper_limit);
                } else if (taskData.getType() == 115) {
                    ContextUtils.showToast(getActivity(), R.string.str_open_msg_notice_fail);
                } else if (taskData.getType() == 114) {
                    ContextUtils.showToast(getActivity(), R.string.str_close_msg_notice_fail);
                } else {
                    ClientMessageUtils.showErrorMessage(getActivity(), oClientRecvObject);
                }
                return;
            } else if (oClientRecvObject != null) {
                ClientMessageUtils.showErrorMessage(getActivity(), oClientRecvObject);
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object requestData) {
        // A cancelled task still closes the pull-to-refresh state.
        pullToRefreshListViewsOnRefreshSuccess();
    }

    @Override
    public void onUpbarButtonClick(View clickView, int buttonIndex, String buttonText) {
        // Index 1 starts the create flow and index 0 closes the host activity; other indexes do
        // nothing.
        if (buttonIndex == 1) {
            createMicrobbs();
        } else if (buttonIndex == 0) {
            getActivity().finish();
        }
    }

    @Override
    public void OnMyMicrobbsBoChanged() {
        // Only a flag is set here; the reload happens in onResume, when the fragment is in front
        // again.
        mMicrobbsChanged = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ArrayList casts succeed because both list fields are final ArrayLists created at
        // declaration.
        outState.putSerializable("instance_data", mAllMicrobbsList);
        List<Entity> entity = mMicrobbsTypeList;
        outState.putSerializable("instance_data2", (ArrayList<Entity>) entity);
        entity = mRecMicrobbsList;
        outState.putSerializable("instance_rec_data", (ArrayList<Entity>) entity);
        // Empty-view state is saved so restoreInstanceState can put it back.
        outState.putInt("instance_state1", mEmptyVisibilty);
        outState.putBoolean("instance_state2", mEmptyError);
    }

    @Override
    protected void initialize() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configuration and the URL handler are created before the login check, so they exist even
        // for a logged-out user.
        mConfiguration = ApplicationController.getConfiguration(getActivity());
        mRalvonexUrlHandler = new RalvonexUrlHandler(getActivity(), mConfiguration);
        if (!LoginUserManager.isLogined(mConfiguration)) {
            return;
        }
        // With saved state the data comes from the bundle in initContentView, so no load is
        // started here.
        if (savedInstanceState == null) {
            loadData(true, false);
        }
    }

    /**
     * Starts a type-0 task; isShowLoading only decides whether the task gets a loading message or
     * null. Every caller here passes false.
     */
    private void loadData(boolean isRefresh, boolean isShowLoading) {
        TaskData taskData = new TaskData(0, null, isRefresh);
        LoadDataAsyncTaskEx loadDataAsyncTask;
        if (isShowLoading) {
            loadDataAsyncTask = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData, getString(R.string.loading));
        } else {
            loadDataAsyncTask = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData, null);
        }

        loadDataAsyncTask.execute();
    }

    /**
     * The create button stays hidden until setEmptyViewVisibility picks a state.
     */
    private void setEmptyView(PullToRefreshListView listView) {
        mEmptyView = View.inflate(getActivity(), R.layout.microbbs_empty_view, null);
        listView.setEmptyView(mEmptyView);
        Button createMicrobbsButton = mEmptyView.findViewById(R.id.create_btn);
        createMicrobbsButton.setVisibility(View.GONE);
    }

    /**
     * Has three outcomes: hidden, where all children are gone; error, where only the image shows;
     * and empty, where the image, the tip and the create button show. It changes only the
     * children; the list decides when the empty view itself is displayed. The arguments are stored
     * so the state survives in saved state.
     */
    private void setEmptyViewVisibility(int visibility, boolean error) {
        mEmptyVisibilty = visibility;
        mEmptyError = error;
        ImageView imageView = mEmptyView.findViewById(R.id.image);
        TextView textView = mEmptyView.findViewById(R.id.emptytip);
        Button createMicrobbsButton = mEmptyView.findViewById(R.id.create_btn);
        createMicrobbsButton.setOnClickListener(this);
        if (visibility == View.VISIBLE) {
            if (error) {
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                createMicrobbsButton.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.you_microbbs_laiba_empty);
                createMicrobbsButton.setVisibility(View.VISIBLE);
            }
        } else {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            createMicrobbsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Feeds the saved user lists to the adapter and the saved recommendations to the gallery,
     * relying on the entries written by onSaveInstanceState.
     */
    private boolean restoreInstanceState(Bundle savedInstanceState) {
        UserAllMicrobbsList allMicrobbsList = (UserAllMicrobbsList) savedInstanceState.getSerializable("instance_data");
        List<Entity> recMicrobbsData = (List<Entity>) savedInstanceState.getSerializable("instance_rec_data");
        updateMyMicrobbsEntities(allMicrobbsList.getManageMicroBBSlist(), allMicrobbsList.getJoinedMicroBBSList());
        updateRecMicrobbsView(recMicrobbsData);
        mEmptyVisibilty = savedInstanceState.getInt("instance_state1");
        mEmptyError = savedInstanceState.getBoolean("instance_state2");
        return false;
    }

    /**
     * 夜间模式切换.
     */
    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        mUpbarView.setRightButtonImage(StyleUtils.getTopDrawableOnMode(getActivity(), R.drawable.ic_microbbs_more));

        mMicrobbsSortListView.setNightModeChanged();
        if (mMyMicrobbsAdapter != null) {
            mMyMicrobbsAdapter.notifyDataSetChanged();
        }
        Activity activity = getActivity();
        dividersNightMode(activity, mRecMicrobbsheadView);
        tableNightMode(activity, mHeaderTable);
        mRecMicrobbsheadView.setBackgroundResource(StyleUtils.getColorOrDrawable(activity, R.color.upbarview_night_bg, R.color.transparent));
        mDiver.setBackgroundResource(StyleUtils.getSectionLine(getActivity()));
    }

    //设置监听回调接口，可以对页面上的控件进行操作
    private final MarkAlertListener mMarkAlertListener = new MarkAlertListener() {
        @Override
        public void onAlertMarkSwitch(Entity entity) {
            // A switch value of 1 means notices are on, so the tap turns them off; any other value
            // turns them on.
            if (1 == ((MicrobbsBo) entity).getUpdateCountSwitch()) {
                offWireSub(entity);
            } else {
                onWireSub(entity);
            }
        }
    };

    /**
     * Runs as a type-114 task with a progress message; the entity travels in TaskData to
     * onGetAsyncLoadData.
     */
    private void offWireSub(final Entity entity) {
        TaskData taskData = new TaskData(OFFWIRESUB, entity);
        LoadDataAsyncTaskEx oAsyncTask = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData, getString(R.string.str_cancel_notice));
        oAsyncTask.execute();
    }

    /**
     * Runs as a type-115 task, the counterpart of offWireSub.
     */
    private void onWireSub(final Entity entity) {
        TaskData taskData = new TaskData(ONWIRESUB, entity);
        LoadDataAsyncTaskEx oAsyncTask = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData, getString(R.string.str_open_notice));
        oAsyncTask.execute();

    }

    private void tableNightMode(Activity activity, View view) {

        // Each tile gets the night or day list-item background.
        for (int i = 0; i < mTabeleItemResId.length; i++) {
            view.findViewById(mTabeleItemResId[i]).setBackgroundResource(StyleUtils.getColorOrDrawable(activity, R.drawable.listitem_bg_night, R.drawable.listitem_bg));
        }
    }

    /**
     * Fills each tile from the name, description and colour arrays at the same index and attaches
     * a click handler. Tile 2 opens a fixed forum directly; the other tiles open a forum list by
     * tag, and tile 3 uses the type-list screen instead of the plain list.
     */
    public void initRecTableItem(View view) {

        int[] name_list = new int[]{
                R.string.microbbs_rec_table_item_gegu,
                R.string.microbbs_rec_table_item_zhongda,
                R.string.microbbs_rec_table_item_guangchang,
                R.string.microbbs_rec_table_item_quanbu};
        int[] desc_list = new int[]{
                R.string.microbbs_rec_table_item_gegu_desc,
                R.string.microbbs_rec_table_item_zhongda_desc,
                R.string.microbbs_rec_table_item_guangchang_desc,
                R.string.microbbs_rec_table_item_quanbu_desc};
        int[] mColor = new int[]{
                R.color.microbbs_header_table_text_color1,
                R.color.microbbs_header_table_text_color2,
                R.color.microbbs_header_table_text_color3,
                R.color.microbbs_header_table_text_color4
        };
        final Activity activity = getActivity();
        for (int i = 0; i < mTabeleItemResId.length; i++) {

            View tableItem = view.findViewById(mTabeleItemResId[i]);
            final TextView textView = tableItem.findViewById(R.id.name);
            int color1 = activity.getResources().getColor(mColor[i]);
            textView.setTextColor(color1);
            TextView descView = tableItem.findViewById(R.id.desc);


            textView.setText(name_list[i]);
            descView.setText(desc_list[i]);

            tableItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = ((TextView) v.findViewById(R.id.name)).getText().toString();
                    // This local i is the clicked view's id and shadows the loop index, so the
                    // branches compare it with tile ids, not positions.
                    int i = v.getId();
                    if (i == R.id.table_item2) {
                        MicrobbsBo mircobbsBo = new MicrobbsBo();
                        mircobbsBo.setId("163497");
                        mircobbsBo.setName(name);
                        ActivityBuilder.showMicroBBSActivity(getActivity(), mircobbsBo, null);
                    } else {
                        MicrobbsTag microbbsTag = new MicrobbsTag();
                        // Tile 0 gets one fixed tag id, while tiles 1 and 3 share the other.
                        microbbsTag.setId(i == R.id.table_item0 ? "13195" : "10189");
                        microbbsTag.setName(name);

                        Intent intent = new Intent(getActivity(), i == R.id.table_item3 ? MicroBBSTypeListActivity.class : MicroBBSListActivity.class);
                        intent.putExtra("constant_data", microbbsTag);
                        startActivity(intent);
                        UserEventStatistics.stateBulusEvent(getActivity(), getString(R.string.stat_microbbs_banner, microbbsTag.getName()));
                    }
                }
            });
        }
    }

    /**
     * 更新数据库
     */
    private void updateDatabase(final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MicrobbsDBDataManager.updateManageMicrobbs(getActivity(), mAllMicrobbsList.getManageMicroBBSlist(), user.getLoginId());
                MicrobbsDBDataManager.updateJoinedMicrobbs(getActivity(), mAllMicrobbsList.getJoinedMicroBBSList(), user.getLoginId());
            }
        }).start();
    }

    /* 判断child点击 */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returns true so the list treats the click as handled.
        itemClick(mMyMicrobbsAdapter.getChild(groupPosition, childPosition));
        return true;
    }

    /**
     * Adapts a MicrobbsRecPic to the gallery's item type: the title comes from the picture, and
     * the URL is the picture address.
     */
    private class AdMicrobbsGalleryItem extends AdGalleryItem {
        MicrobbsRecPic mMicrobbsRecPic;

        public AdMicrobbsGalleryItem(MicrobbsRecPic aMicrobbsRecPic) {
            this.mMicrobbsRecPic = aMicrobbsRecPic;
        }

        public MicrobbsRecPic getMicrobbsRecPic() {
            return mMicrobbsRecPic;
        }

        @Override
        public String getTitle() {
            return mMicrobbsRecPic.getTitle();
        }

        @Override
        public String getUrl() {
            return mMicrobbsRecPic.getPic();
        }

        /**
         * Ignored, so the gallery always loads the address from the wrapped picture.
         */
        @Override
        public void setUrl(String url) {
        }
    }

    @Override
    public void onLoginStatusChanged() {
        // Logging in reloads everything; logging out leaves the current screen as it is.
        if (LoginUserManager.isLogined(mConfiguration)) {
            loadData(true, false);
        }

    }

}
