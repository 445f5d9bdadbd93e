/*
 * Shows a pull-to-refresh list of hot Q&A entries, with a rotating picture header and empty or
 * offline states. LoadData first checks a per-user cache, or the guest cache, for data younger
 * than one hour. Fresh cache data is shown through a TYPE_INITDATA task, and a TYPE_GETUPDATE
 * network task always follows. Both kinds of task run through LoadDataAsyncTaskEx:
 * onGetAsyncLoadData runs in the background and publishes results, and
 * onAsyncLoadUpdateDataProcess applies them to mList, the list handed to the adapter. Pull-up runs
 * the inner PageLoadAsyncTask, which appends results instead of replacing them. Network results
 * that replace the list are written back to the cache.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.AnswerInfoList;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.RecommendQA;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.facade.CheckEntityListReadFlagHelper;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.QALoopScrollAdapter;
import cn.ralvonex.light.adapter.QATabRecyclerAdapter;
import cn.ralvonex.light.bo.IsLogintemBo;
import cn.ralvonex.light.bo.LoadMoreItemBo;
import cn.ralvonex.light.bo.RefreshItemBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshRecyclerView;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.widget.AdGalleryHelper;
import cn.ralvonex.light.widget.AutoScrollViewPagerHelper;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements three callback interfaces. Picture-header clicks arrive in onPrevViewClick, list-row
 * clicks in onItemClick, and the background and progress steps of LoadDataAsyncTaskEx in the
 * onGetAsyncLoad* methods. The context given to the constructor must be an Activity, because init
 * and onItemClick cast it.
 */
public class HotQATabView extends LinearLayout implements QALoopScrollAdapter.OnViewClickListener, AsyncLoadDataListenerEx, QATabRecyclerAdapter.OnRecyclerViewItemClickListener {
    private static final int NUMBER_ZERO = 0;
    private static final int NUMBER_ONE = 1;
    /**
     * Threshold for the back-to-top button. When scrolling stops with the last visible position at
     * 34 or more, the button shows; at 33 or below it hides.
     */
    private static final int BUTTON_TOP = 33;
    private static final int MESSAGE_DISMISS_UPDATENUM = 1001;
    private static final int MESSAGE_DISMISS_UPDATETIP = 1002;
    private static final String KEY_RECOMMEND_QA = "key_recommend_qa";
    private static final String TAG = HotQATabView.class.getSimpleName();
    private static final int QA_LOOP_CACHE_OUTDATED = 10;
    /**
     * Task types carried in TaskData. onGetAsyncLoadData and onAsyncLoadUpdateDataProcess switch
     * on them, so any new type needs a case in both.
     */
    private static final int TYPE_GETUPDATE = 1;
    /**
     * Page size sent with every hot-list request, both updates and pull-up loads.
     */
    private static final int PAGESIZE_FIRST = 10;//第一页10条数据
    /**
     * Request code passed when the login screen is opened from a login row.
     */
    private final int REQUESTCODE_QA = 5;
    private static final int TYPE_INITDATA = 3;
    private static final int PREFERVIEW_MORE_DATA = 50;
    private QATabRecyclerAdapter mAdapter;
    private TextView tvUpdateNum;
    /**
     * Backing list for the adapter. The code changes it in place and then calls
     * notifyDataSetChanged, so it must never be reassigned, or the adapter would keep showing the
     * old list.
     */
    private List<Entity> mList = new ArrayList<>();
    /**
     * Holds the latest non-empty picture list from getRecommendPic. onPrevViewClick indexes it by
     * pager position and casts each element to RecommendQA.
     */
    private List<Entity> mPicList = new ArrayList<>();
    private List<Entity> mRecommendPicList = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private ImageView top;
    private AdGalleryHelper mAdGalleryHelper;
    private AutoScrollViewPagerHelper mLivePrevHelper;
    private RelativeLayout mPreviewRoomsLayout;

    private Context mContext;
    private ConfigurationEx mConfiguration;

    /**
     * Set only by onLoginStatusChanged and never cleared here. Once it is true, loadDataFromCache
     * no longer reloads an empty list.
     */
    private boolean mIsLoad;

    private View footerView;

    private TextView footerViewBtn;

    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;

    /**
     * Built with the Looper of the thread that constructs the view. This lets the Timer in
     * showUpdateNum post its dismiss message here, so the view is hidden on that thread and not on
     * the timer thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_DISMISS_UPDATENUM) {
                tvUpdateNum.setVisibility(View.GONE);
            }
        }

    };

    /**
     * One shared marker row. It is appended after each batch of new items, and the same instance
     * is passed to removeRefreshButton before the next update. Because it is always the same
     * object, equality checks and duplicate removal treat it as a single row.
     */
    public RefreshItemBo itemBo = new RefreshItemBo();

