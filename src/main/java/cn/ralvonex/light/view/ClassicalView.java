/*
 * Shows a date-specific list of liked forum notes in a pull-to-refresh list, backed by a cache
 * entry whose key joins a fixed prefix, the date and, for a logged-in user, the user id. Loading
 * starts in LoadData: a cache entry less than an hour old is published through a TYPE_INITDATA
 * task and then followed by a network refresh, otherwise refresh fetches the first page directly.
 * Every LoadDataAsyncTaskEx task calls onGetAsyncLoadData and hands what it publishes to
 * onAsyncLoadUpdateDataProcess, which merges results into mLikeList through updateHotList and
 * writes fresh first pages back to the cache. PageLoadAsyncTask appends later pages, and a handler
 * message re-runs an update-count check every five minutes while the view is attached, posting
 * HasNewMessage events on the default EventBus.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.CurrentSource;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.facade.CheckEntityListReadFlagHelper;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ClassicalListAdapter;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.bo.SearchItemBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.ClassicalConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.LoginActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.log.Log;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 赞特色版面
 */

public class ClassicalView extends LinearLayout implements AsyncLoadDataListenerEx, AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "ClassicalView";
    public static final int CY_AD_LIKE_POSITION = 7;// 赞的广告位次
    /**
     * Prefix of the logged-in cache key; the date is appended in the constructor and the user id
     * at each lookup, so each user and day gets its own entry.
     */
    private static final String FORUM_CLASSICAL_KEY = "ClassicalView_like";
    private static final String FORUM_CLASSICAL_GUEST_KEY = "ClassicalView_guest_like";
    /**
     * Task type codes carried in TaskData and compared in both async callbacks; CLASSICAL_REFRESH
     * shares the value 1 with TYPE_GETUPDATE.
     */
    private static final int TYPE_GETUPDATE = 1;
    private static final int CLASSICAL_REFRESH = 1;
    private static final int TYPE_UPDATENUM = 2;
    private static final int TYPE_INITDATA = 3;
    /**
     * Page size sent with every list request, for the first page and for each later page.
     */
    private static final int CLASSICAL_PAGESIZE = 10;
    /**
     * Handled only by the static uiHandler, which hides tvUpdateNum when it arrives.
     */
    private static final int MESSAGE_DISMISS_UPDATENUM = 1001;
    private static final int MESSAGE_DISMISS_UPDATETIP = 1002;
    /**
     * Passed as-is to ClassicalListAdapter in init, so any change here must be followed by
     * notifyDataSetChanged for the list to show it.
     */
    private final List<Entity> mLikeList = new ArrayList<Entity>();
    /**
     * Holds the index of the last page shown; a first-page load sets it to 1 and paging asks for
     * index + 1, moving it forward only after that page returns items.
     */
    private final PageEntity pageObject = new PageEntity();
     /**
      * Sent with every ClassicalConnector request and appended to both cache keys.
      */
     public String date;
     private String classicalKey;
     private String classicalGuessKey;
    /**
     * Login state seen by the last LoadData; onResume compares it with the current state to detect
     * a logout.
     */
    private boolean isLogin = false;
    private Context mContext;
    private ClassicalListAdapter classicalListAdapter;
    private View emptyView;
    private TextView tipSecText;
    private TextView footerViewBtn;
    private TextView tipText;
    private Button mRefreshButton;
    private ImageView image;
    private TextView tipErrorNetWorkView;
    private View tipNetWorkView;
    private TextView tipGuideBtn;
    private ImageView tipImage;
    private View footerView;
    private ImageView top;
    private PullToRefreshListView mListView;
    /**
     * Static, so every instance shares the configuration that the most recent init looked up.
     */
    private static ConfigurationEx configuration;
    private onSearchItemClickListener mSearchItemClickListener;
    private static TextView tvUpdateNum;// 列表加载,更新条目数
    private static Handler uiHandler;
    private boolean isFirst;

    /**
     * Resets the list and footer and then picks the source: a fresh cache entry goes through a
     * TYPE_INITDATA task, otherwise the network is tried, and with no connection the no-network
     * view is shown.
     */
    private void LoadData() {
        mLikeList.clear();
        classicalListAdapter.notifyDataSetChanged();
        if (footerViewBtn.getVisibility() == View.VISIBLE) {
            footerViewBtn.setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.GONE);
        EntityCacheject cacheObject = null;
        // The key chosen here must match the one updateHotList writes, or a saved list is never
        // found again.
        if (LoginUserManager.isLogined(configuration)) {
            isLogin = true;
            cacheObject = CacheDataManager.getDataFromCache(mContext, classicalKey + LoginUserManager.getLoginedUserId(configuration));
        } else {
            isLogin = false;
            cacheObject = CacheDataManager.getDataFromCache(mContext, classicalGuessKey);
        }
        // 如果缓存存在 update list 否则 重新加载数据
        if (cacheObject != null && cacheObject.getCacheData() != null && !DateUtils.checkExpireByHour(cacheObject.getLastUpdateDate(), 1)) {
            TaskData taskData = new TaskData(TYPE_INITDATA);
            // 从数据库加载
            new LoadDataAsyncTaskEx(mContext, configuration, this, taskData, null).execute();
        } else {
            if (!ContextUtils.checkNetworkConnection(mContext)) {
                showNoNetWorkEmptyView();
            } else {
                refresh();
            }
        }
    }

    /**
     * 获取列表中最新的更新时间
     */
    private String getLastUpdateTime() {
        // 检查缓存
        EntityCacheject cacheObject = null;
        if (LoginUserManager.isLogined(configuration)) {
            cacheObject = CacheDataManager.getDataFromCache(mContext, classicalKey + LoginUserManager.getLoginedUserId(configuration));
        } else {
            cacheObject = CacheDataManager.getDataFromCache(mContext, classicalGuessKey);
        }
        // Uses the same key choice and one-hour freshness test as LoadData; a stale or missing
        // entry yields null, which makes the next update fetch a full first page rather than an
        // incremental refresh.
        if (cacheObject != null && cacheObject.getCacheData() != null && !DateUtils.checkExpireByHour(cacheObject.getLastUpdateDate(), 1)) {
            ArrayList<ForumNote> reloadData = ((ArrayList<ForumNote>) cacheObject.getCacheData());
            if (reloadData != null && reloadData.size() > 0) {
                // The first cached item is taken as the newest, since cached lists are stored in
                // the order the server returned them.
                return reloadData.get(0).getComposetime();
            }
        }
        return null;
    }

    /**
     * Starts a TYPE_UPDATENUM task with the silent flag set, so a nonzero count that reaches
     * onAsyncLoadUpdateDataProcess posts no HasNewMessage.
     */
    private void getUpdatedNum() {
        TaskData taskData = new TaskData(TYPE_UPDATENUM, getLastUpdateTime(), true);
        new LoadDataAsyncTaskEx(mContext, configuration, this, taskData).execute();
    }

    private void gotoMoreContentActivity() {
        String forumTagUrl = mContext.getResources().getString(R.string.forumview_recommend_tag_url);
        ActivityBuilder.showWebActivity(mContext, forumTagUrl, WebViewActivity.WebViewEnum.WEB);
    }

    /**
     * Runs on the PageLoadAsyncTask background thread and fetches one page for the current user
     * and date; it returns null after a toast when there is no connection, without publishing
     * anything.
     */
    private ArrayList<Entity> loadLikeListData(final IAsyncLoadDataPublishable task, final int pageIndex) {
        ArrayList<Entity> datas = null;
        if (!ContextUtils.checkNetworkConnection(mContext)) {
            ContextUtils.showToast(mContext, R.string.noconnectionremind);
            return null;
        }
        ClientRecvObject user = null;
        if (ContextUtils.checkNetworkConnection(mContext)) {
            User user1 = LoginUserManager.getLoginUser(configuration);
            user = ClassicalConnector.getUserClassicalListByPage(mContext, user1, CLASSICAL_PAGESIZE, pageIndex, date);
        }
        if (user != null && user.isSuccess()) {
            datas = (ArrayList) user.getClientData();
        }
        // A null result is published when the request fails; onProgressUpdate ignores null, so the
        // list and footer stay as they were.
        task.publishProcessData(datas, false);
        if (datas != null) {
            // Read flags are checked only after the page has been published to the UI.
            this.checkEntityListReadFlagHelper.checkEntityList(datas);
        }
        return datas;
    }

    /**
     * Tags the note with a source path before opening it, so the note screen gets that origin.
     */
    private void openEntity(final ForumNote forumNote) {
        CurrentSource currentSource = new CurrentSource();
        currentSource.source_1 = "forumStand/hotw";
        forumNote.setSource(currentSource.getSource());
        ActivityBuilder.openNoteActivity(mContext, configuration, forumNote);
    }

    /**
     * Sorts entries newest first by parsed compose time: for example, one composed at 10:05 is
     * placed before one composed at 09:30 because the difference is positive and compare returns
     * -1.
     */
    private static void reOrderListByTime(final List<Entity> listData) {
        Collections.sort(listData, new Comparator<Entity>() {
            @Override
            public int compare(final Entity entity, final Entity nextEntity) {
                try {
                    ForumNote oforumNote = (ForumNote) entity;
                    ForumNote forumNote = (ForumNote) nextEntity;
                    Date dateEntity = DateUtils.parseFullDate(oforumNote.getComposetime());
                    Date dateNextEntity = DateUtils.parseFullDate(forumNote.getComposetime());
                    long interval = dateEntity.getTime() - dateNextEntity.getTime();
                    if (interval > 0) {
                        return -1;
                    } else if (interval == 0) {
                        return 0;
                    } else {
                        return 1;
                    }

                } catch (Exception ex) {
                    // A parse failure or a non-ForumNote entry counts as equal, so such entries
                    // keep no defined position relative to the others.
                    return 0;
                }
            }
        });
    }

    /**
     * Posts HasNewMessage(true) for subscribers on the default bus; called only when a non-silent
     * update count is nonzero.
     */
    private void sendHasNewMessage() {
        EventBus bus = EventBus.getDefault();
        bus.post(new HasNewMessage(true));
    }

    /**
     * Posts HasNewMessage(false) after every TYPE_GETUPDATE fetch that reaches the server call,
     * whether it succeeds or not.
     */
    private void sendNewHasGetMessage() {
        EventBus bus = EventBus.getDefault();
        bus.post(new HasNewMessage(false));
    }

    /**
     * Shown when the user has no liked content; the guide button opens the recommendation web
     * page.
     */
    private void showContentEmptyView() {
        mListView.setVisibility(View.GONE);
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
                gotoMoreContentActivity();
            }
        });
    }

    /**
     * Used when a network load fails and no fresh cache is available; the refresh button is hidden
     * in this state.
     */
    private void showErrorNetWorkEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mRefreshButton.setVisibility(View.GONE);
        tipNetWorkView.setVisibility(View.VISIBLE);
        image.setBackgroundResource(R.drawable.error);
        tipErrorNetWorkView.setText(R.string.prefer_classical_no_data);
    }

    /**
     * Only switches visibility and leaves the texts of the network tip as they are.
     */
    private void showNoNetWorkEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        tipNetWorkView.setVisibility(View.VISIBLE);
    }

    private void showUserNotLoginEmptyView() {
        mListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        tipNetWorkView.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        tipSecText.setVisibility(View.GONE);
        tipGuideBtn.setVisibility(View.VISIBLE);
        tipText.setText(R.string.often_empty_content_text);
        tipGuideBtn.setText(R.string.like_gotologin_text);
        tipGuideBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                // The show_login_type value 5 is passed to LoginActivity unchanged.
                intent.putExtra("show_login_type", 5);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Merges addList into mLikeList: setToFirst replaces the list, otherwise the items are
     * appended, and duplicates and non-ForumNote entries are dropped afterwards. A null addList
     * changes nothing.
     */
    private void updateHotList(final boolean setToFirst, final boolean isFromCache, final List<Entity> addList) {
        if (addList == null) {
            return;
        }
        if (setToFirst) {
            mLikeList.clear();
        }
        mLikeList.addAll(addList);
        // Because this drops every entry that is not a ForumNote, advertisements and search items
        // never stay in mLikeList.
        removeDuplicateWithOrder(mLikeList);
        if (setToFirst) {
            // Lists that came from the cache are not written back, so reopening cached data does
            // not reset the cache time.
            if (!isFromCache) {
                if (LoginUserManager.isLogined(configuration)) {
                    CacheDataManager.setDataToCache(mContext, classicalKey + LoginUserManager.getLoginedUserId(configuration), (Serializable) mLikeList);
                } else {
                    CacheDataManager.setDataToCache(mContext, classicalGuessKey, (Serializable) mLikeList);
                }
            }
            if (mLikeList.size() > 0) {
                // smoothScrollToPosition exists only from API level 8, so older devices jump with
                // setSelection.
                if (Build.VERSION.SDK_INT >= 8) {
                    mListView.getRefreshableView().smoothScrollToPosition(0);
                } else {
                    mListView.getRefreshableView().setSelection(0);
                }
            }
        }
        // An empty list is not notified here; callers that empty it also hide the list through
        // showContentEmptyView.
        if (mLikeList.size() > 0) {
            classicalListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Non-silent update-count check, fired by the five-minute handler message, so a nonzero count
     * that arrives here posts HasNewMessage(true).
     */
    public void checkForUpdate() {
        TaskData taskData = new TaskData(TYPE_UPDATENUM, getLastUpdateTime(), false);
        new LoadDataAsyncTaskEx(mContext, configuration, this, taskData).execute();
    }

    /**
     * Scrolls to the top first and then starts the header refresh, which leads to
     * onPullDownToRefresh.
     */
    public void clickToRefresh() {
        if (Build.VERSION.SDK_INT >= 8) {
            mListView.getRefreshableView().smoothScrollToPosition(0);
        } else {
            mListView.getRefreshableView().setSelection(0);
        }
        mListView.showHeaderRefreshing();
    }

    /**
     * Wires views, listeners and the adapter, then loads data; it must run after the fields are
     * initialised, which holds because both constructors call it after super.
     */
    public void init(Context context) {
        mContext = context;
       // The cast requires the view to be created with an Activity context; any other context
       // throws ClassCastException here.
       this. checkEntityListReadFlagHelper = new CheckEntityListReadFlagHelper((Activity) context, listReadedListener);
        if (context instanceof onSearchItemClickListener) {
            mSearchItemClickListener = (onSearchItemClickListener) context;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        layoutInflater.inflate(R.layout.view_classicalview_root, this);
        configuration = ApplicationController.getConfiguration(mContext);

        emptyView = findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        top = (ImageView) findViewById(R.id.btn_top);
        top.setVisibility(View.GONE);
        top.setOnClickListener(this);
        tipErrorNetWorkView = findViewById(R.id.emptytip);
        // 添加FooterView
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent so it can be added as a list footer below.
        footerView = inflater.inflate(R.layout.classical_list_footer_view, null);
        footerViewBtn = (Button) footerView.findViewById(R.id.btn_footerview);
        footerViewBtn.setVisibility(View.GONE);
        mListView = (PullToRefreshListView) findViewById(R.id.listview_classical);
        // Added before setAdapter, as ListView required on older platforms for footers to show.
        mListView.getRefreshableView().addFooterView(footerView);
        mListView.getRefreshableView().setFooterDividersEnabled(false);
        // Reaching the last item starts the footer refresh, the same indicator a pull-up uses.
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                mListView.showFooterRefreshing();
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no network refresh starts no task, so the header indicator is closed here
                // or it would keep spinning.
                if (!refresh()) {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page index is read when the pull-up starts, while the stored index changes
                // only once the new page has items.
                new PageLoadAsyncTask(pageObject.getPageIndex() + 1).execute();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The back-to-top button is shown only after scrolling stops with the last visible
                // position past 20.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() > 20) {
                        top.setVisibility(View.VISIBLE);
                    } else {
                        top.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mListView.setOnItemClickListener(this);
        classicalListAdapter = new ClassicalListAdapter(mContext, mLikeList,configuration);
        mListView.setAdapter(classicalListAdapter);
        tipText = findViewById(R.id.tip);
        tipSecText = findViewById(R.id.secondTip);
        tipSecText.setTextColor(StyleUtils.getSecondaryColorRes(mContext));
        tipGuideBtn = findViewById(R.id.btn_guide);
        tipNetWorkView = findViewById(R.id.no_network_empty);
        mRefreshButton = (Button) findViewById(R.id.refresh_btn);
        image = findViewById(R.id.image_2);
        mRefreshButton.setOnClickListener(this);
        // Called after tipNetWorkView and mListView are found, because it styles both.
        onNightModeChanged();
        // Runs last because LoadData uses the adapter, footer button and empty view set up above.
        LoadData();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskObj, Object... resultObjects) {
        TaskData taskData = (TaskData) taskObj;
        if (taskData.getType() == TYPE_INITDATA) {
            Log.d("type iniidata", "----初始化");
            List<Entity> addList = (List<Entity>) resultObjects[0];
            boolean isCache = (Boolean) resultObjects[1];
            if (addList != null) {
                // An empty cached list shows the empty-content view, while a null one only hides
                // the list.
                if (addList.size() <= 0) {
                    showContentEmptyView();
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    updateHotList(true, isCache, addList);
                }
                // After cached data is shown a network refresh is started at once, so a valid
                // cache only covers the wait for the network.
                pageObject.setPageIndex(1);
                refresh();

            } else {
                mListView.setVisibility(View.GONE);
            }
        }
        // resultObjects[1] is the silent flag chosen in onGetAsyncLoadData: true only for an
        // incremental refresh based on a cached newest time.
        if (taskData.getType() == TYPE_GETUPDATE) {
            boolean isSilent = (Boolean) resultObjects[1];
            List<Entity> addList = (List<Entity>) resultObjects[0];
            if (addList != null) {
                mListView.setVisibility(View.VISIBLE);
                int length = addList.size();
                if (length > 0) {
                    // A silent refresh also asks for the update count, which is silent too and so
                    // posts no new-content event.
                    if (isSilent) {
                        getUpdatedNum();
                        // Fewer than 20 new items are put in front of the current list and the
                        // result is cut to 20; for example 10 shown plus 5 new gives 15, all kept,
                        // while 18 shown plus 5 new gives 23, trimmed to the first 20.
                        if (length < 20) {
                            mLikeList.addAll(0, addList);
                            List<Entity> linkListNew;
                            // A copy is needed because updateHotList clears mLikeList before
                            // adding; passing a view of mLikeList would leave nothing to add.
                            if (mLikeList.size() > 20) {
                                linkListNew = new ArrayList<Entity>(mLikeList.subList(0, 20));
                            } else {
                                linkListNew = new ArrayList<Entity>();
                                linkListNew.addAll(mLikeList);
                            }
                            updateHotList(true, false, linkListNew);
                        } else {
                            // At 20 or more new items the old list is dropped and only the new
                            // ones are shown.
                            updateHotList(true, false, addList);
                        }

                    } else {
                        updateHotList(true, false, addList);
                    }
                    pageObject.setPageIndex(1);
                } else {
                    // An empty silent result means nothing new, so the current list stays visible;
                    // an empty full load means the user has no content.
                    mListView.setVisibility(isSilent ? View.VISIBLE : View.GONE);
                    if (isSilent) {
                        classicalListAdapter.notifyDataSetChanged();
                    } else {
                        // Stores the empty list in the cache and resets paging before showing the
                        // empty-content view.
                        updateHotList(true, false, addList);
                        pageObject.setPageIndex(1);
                        showContentEmptyView();
                    }
                }
                if (footerViewBtn.getVisibility() == View.VISIBLE) {
                    footerViewBtn.setVisibility(View.GONE);
                }
            } else {
                // 检查缓存
                EntityCacheject cacheObject = null;
                if (LoginUserManager.isLogined(configuration)) {
                    cacheObject = CacheDataManager.getDataFromCache(mContext, classicalKey + LoginUserManager.getLoginedUserId(configuration));
                } else {
                    cacheObject = CacheDataManager.getDataFromCache(mContext, classicalGuessKey);
                }
                // On a failed fetch, a list from a fresh cache entry stays on screen; only when no
                // fresh cache entry exists does the error view replace it.
                if (cacheObject != null && cacheObject.getCacheData() != null && !DateUtils.checkExpireByHour(cacheObject.getLastUpdateDate(), 1)) {
                    mListView.setVisibility(View.VISIBLE);
                    ArrayList<ForumNote> reloadData = ((ArrayList<ForumNote>) cacheObject.getCacheData());
                    if (reloadData == null) {
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    showErrorNetWorkEmptyView();
                }
            }
        }
        if (taskData.getType() == TYPE_UPDATENUM) {
            Log.d("type iniidata", "----更新数目");
            String updateNum = (String) resultObjects[0];
            boolean isSlient = (Boolean) resultObjects[1];
            if (updateNum != null) {
                // Integer.valueOf throws NumberFormatException if the count is not a decimal
                // number.
                int num = Integer.valueOf(updateNum);
                if (!isSlient) {
                    if (num != 0) {
                        sendHasNewMessage();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // refresh_btn falls through to default, which only breaks.
        switch (v.getId()) {
            case R.id.btn_footerview:
                gotoMoreContentActivity();
                break;
            case R.id.btn_top:
                if (Build.VERSION.SDK_INT >= 8) {
                    mListView.getRefreshableView().smoothScrollToPosition(0);
                } else {
                    mListView.getRefreshableView().setSelection(0);
                }
                top.setVisibility(View.GONE);
                mListView.showHeaderRefreshing();
                break;
            case R.id.refresh_btn:
                refresh();
            default:
                break;
        }
    }

    @Override
    public Object onGetAsyncLoadData(final LoadDataAsyncTask task, final Object taskObj) {
        TaskData taskData = (TaskData) taskObj;
        if (taskData.getType() == TYPE_INITDATA) {
            EntityCacheject cacheObject = null;
            if (LoginUserManager.isLogined(configuration)) {
                cacheObject = CacheDataManager.getDataFromCache(mContext, classicalKey + LoginUserManager.getLoginedUserId(configuration));
            } else {
                cacheObject = CacheDataManager.getDataFromCache(mContext, classicalGuessKey);
            }
            // Same freshness rule as LoadData; the entry may have expired since LoadData checked,
            // in which case nothing is published and null is returned.
            if (cacheObject != null && cacheObject.getCacheData() != null && !DateUtils.checkExpireByHour(cacheObject.getLastUpdateDate(), 1)) {
                ArrayList<ForumNote> reloadData = ((ArrayList<ForumNote>) cacheObject.getCacheData());
                if (reloadData != null) {
                    task.publishProcessData(reloadData, true);
                }
                // The pending check is removed before a new one is posted, so a load restarts the
                // five-minute countdown (300000 ms) instead of adding a second one.
                handler.removeMessages(MESSAGE_CHECK_NEW);
                Message msg = handler.obtainMessage(MESSAGE_CHECK_NEW);
                handler.sendMessageDelayed(msg, 300000);
                return reloadData;
            }
        } else {
            if (taskData.getType() == TYPE_GETUPDATE) {
                if (!ContextUtils.checkNetworkConnection(mContext)) {
                    ContextUtils.showToast(mContext, R.string.noconnectionremind);
                    return null;
                }
                ClientRecvObject user = null;
                User user1 = LoginUserManager.getLoginUser(configuration);
                boolean isSilent = false;
                // refreshOnMarkChanged passes true as its last TaskData argument where refresh
                // passes false, and that choice selects the mark-changed endpoint; otherwise a
                // cached newest time selects the incremental endpoint, and without one a plain
                // first-page request is made.
                if (taskData.isRefresh()) {
                    isSilent = false;
                    user = ClassicalConnector.refreshUserLikeListOnMarkChanged(mContext, user1, CLASSICAL_PAGESIZE, 1, date);
                } else {

                    if (getLastUpdateTime() != null) {
                        isSilent = true;
                        user = ClassicalConnector.refreshUserLikeList(mContext, user1, CLASSICAL_PAGESIZE, 1, date);
                    } else {
                        isSilent = false;
                        user = ClassicalConnector.getUserClassicalListByPage(mContext, user1, CLASSICAL_PAGESIZE, 1, date);
                    }
                }
                ArrayList<Entity> datas = null;
                if (user != null && user.isSuccess()) {
                    datas = (ArrayList<Entity>) user.getClientData();
                }
                // The list and silent flag are published before read flags are checked, so the
                // list can appear before that check finishes.
                task.publishProcessData(datas, isSilent);
                if (datas != null) {
                    this.checkEntityListReadFlagHelper.checkEntityList(datas);
                    if (!datas.isEmpty()) {
                        Log.d("classical update list-----", "----" + ((ForumNote) datas.get(0)).getTitle());
                    }
                }
                // Sent even when the request failed, so subscribers clear their new-content state
                // after any completed attempt.
                sendNewHasGetMessage();
                handler.removeMessages(MESSAGE_CHECK_NEW);
                Message msg = handler.obtainMessage(MESSAGE_CHECK_NEW);
                handler.sendMessageDelayed(msg, 300000);
                return datas;
            } else if (taskData.getType() == TYPE_UPDATENUM) {
                // Only a toast is shown without network; no count is fetched or published here.
                if (!ContextUtils.checkNetworkConnection(mContext)) {
                    ContextUtils.showToast(mContext, R.string.noconnectionremind);
                }
            }
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskObj) {
        // Cancelled tasks close the refresh indicator without marking success.
        mListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskObj, Object resultObj) {
        // Called for every finished task type, including TYPE_UPDATENUM checks that did not start
        // a visible refresh.
        mListView.OnRefreshSuccess();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition is used rather than the adapter because the pull-to-refresh header
        // shifts positions; the footer yields an object matching no branch.
        Object object = parent.getItemAtPosition(position);
        if (object != null) {
            if ((object instanceof ForumNote) || (object instanceof CYAdvertisement) || (object instanceof SearchItemBo)) {
                if (object instanceof ForumNote) {
                    UserEventStatistics.stateForumEvent(mContext, R.string.bde_forum_classical);
                    ForumNote forumNote = (ForumNote) object;
                    openEntity(forumNote);
//					加已读
                    if (!forumNote.isReaded()) {
                        forumNote.setReaded(true);
                    }
                } else if (object instanceof CYAdvertisement) {
                    final String url = ((CYAdvertisement) object).getLink();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = CyAdvertisementManager.getIntentCyAd(mContext, url, "like");
                        mContext.startActivity(intent);
                    }
                } else if (object instanceof SearchItemBo) {
                    if (mSearchItemClickListener != null) {
                        mSearchItemClickListener.onSearchItemClick();
                    }
                }
            }
        }

    }

    /**
     * Reloads from the start so the cache key and request user match the new login state.
     */
    public void onLoginStatusChanged() {
        LoadData();
    }

    // 夜间模式需要
    public void onNightModeChanged() {
        // Re-styles the list, redraws rows if the adapter exists, and sets the network tip
        // background to the current theme color.
        EntityListView.initList(mListView.getRefreshableView());
        if (classicalListAdapter != null) {
            classicalListAdapter.notifyDataSetChanged();
        }
        mListView.setNightModeChanged();
        mListView.getRefreshableView().setDivider(null);
        tipNetWorkView.setBackgroundColor(StyleUtils.getAppBackgroundColor(mContext));
    }

    /**
     * Instance fields are initialised before the constructor body runs, so this listener is
     * non-null when init passes it to the helper.
     */
    private final CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener listReadedListener = new CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener() {
        @Override
        public void onEntityListReadFlagChecked() {

        }
    };
   private CheckEntityListReadFlagHelper checkEntityListReadFlagHelper;

    /**
     * Reloads after a logout since the last LoadData; a guest who logged in elsewhere is handled
     * by onLoginStatusChanged instead.
     */
    public void onResume() {
        if (!LoginUserManager.isLogined(configuration)) {
            // 原来是登录的，现在退出登录，需要刷新数据
            if (isLogin) {
                LoadData();
            }
        } else {
            // 没有网络时重新加载本地数据
            if (!ContextUtils.checkNetworkConnection(mContext)) {
                // Without network LoadData falls back to the cache if it is fresh, otherwise it
                // shows the no-network view.
                LoadData();
            } else {
                // With network and data present, the list is re-shown and redrawn so read flags
                // set while away become visible.
                if (mLikeList != null && mLikeList.size() > 0) {
                    mListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    classicalListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns false after a toast when offline, so callers such as the pull-down listener can
     * close the indicator themselves.
     */
    public boolean refresh() {
        if (!ContextUtils.checkNetworkConnection(mContext)) {
            ContextUtils.showToast(mContext, R.string.noconnectionremind);
            return false;
        } else {
            top.setVisibility(View.GONE);
        }
        TaskData taskData = new TaskData(TYPE_GETUPDATE, null, false);
        new LoadDataAsyncTaskEx(mContext, configuration, this, taskData, null).execute();
        return true;
    }

    /**
     * Unlike refresh, it shows no toast when offline and forces the list visible before the
     * mark-changed request returns.
     */
    public boolean refreshOnMarkChanged() {
        if (!ContextUtils.checkNetworkConnection(mContext)) {
            return false;
        }
        mListView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        footerViewBtn.setVisibility(View.GONE);
        TaskData taskData = new TaskData(TYPE_GETUPDATE, null, true);
        new LoadDataAsyncTaskEx(mContext, configuration, this, taskData).execute();
        return true;
    }

    /**
     * The refreshing state is checked only now; if a refresh starts within the 500 ms delay, the
     * header refresh is still shown.
     */
    public void showHeadingRefreshDelay() {
        if (!mListView.isRefreshing()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.showHeaderRefreshing();
                }
            }, 500);
        }
    }

    /**
     * Code of the periodic new-content check message, scheduled on the instance handler below.
     */
    private static final int MESSAGE_CHECK_NEW = 0;
    /**
     * Bound to the looper of the thread creating the view; each check posts the next one 300000 ms
     * later, so checks continue while the message stays queued.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_CHECK_NEW) {
                checkForUpdate();
                Message message = handler.obtainMessage(MESSAGE_CHECK_NEW);
                handler.sendMessageDelayed(message, 300000);// 5*60*1000
            }
        }
    };

    /**
     * Set when the view leaves the window with a check pending, so attaching again restarts the
     * cycle.
     */
    private boolean checkNewPaused;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (checkNewPaused) {
            checkNewPaused = false;
            handler.sendEmptyMessageDelayed(MESSAGE_CHECK_NEW, 300000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler.hasMessages(MESSAGE_CHECK_NEW)) {
            checkNewPaused = true;
            handler.removeMessages(MESSAGE_CHECK_NEW);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Event posted on the default EventBus; true means a non-silent count reported new items,
     * false that a fetch has just run.
     */
    public class HasNewMessage {

        private boolean hasNew;

        public HasNewMessage(boolean hasNew) {
            this.hasNew = hasNew;
        }

        public boolean isHasNew() {
            return hasNew;
        }

        public void setHasNew(boolean hasNew) {
            this.hasNew = hasNew;
        }
    }

    /**
     * Implemented by the hosting context when it wants search item clicks; init picks it up only
     * if the context implements it.
     */
    public interface onSearchItemClickListener {
        void onSearchItemClick();
    }

    /**
     * Keeps the first occurrence of each element, judged by equals and hashCode, and drops every
     * element that is not a ForumNote: for example [A, B, A, ad] becomes [A, B]. The list is
     * refilled in place, so callers holding it see the result.
     */
    public static void removeDuplicateWithOrder(List list) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            // The element is recorded as seen even when it is not a ForumNote, though such
            // elements are dropped either way.
            if (set.add(element) && element instanceof ForumNote)
                newList.add(element);
        }
        list.clear();
        list.addAll(newList);
        System.out.println(" remove duplicate " + list);
    }

    /**
     * The date and both cache keys must be set before init, because init ends in LoadData, which
     * reads the keys.
     */
    public ClassicalView(final Context context, final String date,final boolean isFirst) {
        super(context);
        this.date=date;
        this.isFirst=isFirst;
        this.classicalKey=FORUM_CLASSICAL_KEY+date;
        this.classicalGuessKey=FORUM_CLASSICAL_GUEST_KEY+date;
        init(context);
    }

    /**
     * This constructor sets neither date nor the cache keys, so init runs with them still null.
     */
    public ClassicalView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    static {
        // Created when the class loads, so it uses the looper of the thread that first touches the
        // class.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == MESSAGE_DISMISS_UPDATENUM) {
                    tvUpdateNum.setVisibility(GONE);
                }
            }
        };
    }

    private void updateData() {

    }

    /**
     * Loads one further page in the background; onProgressUpdate runs on the UI thread and is the
     * only place that changes the list for paging.
     */
    private  class PageLoadAsyncTask extends AsyncTask<Void, Object, Void> implements IAsyncLoadDataPublishable {

        private final int nextPageIndex;

        public PageLoadAsyncTask(final int nextPageIndex) {
            this.nextPageIndex = nextPageIndex;
        }

        @Override
        protected void onProgressUpdate(final Object... values) {
            // A non-empty page is appended and advances the page index; an empty page shows the
            // footer button instead, and null, a failed or offline load, leaves everything
            // unchanged.
            List<Entity> addList = (List<Entity>) values[0];
            if (addList != null) {
                if (addList.size() > 0) {
                    updateHotList(false, false, addList);
                    pageObject.setPageIndex(nextPageIndex);
                    footerViewBtn.setVisibility(View.GONE);
                } else {
                    footerViewBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void publishProcessData(final Object... values) {
            // Lets loadLikeListData publish through the same interface that LoadDataAsyncTaskEx
            // tasks use.
            publishProgress(values);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            loadLikeListData(this, nextPageIndex);
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Runs after every page load, including failed ones, so the footer indicator always
            // closes.
            mListView.OnRefreshSuccess();
        }
    }
}
