/*
 * Shows a paged, pull-to-refresh list of the week's hot forum posts for one item id from the
 * intent, with HotAdAdapter rendering the list. The first page loads through LoadDataAsyncTaskEx
 * and this activity's AsyncLoadDataListenerEx callbacks, and later pages load through
 * PageLoadAsyncTask; both paths go through loadFocusData. loadFocusData serves a cache entry less
 * than an hour old, otherwise fetches from the server and caches the result, and falls back to
 * stale cache when the fetch fails. It publishes the list under FOCUS_HOT_KEY: a first page
 * replaces mHotList, a later page is appended, and pageObject records the last page loaded. The
 * list is also saved to and restored from instance state.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.CurrentSource;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.facade.CheckEntityListReadFlagHelper;
import cn.ralvonex.light.AdapterPhoneConfig;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.HistoryNoteRecordable;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.cyadvertisement.HotAdAdapter;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.AdCloseListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.ApplicationUtils;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.network.FocusConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 周热帖
 */
public class WeekHotNoteActivity extends ActionBarCenterToastActivityBase implements AsyncLoadDataListenerEx,
        AdapterView.OnItemClickListener, AdCloseListener {
    private static final String TAG = "WeekHotNoteActivity";
    private static final String CY_AD_HOT_LIST = "hotlist";
    /**
     * Number of posts requested per page from the server.
     */
    private static final int PAGE_SIZE_WEEK_HOTNOTE = 20;
    /**
     * Each instance keeps its own id, which every fetch in getHotNoteFromService uses.
     */
    private String itemID;
    private final List<Entity> mHotList = new ArrayList<Entity>();
    /**
     * Holds the index of the last page loaded; onAsyncLoadUpdateDataProcess resets it to 1 and
     * PageLoadAsyncTask advances it.
     */
    private final PageEntity pageObject = new PageEntity();
    /**
     * Counter that onCloseClick lowers but never takes below zero.
     */
    private int num = 0;
    private PullToRefreshListView mListView;
    /**
     * Cache and publish key "WeekHotNoteActivity_" + itemID, set in onCreate; page caches add "_"
     * + page index, e.g. item "12" page 2 is stored under "WeekHotNoteActivity_12_2".
     */
    private String FOCUS_HOT_KEY;
    private HotAdAdapter hotNoteAdapter;
    private ConfigurationEx configuration;
    private CheckEntityListReadFlagHelper checkEntityListReadFlagHelper;
    /**
     * Redraws the list once the helper has marked which fetched posts were already read.
     */
    private final CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener listReadedListener = new CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener() {
        @Override
        public void onEntityListReadFlagChecked() {
            if (hotNoteAdapter != null) {
                hotNoteAdapter.notifyDataSetChanged();
            }
        }
    };
    private static final int AD_HOT_LIST_POSITION_ONE = 3;
    private static final int AD_HOT_LIST_POSITION_TWO = 9;
    private static final int AD_HOT_LIST_POSITION_THREE = 15;
    private static final int AD_HOT_LIST_POSITION_FOUR = 21;
    private static final int AD_HOT_LIST_POSITION_FIVE = 27;

    private ClientRecvObject getHotNoteFromService(Context context, int pageIndex) {
        return FocusConnector.getWeekHotNote(context, itemID, PAGE_SIZE_WEEK_HOTNOTE, pageIndex);
    }

    /**
     * Serializable holder for category ids and province and city names.
     */
    public static class HotNotePageData implements Serializable {
        private static final long serialVersionUID = -6735328110535151261L;
        public String categoryIds;
        public String provice;
        public String cityName;
    }

    /**
     * initContentView also calls this, so the list starts with the current mode's styling and its
     * divider removed.
     */
    @Override
    public void onNightModeChanged() {
        applyThemeWithConfigArg();
        EntityListView.initList(mListView.getRefreshableView());
        mListView.setNightModeChanged();
        mListView.getRefreshableView().setDivider(null);
        if (hotNoteAdapter != null) {
            hotNoteAdapter.notifyDataSetChanged(); // 刷新UI
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes any open options menu first; Home finishes the activity, and every item is still
        // passed to the superclass.
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitle(getString(R.string.week_hot_note));
        // Tapping the action bar scrolls the list back to its first item.
        setActionBarListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationUtils.backToFirstItem(mListView.getRefreshableView());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // UI options are set on the window before super.onCreate, only on devices matched by
        // AdapterPhoneConfig.isNeedBrand.
        if (AdapterPhoneConfig.isNeedBrand("meizuxxxx")) {
            getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        }
        super.onCreate(savedInstanceState);
        itemID = getIntent().getStringExtra("constant_data");
        FOCUS_HOT_KEY = "WeekHotNoteActivity_" + itemID;
        setContentView(R.layout.hot_main);
        // The adapter must exist before restoreInstanceState, which only fills mHotList when
        // hotNoteAdapter is not null.
        initContentView(savedInstanceState);
        checkEntityListReadFlagHelper = new CheckEntityListReadFlagHelper(this, listReadedListener);
        if (savedInstanceState != null) {
            // A restored list ends onCreate early, so no load starts after recreation.
            if (restoreInstanceState(savedInstanceState)) {
                return;
            }
        } else {
            ForumNote pushEntity = (ForumNote) getIntent().getSerializableExtra("constant_pushdata");
            if (pushEntity != null) {
                ActivityBuilder.openNoteActivity(this, configuration, pushEntity);
            }
        }
        EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(this, FOCUS_HOT_KEY);
        // This checks the key without a page suffix; a fresh entry there loads without a progress
        // message, otherwise the "loading" text is shown.
        if (entityCacheject != null && entityCacheject.getCacheData() != null && !DateUtils.checkExpireByHour(entityCacheject.getLastUpdateDate(), 1)) {
            loadData(true, false);
        } else {
            loadData(true, true);
        }
    }

    protected void initContentView(Bundle savedInstanceState) {
        configuration = ApplicationController.getConfiguration(this);
        mListView = findViewById(R.id.listview);
        mListView.setCheckNetWorkNextPage(false);
        // Pull-down reloads the first page; pull-up asks for the page after the one in pageObject,
        // e.g. after page 1 it starts PageLoadAsyncTask(2).
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                boolean ok = loadData(true, false);
                if (!ok) {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new PageLoadAsyncTask(pageObject.getPageIndex() + 1).execute();
            }
        });
        mListView.setOnItemClickListener(this);

        hotNoteAdapter = new HotAdAdapter(WeekHotNoteActivity.this, configuration, mHotList, this);
        hotNoteAdapter.setType("Essence");
        mListView.setAdapter(hotNoteAdapter);
        setOnScrollListenr(mListView.getRefreshableView(), null);
        onNightModeChanged();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // mHotList is an ArrayList, so the cast holds; restoreInstanceState reads the list back
        // under the same key.
        outState.putSerializable("instance_data", (ArrayList<Entity>) mHotList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // restoreInstanceState clears mHotList before adding, so running it here after onCreate
        // does not duplicate entries.
        restoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private boolean restoreInstanceState(Bundle savedInstanceState) {
        // Returns true when a saved list exists, which tells onCreate to skip loading.
        List<Entity> restoreData = (List<Entity>) savedInstanceState.getSerializable("instance_data");
        if (restoreData != null) {
            if (hotNoteAdapter != null) {
                mHotList.clear();
                mHotList.addAll(restoreData);
                hotNoteAdapter.notifyDataSetChanged(); // 刷新UI
            }
            return true;
        }
        return false;
    }

    /**
     * 加载数据
     */
    private boolean loadData(boolean isDisplayFooter, boolean showProgress) {
        // Without a network only a toast is shown; the task still runs, so loadFocusData can serve
        // cached posts.
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
        }
        TaskData taskData = new TaskData(null, isDisplayFooter);
        LoadDataAsyncTask task;
        task = new LoadDataAsyncTaskEx(this, this.configuration, this, taskData, showProgress ? getString(R.string.loading) : null);
        task.execute();
        return true;
    }

    /**
     * With pageIndex -1 the bare FOCUS_HOT_KEY is the cache key, otherwise "_" + pageIndex is
     * added. isRefresh skips the fresh-cache read, but a stale or fresh entry still serves as the
     * fallback if the fetch fails or there is no network. The result, possibly null, is published
     * under FOCUS_HOT_KEY and also returned.
     */
    private ArrayList<Entity> loadFocusData(IAsyncLoadDataPublishable publishable, boolean cached, boolean isRefresh, int pageIndex) {
        EntityCacheject entityCacheject;
        String dataName = FOCUS_HOT_KEY;
        if (pageIndex != -1) {
            dataName += "_" + pageIndex;
        }
        entityCacheject = CacheDataManager.getDataFromCache(this, dataName);
        ArrayList<Entity> noteList = null;
        if (!isRefresh && entityCacheject != null && entityCacheject.getCacheData() != null && !DateUtils.checkExpireByHour(entityCacheject.getLastUpdateDate(), 1)) {// 1个小时读一次
            noteList = (ArrayList<Entity>) entityCacheject.getCacheData();
        }
        if (noteList == null) {
            ClientRecvObject clientRecvObject = null;
            if (ContextUtils.checkNetworkConnection(this)) {
                clientRecvObject = getHotNoteFromService(this, pageIndex);
            }
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                noteList = (ArrayList<Entity>) clientRecvObject.getClientData();
                // Read flags are checked only on freshly fetched posts before they are cached.
                checkEntityListReadFlagHelper.checkEntityList(noteList);
                CacheDataManager.setDataToCache(this, dataName, noteList);
            } else {
                if (entityCacheject != null && entityCacheject.getCacheData() != null) {
                    noteList = (ArrayList<Entity>) entityCacheject.getCacheData();
                }
            }

        }
        // On the first-page path this reaches onAsyncLoadUpdateDataProcess; inside
        // PageLoadAsyncTask it reaches onProgressUpdate.
        publishable.publishProcessData(FOCUS_HOT_KEY, noteList);
        return noteList;
    }

    private void openEntity(ForumNote entity) {
        CurrentSource tcs = new CurrentSource();
        tcs.source_1 = "forumStand/hotw";
        // Tags the post with the "forumStand/hotw" source before opening it.
        entity.setSource(tcs.getSource());
        ActivityBuilder.openNoteActivity(this, configuration, entity);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object arg, Object... data) {
        // data[0] is the publish key and data[1] the list; other keys are ignored.
        Object msg = data[0];
        if (FOCUS_HOT_KEY.equals(msg)) {// 周热帖
            List<Entity> hotNoteList = (List<Entity>) data[1];
            // A null first page leaves mHotList as it was, sets status 2 and resets the page index
            // to 1, so the next pull-up asks for page 2.
            if (hotNoteList == null) {
                pageObject.setStatus(2);
                pageObject.setPageIndex(1);
            } else {
                updateHotList(true, hotNoteList);
                pageObject.setPageIndex(1);
            }
        }
    }

    /**
     * isInsert replaces the list and scrolls to the top when entries exist; otherwise the entries
     * are appended without moving the scroll position.
     */
    private void updateHotList(boolean isInsert, List<Entity> result_data) {
        if (result_data == null) {
            return;
        }
        if (isInsert) {
            mHotList.clear();
        }
        mHotList.addAll(result_data);
        hotNoteAdapter.notifyDataSetChanged(); // 刷新UI
        if (isInsert && mHotList.size() > 0) {
            mListView.getRefreshableView().setSelection(0);
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object arg) {
        TaskData taskData = (TaskData) arg;
        // The first-page load always requests page 1, so its cache key ends in "_1".
        return loadFocusData(task, true, taskData.isRefresh(), 1);
    }

    /**
     * 分页加载后台数据异步任务
     */
    private class PageLoadAsyncTask extends AsyncTask<Void, Object, Void> implements IAsyncLoadDataPublishable {
        private final int nextPageIndex;

        public PageLoadAsyncTask(int nextPageIndex) {
            this.nextPageIndex = nextPageIndex;
        }

        /**
         * Runs on the UI thread with the list published from doInBackground. An empty list shows
         * the "no more" toast and keeps the page index; a non-empty list is appended and the index
         * moves to nextPageIndex; null changes nothing.
         */
        @Override
        protected void onProgressUpdate(Object... progValues) {
            List<Entity> result_data = (List<Entity>) progValues[1];
            if (result_data != null) {
                if (result_data.size() == 0) {
                    ContextUtils.showToast(WeekHotNoteActivity.this, R.string.no_more);
                    return;
                }
                updateHotList(false, result_data);
                pageObject.setPageIndex(nextPageIndex);
            }
        }

        @Override
        public void publishProcessData(Object... data) {
            // Lets loadFocusData publish through this task's progress channel.
            super.publishProgress(data);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Passes isRefresh true, so a next page always tries the server first and uses its
            // cached copy only as a fallback.
            loadFocusData(this, false, true, nextPageIndex);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Ends the pull-up refresh whether or not entries were added.
            mListView.OnRefreshSuccess();
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object arg) {
        // A canceled first-page load still ends the refresh indicator.
        mListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object arg, Object result) {
        mListView.OnRefreshSuccess();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only ForumNote items open; the first open marks the post as read and, if the adapter
        // implements HistoryNoteRecordable, updates its row.
        showTitle();
        Object o = adapterView.getItemAtPosition(position);
        if (o != null) {
            if (o instanceof ForumNote) {
                ForumNote entity = (ForumNote) o;
                openEntity(entity);
                if (!entity.isReaded()) {
                    entity.setReaded(true);
                    if (hotNoteAdapter != null && hotNoteAdapter instanceof HistoryNoteRecordable) {
                        ((HistoryNoteRecordable) hotNoteAdapter).onNoteReaded(view, entity);
                    }
                }
            }
        }
    }

    public void onRefresh() {
        if (mListView != null) {
            mListView.showHeaderRefreshing();
        }
    }

    @Override
    public void onCloseClick() {
        // Lowers the counter on each ad close but keeps it at zero or above.
        if (num > 0) {
            num--;
        }
    }
}