    /**
     * True until the first non-empty update arrives. That first batch replaces the list; later
     * batches are put in front of the existing entries.
     */
    private boolean toFirstPage;
    /**
     * Logged-in users get this key with their user id appended, and guests share the guest key.
     * Each account therefore caches its own list, and every cache read and write must choose the
     * key the same way.
     */
    private static final String FORUM_HOT_QA_KEY = TAG + "_HOT_QA";
    private static final String FORUM_HOT_QA_GUEST_KEY = TAG + "_guest_HOT_QA";

    private ImageView tipImage;
    private TextView tipText;
    private TextView tipSecText;
    private TextView tipGuideBtn;
    private View emptyView;
    private View tipNetWorkView;
    private TextView tipErrorNetWorkView;
    private Button mRefreshButton;

    private Disposable mDisposable;

    /**
     * 检查列表条目的已读状态
     */
    private CheckEntityListReadFlagHelper checkEntityListReadFlagHelper;
    private final CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener listReadedListener = new CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener() {

        @Override
        public void onEntityListReadFlagChecked() {
        }

    };

    public HotQATabView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Resets the list and then chooses a source. A cache entry that is missing, has null data, or
     * is more than an hour old leads to a network refresh, or to the no-network view when offline.
     * Otherwise a TYPE_INITDATA task shows the cached data; its progress handler then calls
     * refresh as well.
     */
    private void LoadData() {
        // The list is emptied before the data source is known, so the screen goes blank until the
        // cache or the network fills it again.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        footerViewBtn.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // 先从缓存取数据填充
        EntityCacheject entityCache = null;
        if (LoginUserManager.isLogined(mConfiguration)) {
            entityCache = CacheDataManager.getDataFromCache(mContext, FORUM_HOT_QA_KEY + LoginUserManager.getLoginedUserId(mConfiguration));
        } else {
            entityCache = CacheDataManager.getDataFromCache(mContext, FORUM_HOT_QA_GUEST_KEY);
        }

        if (entityCache == null || entityCache.getCacheData() == null || DateUtils.checkExpireByHour(entityCache.getLastUpdateDate(), 1)) {  // 1小时过期
            if (!ContextUtils.checkNetworkConnection(mContext)) {
                showNoNetWorkEmptyView();
            } else {
                refresh();  // 缓存数据为空或者过期了，从服务器加载最新数据
            }
        } else {
            TaskData data = new TaskData(TYPE_INITDATA);
            new LoadDataAsyncTaskEx(mContext, mConfiguration, this, data, null).execute();
        }
    }

    /**
     * Inflates the root layout into this view and wires up the adapter, recycler view, pull labels
     * and empty-state widgets. addListener is called last because it needs top, mRefreshButton and
     * the pull-to-refresh view to be assigned already.
     */
    private void init(Context context) {
        mContext = context;
        mConfiguration = ApplicationController.getConfiguration(mContext);
        View view = LayoutInflater.from(mContext).inflate(cn.ralvonex.light.R.layout.view_hotqatabview_root, this);
        toFirstPage = true;
        mPullToRefreshRecyclerView = (PullToRefreshRecyclerView) view.findViewById(cn.ralvonex.light.R.id.qa_listview);
        mAdapter = new QATabRecyclerAdapter(context, mList, mConfiguration);
        // Casting to Activity throws ClassCastException if the view was created with a plain
        // Context.
        checkEntityListReadFlagHelper = new CheckEntityListReadFlagHelper((Activity) mContext, listReadedListener);
        emptyView = findViewById(cn.ralvonex.light.R.id.empty);
        emptyView.setVisibility(View.GONE);
        // Inflated with no parent. Only its button's visibility is changed here, to the
        // no-more-data text.
        footerView = LayoutInflater.from(mContext).inflate(cn.ralvonex.light.R.layout.prefer_list_footer_view, null);
        footerViewBtn = (TextView) footerView.findViewById(cn.ralvonex.light.R.id.btn_footerview);
        footerViewBtn.setText(mContext.getResources().getString(cn.ralvonex.light.R.string.hot_qa_nomore_tip));
        footerViewBtn.setVisibility(View.GONE);
        // The adapter built here is the one given to the recycler view, and it is the one
        // onAsyncLoadUpdateDataProcess and updateHotList work with.
        mAdapter = new QATabRecyclerAdapter(context, mList, mConfiguration);
        mAdapter.setmOnRecyclerViewItemClickListener(this);
        mRecyclerView = mPullToRefreshRecyclerView.getRefreshableView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(mAdapter);
        top = (ImageView) findViewById(cn.ralvonex.light.R.id.btn_top);
        top.setVisibility(View.GONE);
        mPullToRefreshRecyclerView.setRefreshingLabel(mContext.getString(cn.ralvonex.light.R.string.Hot_QA_pull_to_refresh_RefreshingLabel_label));
        mPullToRefreshRecyclerView.setPullLabel(mContext.getString(cn.ralvonex.light.R.string.Hot_QA_pull_to_refresh_PullLabel_label));
        mPullToRefreshRecyclerView.setReleaseLabel(mContext.getString(cn.ralvonex.light.R.string.Hot_QA_pull_to_refresh_ReleaseLabel_label));
        // The plain setters above give default labels. This call and the next override the labels
        // for pulling from the end, so pull-up shows the page-loading text.
        mPullToRefreshRecyclerView.setRefreshingLabel(mContext.getString(cn.ralvonex.light.R.string.pageloading), PullToRefreshBase.Mode.PULL_FROM_END);
        mPullToRefreshRecyclerView.setPullLabel(mContext.getString(cn.ralvonex.light.R.string.Hot_QA_pull_up_refresh_PullLabel_label), PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        tvUpdateNum = (TextView) findViewById(cn.ralvonex.light.R.id.tv_updatenum);
        tvUpdateNum.setVisibility(View.GONE);
        //空页面
        tipImage = (ImageView) findViewById(cn.ralvonex.light.R.id.image);
        tipImage.setImageResource(cn.ralvonex.light.R.drawable.empty_img);
        tipText = (TextView) findViewById(cn.ralvonex.light.R.id.tip);
        tipSecText = (TextView) findViewById(cn.ralvonex.light.R.id.secondTip);
        tipSecText.setTextColor(StyleUtils.getSecondaryColorRes(mContext));
        tipGuideBtn = (TextView) findViewById(cn.ralvonex.light.R.id.btn_guide);
        tipNetWorkView = findViewById(cn.ralvonex.light.R.id.no_network_empty);
        tipErrorNetWorkView = (TextView) findViewById(cn.ralvonex.light.R.id.emptytip);
        mRefreshButton = (Button) findViewById(cn.ralvonex.light.R.id.refresh_btn);
        addListener();
    }

    private void addListener() {
        top.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                RecyclerView listView = mPullToRefreshRecyclerView.getRefreshableView();
                listView.scrollToPosition(0);
                top.setVisibility(View.GONE);
            }
        });
        mRefreshButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                refresh();
            }
        });
        mPullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // refresh returns false only when offline. In that case no task will call
                // onRefreshComplete, so the spinner is stopped here straight away.
                boolean isRefresh = refresh();
                if (isRefresh) {
                    mPullToRefreshRecyclerView.setTag(true);
                } else {
                    // 没有刷新，隐藏刷新提示
                    mPullToRefreshRecyclerView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The task posts its results through publishProcessData into onProgressUpdate,
                // which appends them. onPostExecute ends the footer spinner.
                PageLoadAsyncTask probe = new PageLoadAsyncTask(NUMBER_ONE);
                probe.execute();
            }
        });
        mPullToRefreshRecyclerView.setOnscrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Visibility is checked only when scrolling stops, so the button does not flicker
                // during a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = mPullToRefreshRecyclerView.getLastVisiblePosition();
                    if (position > BUTTON_TOP) {
                        top.setVisibility(View.VISIBLE);
                    } else {
                        top.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Showing the footer spinner when the bottom comes into view lets the next page
                // load without the user pulling.
                if (mPullToRefreshRecyclerView.isBottomViewVisible()) {
                    mPullToRefreshRecyclerView.showFooterRefreshing();
                }
            }
        });

    }

    /**
     * Returns true as soon as a TYPE_GETUPDATE task has started, not when it succeeds. Results
     * come later through onAsyncLoadUpdateDataProcess.
     */
    public boolean refresh() {
        if (!ContextUtils.checkNetworkConnection(mContext)) {
            ContextUtils.showToast(mContext, cn.ralvonex.light.R.string.noconnectionremind);
            return false;
        } else {
            top.setVisibility(View.GONE);
            int type = TYPE_GETUPDATE;
            TaskData data = new TaskData(type, null, false);
            LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(mContext, mConfiguration, this, data, null);
            asyncTask.execute();
            return true;
        }
    }

    // 获取推荐广告图片列表
    private void getRecommendPic(final String cacheKey) {
        // The cache and network work runs on the IO scheduler, and the result is delivered on the
        // main thread. The subscription is kept in mDisposable so that onDestroy can cancel it.
        mDisposable = Observable.create(new ObservableOnSubscribe<List<Entity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Entity>> emitter) throws Exception {
                EntityCacheject entityCache = null;
                // 首先从缓存中获取
                entityCache = CacheDataManager.getDataFromCache(mContext, cacheKey);
                List<Entity> listEntity = null;
                // With no cache entry, the pictures come from the network and are cached on
                // success. When offline, or when the request fails, nothing is emitted and the
                // header stays as it was.
                if (entityCache == null || entityCache.getCacheData() == null) {
                    if (!ContextUtils.checkNetworkConnection(mContext)) {
                        return;
                    }
                    // 缓存中没有改缓存key，直接从网络获取
                    ClientRecvObject recvObject = ForumConnector.getRecommendQAPic(mContext);
                    if (recvObject != null && recvObject.isSuccess()) {
                        listEntity = (ArrayList<Entity>) recvObject.getClientData();
                        // 设置数据到缓存
                        CacheDataManager.setDataToCache(mContext, cacheKey, (Serializable) listEntity);
                    }
                    if (listEntity != null) {
                        emitter.onNext(listEntity);
                        emitter.onComplete();
                    }
                } else {
                    // 判断缓存过期
                    if (DateUtils.checkExpire(entityCache.getLastUpdateDate(), QA_LOOP_CACHE_OUTDATED)) {
                        // 缓存过期
                        if (!ContextUtils.checkNetworkConnection(mContext)) {
                            // 没有网络
                            listEntity = null;
                        } else {
                            ClientRecvObject recvObject = ForumConnector.getRecommendQAPic(mContext);
                            if (recvObject != null && recvObject.isSuccess()) {
                                listEntity = (ArrayList<Entity>) recvObject.getClientData();
                                // 设置数据到缓存
                                CacheDataManager.setDataToCache(mContext, cacheKey, (Serializable) listEntity);
                            }
                        }
                    } else {
                        listEntity = (List<Entity>) entityCache.getCacheData();
                    }
                    if (listEntity != null) {
                        emitter.onNext(listEntity);
                        emitter.onComplete();
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Entity>>() {
                    @Override
                    public void accept(List<Entity> listEntity) throws Exception {
                        // An empty list is ignored, so the previous pictures and header stay. A
                        // non-empty list replaces mPicList and rebuilds the header.
                        if (listEntity.size() != 0) {
                            mPicList = listEntity;
                            // 初始化轮播图片的参数
                            initPreviewQAParams(listEntity);
                        }
                    }
                });

    }

    /**
     * 显示新增的条数，两秒后消失
     */
    private void showUpdateNum(int count) {
        // The number shown is one less than count. For example, count 6 shows the update text
        // formatted with 5, while count 1 shows the no-update text. With count 0 or less the text
        // is left unchanged, but the view is still made visible.
        if (count == NUMBER_ONE) {
            tvUpdateNum.setText(mContext.getResources().getString(cn.ralvonex.light.R.string.like_noupdate));
        } else if (count > NUMBER_ONE) {
            tvUpdateNum.setText(String.format(mContext.getResources().getString(cn.ralvonex.light.R.string.hot_qa_update_num), count - NUMBER_ONE));
        }
        tvUpdateNum.setVisibility(View.VISIBLE);
        // Each call starts a new Timer. After 2000 ms it sends MESSAGE_DISMISS_UPDATENUM to
        // uiHandler, which hides the view.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.setTarget(uiHandler);
                msg.what = MESSAGE_DISMISS_UPDATENUM;
                msg.sendToTarget();
            }
        }, 2000);
    }

    /**
     * With clear set, mList is replaced by listEntity; without it, listEntity is appended.
     * Duplicates are then dropped, keeping the first occurrence. The count parameter is not read
     * here.
     */
    private void updateHotList(boolean clear, boolean isFromCache, List<Entity> listEntity, int count) {
        if (listEntity == null) return;
        if (clear) mList.clear();
        mList.addAll(listEntity);
        // Relies on the equals and hashCode of each entity. An item that is already in the list
        // and also arrives in the new data is kept only at its first position.
        removeDuplicateWithOrder(mList);// 去重复
        if (clear) {
            // 非缓存来的数据写入缓存
            if (!isFromCache) {
                List<Entity> cacheList = filterCacheData(mList);
                if (LoginUserManager.isLogined(mConfiguration))
                    CacheDataManager.setDataToCache(mContext, FORUM_HOT_QA_KEY + LoginUserManager.getLoginedUserId(mConfiguration), (Serializable) cacheList);
                else
                    CacheDataManager.setDataToCache(mContext, FORUM_HOT_QA_GUEST_KEY, (Serializable) cacheList);
            }
            if (mList.size() > 0) {
                if (Build.VERSION.SDK_INT >= 8) {
                    mPullToRefreshRecyclerView.getRefreshableView().smoothScrollToPosition(0);
                }
            }
        }
        // After the list is refreshed, the adapter re-adds its preview and answer row, and the
        // login row for guests. onAsyncLoadUpdateDataProcess removes these rows before each
        // update, so they are not added twice.
        if (mList.size() > 0) {
            mAdapter.insertPreviewAnswerIcon();
            if (!LoginUserManager.isLogined(mConfiguration)) {
                mAdapter.insertTopIsLoginButton();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Jumps to the top and shows the header spinner. This is presumably the same pull-down path
     * that leads to refresh.
     */
    public void clickToRefresh() {
        RecyclerView listView = mPullToRefreshRecyclerView.getRefreshableView();
        listView.scrollToPosition(0);
        mPullToRefreshRecyclerView.showHeaderRefreshing();
    }

    /**
     * Runs on the main thread with the values published from onGetAsyncLoadData. TYPE_GETUPDATE
     * sends only the list in values[0]. TYPE_INITDATA sends the list and a from-cache flag in
     * values[1].
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onAsyncLoadUpdateDataProcess(Object data, Object... values) {
        TaskData taskData = (TaskData) data;
        int type = taskData.getType();
        int count = NUMBER_ZERO;
        switch (type) {
            case TYPE_GETUPDATE:
                List<Entity> dataList = (List<Entity>) values[0];
                count = 0;
                // A null list means the device was offline or the request failed. Fresh cached
                // data keeps the list visible; otherwise the network-error view and a toast are
                // shown.
                if (dataList == null) {
                    EntityCacheject entityCache = null;
                    if (LoginUserManager.isLogined(mConfiguration))
                        entityCache = CacheDataManager.getDataFromCache(mContext, FORUM_HOT_QA_KEY + LoginUserManager.getLoginedUserId(mConfiguration));
                    else
                        entityCache = CacheDataManager.getDataFromCache(mContext, FORUM_HOT_QA_GUEST_KEY);

                    if (entityCache != null && entityCache.getCacheData() != null && !DateUtils.checkExpireByHour(entityCache.getLastUpdateDate(), 1)) {
                        mPullToRefreshRecyclerView.setVisibility(View.VISIBLE);
                        if ((ArrayList<Entity>) entityCache.getCacheData() == null) {
                            mPullToRefreshRecyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        // 缓存不可用，显示网络错误
                        showErrorNetWorkEmptyView();
                        ContextUtils.showToast(mContext, R.string.noconnectionremind);
                    }
                } else {
                    mPullToRefreshRecyclerView.setVisibility(View.VISIBLE);
                    count = dataList.size();
                    // The adapter's extra rows are removed first so that updateHotList can insert
                    // them again in the right place.
                    mAdapter.removeIsLoginButton();
                    mAdapter.removePreviewAndAnswer();
                    mAdapter.removeRefreshButton(itemBo);
                    if (count > NUMBER_ZERO) {
                        // After the first page, the new items plus the itemBo marker are put in
                        // front of mList. A copy of the result is then passed to updateHotList
                        // with clear set. For example, with mList [A,B,C] and new data [D,A], the
                        // list becomes [D,A,itemBo,A,B,C], and removing duplicates leaves
                        // [D,A,itemBo,B,C].
                        if (!toFirstPage) {
                            dataList.add(dataList.size(), itemBo);
                            mList.addAll(NUMBER_ZERO, dataList);
                            List<Entity> listEntity = new ArrayList<Entity>();
                            listEntity.addAll(mList);
                            updateHotList(true, false, listEntity, dataList.size());
                        } else {
                            toFirstPage = false;
                            updateHotList(true, false, dataList, dataList.size());
                        }
                        // Only logged-in users see the count. getForumNoteSize leaves out sticky
                        // notes, activity notes and the marker row.
                        if (LoginUserManager.isLogined(mConfiguration)) showUpdateNum(getForumNoteSize(dataList));
                    } else {
                        showUpdateNum(NUMBER_ZERO);
                        // An empty response passed with clear set empties mList, so the
                        // content-empty view follows.
                        updateHotList(true, false, dataList, NUMBER_ONE);
                        if (mList.size() <= NUMBER_ZERO) {//没有数据显示内容为空
                            showContentEmptyView();
                        }
                    }
                    // 底部：没有更多数据了
                    footerViewBtn.setVisibility(View.GONE);
                }
                break;
            case TYPE_INITDATA: // 初始化数据
                // This type is published only when fresh cache data exists, so values[1] is true
                // here. refresh runs afterwards so that cached data is always followed by a
                // network update.
                boolean isFromCache = (Boolean) values[1];
                dataList = (List<Entity>) values[0];
                if (dataList != null) {
                    if (dataList.size() > NUMBER_ZERO) {
                        mPullToRefreshRecyclerView.setVisibility(View.VISIBLE);
                        updateHotList(true, isFromCache, dataList, NUMBER_ONE);
                    }
                    refresh();
                } else {
                    mPullToRefreshRecyclerView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 过滤列表，只保留非活动的帖子实体
     */
    private List<Entity> filterCacheData(List<Entity> listEntity) {
        List<Entity> cacheList = new ArrayList<Entity>();
        for (Entity entity: listEntity) {
            if (entity instanceof ForumNote && !((ForumNote) entity).isActivity()) cacheList.add(entity);
        }
        return cacheList;
    }

    /**
     * Cancels the picture subscription. This must be called from the host's teardown; otherwise
     * the IO work can still deliver to a view that is gone.
     */
    public void onDestroy() {
        if (mDisposable != null)
            mDisposable.dispose();
    }

    // 新增帖子数目
    private int getForumNoteSize(List<Entity> listEntity) {
        int size = NUMBER_ZERO;
        for (Entity entity: listEntity) {
            if (entity instanceof ForumNote) {
                ForumNote entityTmp = (ForumNote) entity;
                if (!entityTmp.isStickFlag() && !entityTmp.isActivity()) {// 过滤掉置顶帖
                    size++;
                }
            }
        }
        return size;
    }

    /**
     * Runs on the task's background thread. It never returns a value; results reach the UI only
     * through publishProcessData.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object data) {
        TaskData taskData = (TaskData) data;
        int type = taskData.getType();
        ArrayList<Entity> listEntity = null;
        EntityCacheject entityCache = null;
        switch (type) {
            case TYPE_INITDATA:
                // 先从缓存中读取
                if (LoginUserManager.isLogined(mConfiguration))
                    entityCache = CacheDataManager.getDataFromCache(mContext, FORUM_HOT_QA_KEY + LoginUserManager.getLoginedUserId(mConfiguration));
                else
                    entityCache = CacheDataManager.getDataFromCache(mContext, FORUM_HOT_QA_GUEST_KEY);

                // The first branch is left empty, so nothing is published for a missing or expired
                // cache. This uses the same one-hour rule as LoadData.
                if (entityCache == null || entityCache.getCacheData() == null || DateUtils.checkExpireByHour(entityCache.getLastUpdateDate(), 1)) {  // 1小时过期
                } else {
                    listEntity = (ArrayList<Entity>) entityCache.getCacheData();
                    asyncTask.publishProcessData(listEntity, true);  // 设置是否来自缓存
                }
                break;
            case TYPE_GETUPDATE:
                // 获取更新
                if (!ContextUtils.checkNetworkConnection(mContext)) {
                    ContextUtils.showToast(mContext, cn.ralvonex.light.R.string.noconnectionremind);
                    return null;
                } else {
                    User user = LoginUserManager.getLoginUser(mConfiguration);
                    // A logged-out user is sent as login id 0 and a null user name.
                    ClientRecvObject recvObject = ForumConnector.getHotWendaList(mContext, 29191, user == null ? 0: user.getLoginId(), user == null ? null: user.getUserName(), PAGESIZE_FIRST, 0, user);
                    if (recvObject != null && recvObject.isSuccess()) {
                        AnswerInfoList answerInfoList = (AnswerInfoList) recvObject.getClientData();
                        listEntity = (ArrayList<Entity>) answerInfoList.getList();
                    }
                    // Even a null list is published on purpose, because the progress handler uses
                    // null to switch to the cache or error fallback.
                    asyncTask.publishProcessData(listEntity);
                    if (listEntity != null) {
                        checkEntityListReadFlagHelper.checkEntityList(listEntity);
                    }
                }
                break;
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
        // Both endings stop the pull-to-refresh spinner, so it does not keep spinning after a
        // cancelled or finished task.
        mPullToRefreshRecyclerView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
        mPullToRefreshRecyclerView.OnRefreshSuccess();
    }

    private ImageView updateTip;

    /**
     * The position is used directly as an index into mList, so adapter positions must match mList
     * indexes. Only four row types respond to a click.
     */
    @Override
    public void onItemClick(View view, int position) {
        Object tempEntity = mList.get(position);
        if (tempEntity != null && (tempEntity instanceof ForumNote || tempEntity instanceof IsLogintemBo || tempEntity instanceof LoadMoreItemBo || tempEntity instanceof RefreshItemBo)) {
            if (tempEntity instanceof ForumNote) {
                ForumNote entity = (ForumNote) tempEntity;
                openEntity(entity);
                // The read flag is set locally after the note is opened, so the row can show as
                // read on the next redraw.
                if (!entity.isReaded()) entity.setReaded(true);
            } else if (tempEntity instanceof IsLogintemBo) {
                ActivityBuilder.showLoginActivityForResult((Activity) mContext, 2, REQUESTCODE_QA);
            } else if (tempEntity instanceof LoadMoreItemBo) {
                // Load-more rows do nothing for guests.
                if (LoginUserManager.isLogined(mConfiguration)) {
                    mPullToRefreshRecyclerView.showFooterRefreshing();
                }
            } else if (tempEntity instanceof RefreshItemBo) {
                RecyclerView listView = mPullToRefreshRecyclerView.getRefreshableView();
                listView.smoothScrollToPosition(0);
                mPullToRefreshRecyclerView.showHeaderRefreshing();
            }
        }
    }

    /**
     * Loads more entries for pull-up. doInBackground publishes through publishProcessData,
     * onProgressUpdate applies the data on the main thread, and onPostExecute ends the refresh.
     */
    private class PageLoadAsyncTask extends AsyncTask<Void, Object, Void> implements IAsyncLoadDataPublishable {
        private final int nextPageIndex;

        public PageLoadAsyncTask(int nextPageIndex) {
            this.nextPageIndex = nextPageIndex;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onProgressUpdate(Object... values) {
            // A null list, meaning offline or a failed request, changes nothing. An empty list
            // shows the no-more-data footer. Guests only get the login row, and the fetched
            // entries are not added for them. Logged-in users get the entries appended without
            // clearing.
            List<Entity> listEntity = (List<Entity>) values[0];
            if (listEntity != null) {
                if (listEntity.size() > NUMBER_ZERO) {
                    if (!LoginUserManager.isLogined(mConfiguration)) mAdapter.insertTopIsLoginButton();
                    else {
                        mAdapter.removePreviewAndAnswer();
                        updateHotList(false, false, listEntity, NUMBER_ZERO);
                    }
                } else {
                    footerViewBtn.setVisibility(View.VISIBLE);
                    if (!LoginUserManager.isLogined(mConfiguration)) mAdapter.insertTopIsLoginButton();
                }
            }
        }

        @Override
        public void publishProcessData(Object... values) {
            // Connects the IAsyncLoadDataPublishable callback to AsyncTask's protected
            // publishProgress, so loadLikeListData can send results to onProgressUpdate.
            super.publishProgress(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadLikeListData(this, nextPageIndex);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mPullToRefreshRecyclerView.OnRefreshSuccess();
        }
    }

    /**
     * Runs on the caller's background thread. It requests the hot list with the same arguments as
     * TYPE_GETUPDATE and publishes the list, which may be null, with false as the second value.
     * The pageIndex argument is not sent in the request.
     */
    private ArrayList<Entity> loadLikeListData(IAsyncLoadDataPublishable asyncLoad, int pageIndex) {
        if (!ContextUtils.checkNetworkConnection(mContext)) {
            ContextUtils.showToast(mContext, cn.ralvonex.light.R.string.noconnectionremind);
            return null;
        } else {
            ClientRecvObject recvObject = null;
            if (ContextUtils.checkNetworkConnection(mContext)) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                recvObject = ForumConnector.getHotWendaList(mContext, 29191, user == null ? 0: user.getLoginId(), user == null ? null: user.getUserName(), PAGESIZE_FIRST, NUMBER_ZERO, user);
            }
            ArrayList<Entity> listEntity = null;
            if (recvObject != null && recvObject.isSuccess()) {
                AnswerInfoList answerInfoList = (AnswerInfoList) recvObject.getClientData();
                listEntity = (ArrayList<Entity>) answerInfoList.getList();
            }
            asyncLoad.publishProcessData(listEntity, false);
            if (listEntity != null) {
                checkEntityListReadFlagHelper.checkEntityList(listEntity);
            }
            return listEntity;
        }
    }

    @Override
    public void onPrevViewClick(int position) {
        String url = null;
        String categoryId = null;
        int noteId = NUMBER_ZERO;
        RecommendQA entity = null;
        if (mPicList != null && mPicList.size() != 0) {
            entity = (RecommendQA) mPicList.get(position);
            if (entity != null) {
                url = entity.getUrl();
                url = url.trim();
                categoryId = entity.getCategoryId();
                noteId = entity.getNoteId();
            }
        }
        if (categoryId != null && noteId != NUMBER_ZERO) {
            ForumNote forumEntity = new ForumNote();
            forumEntity.setCategoryId(categoryId);
            forumEntity.setNoteId(noteId);
            ActivityBuilder.openNoteActivity(mContext, mConfiguration, forumEntity);
        } else {
            ActivityBuilder.showWebActivity(mContext, url, WebViewActivity.WebViewEnum.WEB);
        }
    }

    /**
     * Guests, and logged-in users who are online, reuse the list already in memory. Logged-in
     * users who are offline go through LoadData, which shows cached data or the no-network view.
     */
    public void onResume() {
        if (!LoginUserManager.isLogined(mConfiguration)) {
            loadDataFromCache();
        } else {
            if (!ContextUtils.checkNetworkConnection(mContext)) {
                LoadData();
            } else {
                loadDataFromCache();
            }
        }
    }

    public void onNightModeChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mPullToRefreshRecyclerView.setNightModeChanged();
        tipNetWorkView.setBackgroundColor(StyleUtils.getAppBackgroundColor(mContext));
    }

    /**
     * An empty list is reloaded only while mIsLoad is false. A non-empty list is simply shown
     * again, without a network call.
     */
    private void loadDataFromCache() {
        if (mList != null) {
            if (mList.size() == 0) { // 没有数据重新加载
                if (!mIsLoad) {
                    LoadData();
                }
            } else if (mList.size() > 0) {
                mPullToRefreshRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reloads the list for the new account's cache key. It also sets mIsLoad, which stops
     * loadDataFromCache from reloading later.
     */
    public void onLoginStatusChanged() {
        mIsLoad = true;
        LoadData();
    }

    /**
     * Removes duplicates in place and keeps the first occurrence, using a HashSet of elements
     * already seen. For example, [A,B,A,C] becomes [A,B,C]. The list must allow clear and addAll.
     */
    public static void removeDuplicateWithOrder(List list) {
        Set<Object> set = new HashSet<Object>();
        List<Object> newList = new ArrayList<Object>();
        for (Object element : list) {
            if (set.add(element))
                newList.add(element);
        }
        list.clear();
        list.addAll(newList);
    }

    /**
     * 打开帖子
     * @param entity
     */
    private void openEntity(ForumNote entity) {
        ActivityBuilder.openNoteActivity(mContext, mConfiguration, entity);
    }

    /**
     * 显示内容为空
     */
    private void showContentEmptyView() {
        mPullToRefreshRecyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        tipNetWorkView.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        tipSecText.setVisibility(View.GONE);
        tipGuideBtn.setVisibility(View.VISIBLE);
        tipText.setText(R.string.often_empty_content_text);
        tipGuideBtn.setText(R.string.like_goto_content_text);
        tipGuideBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 显示错误网络状态
     */
    private void showErrorNetWorkEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        mPullToRefreshRecyclerView.setVisibility(View.GONE);
        tipNetWorkView.setVisibility(View.VISIBLE);
        tipErrorNetWorkView.setText(R.string.network_busy_try_again);
    }

    /**
     * 显示无网状态
     */
    private void showNoNetWorkEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        mPullToRefreshRecyclerView.setVisibility(View.GONE);
        tipNetWorkView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化轮播图片的参数
     */
    private void initPreviewQAParams(List<Entity> entityList) {
        View headerView = View.inflate(mContext, R.layout.listview_qa_loop_header, null);
        mPreviewRoomsLayout = (RelativeLayout) headerView.findViewById(R.id.header);
        mLivePrevHelper = new AutoScrollViewPagerHelper(mContext);
        mLivePrevHelper.setIsFromWenda(true);
        mLivePrevHelper.initQaPrevViewPager(entityList, this);
        mPreviewRoomsLayout.removeAllViews();
        mPreviewRoomsLayout.addView(mLivePrevHelper.getLayout());
        mAdapter.setPreviewHeader(headerView);
    }

    /**
     * 停止轮播
     */
    public void stopAdScroll() {
        if (mLivePrevHelper != null) {
            mLivePrevHelper.stopAutoSwitch();
        }
    }

    /**
     * 开始轮播
     */
    public void startAdScroll() {
        if (mLivePrevHelper != null)
            mLivePrevHelper.startAutoSwitch();
    }

    /**
     * Does nothing unless a refresh is already running. Otherwise, after 500 ms it shows the
     * header spinner again and stores isNeedLastUpdateTip as the view's tag.
     */
    public void showHeadingRefreshDelay(final boolean isNeedLastUpdateTip) {
        if (mPullToRefreshRecyclerView.isRefreshing())
            // 延迟展示下拉刷新
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshRecyclerView.showHeaderRefreshing();
                    mPullToRefreshRecyclerView.setTag(isNeedLastUpdateTip);
                }
            }, 500);
    }
}
