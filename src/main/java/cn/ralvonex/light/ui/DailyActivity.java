/*
 * Shows a feed of daily entries, one day at a time, in a pull-to-refresh list. Each load runs as a
 * LoadDataAsyncTaskEx. onGetAsyncLoadData reads a per-day cache or fetches the day from
 * DailyConnector, and hands each list of FocusBolist to onAsyncLoadUpdateDataProcess, which marks
 * read flags and appends every day in sorted order to entityList, the list behind the adapter.
 * Pull-down reloads today with the cache bypassed, and pull-up loads the day before the last one
 * loaded. The scroll callbacks track which day is on screen and update the action bar title and
 * the back-to-top button from it. The static date keys mCurrentKey, mCurrentLoadData and
 * mScrollDate are shared by all these paths, and onSaveInstanceState and restoreInstanceState
 * carry some of them across recreation.
 */
package cn.ralvonex.light.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.facade.CheckEntityListReadFlagHelper;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.DailyListItemAdapter;
import cn.ralvonex.light.adapter.HistoryNoteRecordable;
import cn.ralvonex.light.bo.FocusBolist;
import cn.ralvonex.light.bo.ForumNoteWithTag;
import cn.ralvonex.light.bo.NewDailyMoodBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.DailyConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own listener for the async load callbacks, list item clicks, list scrolling,
 * the back-to-top button and option-setting changes.
 */
public class DailyActivity extends ActionBarActivityBase implements AsyncLoadDataListenerEx, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, View.OnClickListener, EventSimpleListener.OnOptionSettingChangedListener {

    private static final String TAG = "DailyActivity";
    /**
     * Rows of every loaded day, flattened in display order; the adapter holds this same list, so
     * every change must be followed by notifyDataSetChanged.
     */
    private final List<Entity> entityList = new ArrayList<Entity>();
    /**
     * Scratch list that holds one day's entities while sortList reorders them; it is cleared
     * before each day.
     */
    private final List<Entity> mTempSortList = new ArrayList<>();
    private PullToRefreshListView mListView;
    private DailyListItemAdapter dailyListItemAdapter;
    /**
     * Prefix of the cache key; the full key is this prefix followed by the day's date string, so
     * each day is cached separately.
     */
    private static final String FOCUSCACHE_KEY = "focuscache_key_";
    /**
     * Reset to the current time on each fresh load, and saved as milliseconds in
     * onSaveInstanceState.
     */
    private Calendar mMaxDate; // 当前日期
    /**
     * Date key of the newest day shown; the scroll code compares mScrollDate with it to choose
     * between the default title and a dated one.
     */
    private static String mCurrentKey; // 当前新闻key
    /**
     * Date key of the day most recently loaded; loadMore steps one day back from it.
     */
    private static String mCurrentLoadData;
    /**
     * 滑动到的新闻key
     */
    private static String mScrollDate;
    /**
     * Set true when a load starts and set false again when the task completes or is cancelled.
     */
    private boolean mIsRefreshing;
    private ConfigurationEx configuration;
    private CheckEntityListReadFlagHelper checkEntityListReadFlagHelper;
    /**
     * Paging step in days, and also the day count passed to DailyConnector.
     */
    private static final int DAYS = 1;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
    private Button btnTop;
    /**
     * Top offset of the first visible row at the previous onScroll call, used to tell the scroll
     * direction.
     */
    private int oldTop;
    /**
     * Last mScrollDate for which the title and the button were updated; while it is null, the
     * scroll callbacks leave both alone.
     */
    private String tempScroll = null;

    /**
     * 将日期转为String
     */
    private String convertDateToString(Date date) {
        return DateUtils.date2String(dateFormat, date);
    }

    /**
     * 根据日期获取星期
     */
    private String getWeekOfDate(Date date) {
        String[] weekOfDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the array
        // index; for example Wednesday is 4, giving index 3, which is 星期三.
        int dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayIndex < 0) {
            dayIndex = 0;
        }
        return weekOfDays[dayIndex];
    }

    /**
     * 加载最新日期信息
     * 
     * @param isRefresh
     */
    private boolean loadData(boolean isRefresh) {
        // Each call makes today the newest day, and it always returns true once the task is
        // started. The refresh flag in TaskData makes onGetAsyncLoadData skip the cache.
        mIsRefreshing = true;
        String firstUpdateDate;
        mMaxDate = Calendar.getInstance();
        firstUpdateDate = DateUtils.convertDateToString3(mMaxDate.getTime());
        mCurrentKey = firstUpdateDate;
        // 这里执行异步加载
        TaskData taskData = new TaskData(0, firstUpdateDate, isRefresh);
        new LoadDataAsyncTaskEx(this, configuration, this, taskData).execute();
        return true;
    }

    /**
     * 加载更多数据
     */
    private void loadMore() {
        mIsRefreshing = true;
        String firtLoadDate;
        // Steps one day back from the last loaded day; for example, if the 10th was loaded last,
        // this requests the 9th. The day's key differs from mCurrentKey, so its rows are appended
        // rather than replacing the list.
        Date date = DateUtils.parseSimpleDate(mCurrentLoadData);
        Calendar updateTime = Calendar.getInstance();
        // 上一天
        updateTime.setTime(date);
        updateTime.add(Calendar.DATE, -DAYS);
        firtLoadDate = DateUtils.convertDateToString3(updateTime.getTime());
        TaskData taskData = new TaskData(0, firtLoadDate);
        new LoadDataAsyncTaskEx(this, configuration, this, taskData).execute();
    }

    private boolean restoreInstanceState(Bundle savedInstanceState) {
        // Restores the keys and the list saved by onSaveInstanceState. mScrollDate and tempScroll
        // are not among them.
        mCurrentKey = savedInstanceState.getString("instance_state");
        // These keys must match the ones written in onSaveInstanceState.
        long date = savedInstanceState.getLong("instance_state1");
        mCurrentLoadData = savedInstanceState.getString("instance_state2");
        mMaxDate = Calendar.getInstance();
        mMaxDate.setTime(new Date(date));
        List<Entity> list = (List<Entity>) savedInstanceState.getSerializable("instance_data");
        // No list is saved when entityList was empty, so in that case the current rows are kept.
        if (list != null && !list.isEmpty()) {
            entityList.clear();
            entityList.addAll(list);
            // initContentView runs before this in onCreate, so the adapter normally exists here.
            if (dailyListItemAdapter != null) {
                dailyListItemAdapter.notifyDataSetChanged();
            }
        }
        return true;
    }

    /**
     * 显示标题
     * 
     * @param title
     */
    private void setActionBarTitle(String title) {
        // 标题
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        // 侧边返回
        displayActionBack(actionBar);
    }

    /**
     * Reorders one day in mTempSortList so that the NewDailyMoodBo comes first, then the
     * ForumNoteWithTag entries marked top, then the rest in their original order, and appends the
     * result to entityList. For example, [A, M, T, B] with M the mood and T on top: the loop gives
     * [M, A, T, B] and restList [A, T, B], topList becomes [T], and the lines below give [M, T, A,
     * B].
     */
    private void sortList() {
        List<ForumNoteWithTag> topList = new ArrayList<>();
        List<Entity> restList = new ArrayList<>();
        // The loop must stop right after removing and reinserting, because a for-each that went on
        // over the changed list would throw ConcurrentModificationException. If no NewDailyMoodBo
        // is found, restList stays empty and the day is appended in its original order.
        for (Entity e : mTempSortList) {
            if (e instanceof NewDailyMoodBo) {
                mTempSortList.remove(e);
                restList.addAll(mTempSortList);
                mTempSortList.add(0, e);
                break;
            }
        }
        for (Entity entity : restList) {
            if (entity instanceof ForumNoteWithTag) {
                ForumNoteWithTag daily = (ForumNoteWithTag) entity;
                if (daily.isTop()) {
                    topList.add(daily);
                }
            }
        }
        // After these three removals only the mood entry is left in mTempSortList.
        restList.removeAll(topList);
        mTempSortList.removeAll(topList);
        mTempSortList.removeAll(restList);
        // Index 1 is valid here because topList can be non-empty only when a mood entry was found,
        // and that entry sits at index 0.
        if (!topList.isEmpty()) {
            mTempSortList.addAll(1, topList);
        }
        mTempSortList.addAll(restList);
        // entityList is never cleared here; callers clear it when a load replaces the whole list.
        entityList.addAll(mTempSortList);
    }

    /**
     * 初始化ActionBar
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();
        // 标题
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.ralvonex_daily));
        // 侧边返回
        displayActionBack(actionBar);
    }

    /**
     * 该方法实现view初始化
     */
    protected void initContentView(Bundle savedInstanceState) {
        configuration = ApplicationController.getConfiguration(this);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        EntityListView.initList(mListView.getRefreshableView(), false);
        // 设置适配器
        dailyListItemAdapter = new DailyListItemAdapter(this, mListView.getRefreshableView(), entityList);
        mListView.setAdapter(dailyListItemAdapter);
        // Only shows the footer's loading state; the actual load is started by onPullUpToRefresh.
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                mListView.showFooterRefreshing();
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reloads today with the cache bypassed and records a usage event.
                if (loadData(true)) {
                    UserEventStatistics.stateBaiduEvent(DailyActivity.this, R.string.bde_dailyrefresh);
                } else {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Appends the previous day below the rows already shown and records a usage event.
                loadMore();
                UserEventStatistics.stateBaiduEvent(DailyActivity.this, R.string.bde_dailymore);
            }
        });
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        btnTop = (Button) findViewById(R.id.btntop);
        btnTop.setOnClickListener(this);
        // Applies the current theme once during setup; the adapter already exists at this point,
        // so it is redrawn as well.
        onNightModeChanged();
    }

    /**
     * listview加载完成更新UI
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object object, Object... values) {
        // Receives each list that onGetAsyncLoadData passes to publishProcessData; values[0] holds
        // one FocusBolist per day, and an empty or null list changes nothing.
        TaskData data = (TaskData) object;
        final List<FocusBolist> totalTempArrayList = (List<FocusBolist>) values[0];
        if (totalTempArrayList == null || totalTempArrayList.isEmpty()) {
            return;
        }
        String beginTime = (String) data.getObjectData();
        // Clearing when the key equals mCurrentKey makes a reload of the newest day replace the
        // rows instead of adding them a second time.
        if (data.isRefresh() || beginTime.equals(mCurrentKey)) {
            mScrollDate = mCurrentKey;
            entityList.clear();
        }
        // 打上已阅标记
        for (int i = 0; i < totalTempArrayList.size(); i++) {
            // This local entityList hides the field, which is filled only through sortList.
            List<Entity> entityList = totalTempArrayList.get(i).getEntityList();
            if (checkEntityListReadFlagHelper != null && entityList != null && !entityList.isEmpty()) {
                // The helper marks the read flags, and listReadedListener redraws the list once it
                // is done.
                checkEntityListReadFlagHelper.checkEntityList(entityList);
            }
            mTempSortList.clear();
            if (entityList != null) {
                mTempSortList.addAll(entityList);
            }
            sortList();
        }
        if (dailyListItemAdapter != null) {
            dailyListItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btntop:
            // Jumps to the first row and restores the default title; mScrollDate is updated again
            // by the next scroll.
            mListView.getRefreshableView().setSelection(0);
            btnTop.setVisibility(View.GONE);
            String title = getString(R.string.ralvonex_daily);
            setActionBarTitle(title);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.ralvonex.light.R.layout.activity_daily_layout);
        initContentView(savedInstanceState);
        // listReadedListener is set when the activity is constructed, so it is already non-null
        // when the helper is created.
        checkEntityListReadFlagHelper = new CheckEntityListReadFlagHelper(this, listReadedListener);
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        } else { // 默认情况下改变日期
            // On a fresh start all four keys point at today, so the default title shows and the
            // back-to-top button stays hidden until another day scrolls into view.
            mMaxDate = Calendar.getInstance();
            String firstUpdateDate;
            firstUpdateDate = DateUtils.convertDateToString3(mMaxDate.getTime());
            mCurrentKey = firstUpdateDate;
            mScrollDate = firstUpdateDate;
            tempScroll = mScrollDate;
            mCurrentLoadData = mScrollDate;
            loadData(false); // 加载最新新闻
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object object) {
        // Called by the task to produce the data. It hands day lists to
        // onAsyncLoadUpdateDataProcess through publishProcessData, and it returns either the cache
        // success marker or the network result.
        Object loadData = null;
        final TaskData taskData = (TaskData) object;
        final String beginTime = (String) taskData.getObjectData();
        // 非下啦刷新本地获取
        if (!taskData.isRefresh()) {
            EntityCacheject entityCacheject = (EntityCacheject) CacheDataManager.getDataFromCache(this, FOCUSCACHE_KEY + beginTime);
            if (entityCacheject != null && entityCacheject.getCacheData() != null) {
                // 当前没有集合
                if (entityList.size() == 0) {
                    List<FocusBolist> list = (ArrayList<FocusBolist>) entityCacheject.getCacheData();
                    if (list != null && !list.isEmpty()) {
                        mCurrentLoadData = beginTime;
                        loadDataAsyncTask.publishProcessData(list);
                    }
                }
                // 缓存未过期时直接使用缓存数据
                if (!DateUtils.checkExpire(entityCacheject.getLastUpdateDate(), 1)) {
                    Calendar nowDate = Calendar.getInstance();
                    List<FocusBolist> list = (ArrayList<FocusBolist>) entityCacheject.getCacheData();
                    if (list != null && !list.isEmpty()) {
                        mCurrentLoadData = beginTime;
                        loadDataAsyncTask.publishProcessData(list);
                        return ClientRecvObject.clientRecvObjectSuccessed;
                    }
                }
            }
        }

        /*
         * 判断当前天是否为空
         */
        loadData = DailyConnector.getDialyMoodAndFous(this, null, beginTime, String.valueOf(DAYS));
        if (loadData != null && ((ClientRecvObject) loadData).isSuccess()) {
            mCurrentLoadData = beginTime;
            List<FocusBolist> list = (List<FocusBolist>) ((ClientRecvObject) loadData).getClientData();
            // 当天没有数据时继续获取前一天
            if (list.get(0).getNewDailyMoodBo().getDailyTitle() == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Date date = DateUtils.parseSimpleDate(beginTime);
                        String firtLoadDate;
                        Calendar updateTime = Calendar.getInstance();
                        // 上一天
                        updateTime.setTime(date);
                        updateTime.add(Calendar.DATE, -DAYS);
                        firtLoadDate = DateUtils.convertDateToString3(updateTime.getTime());
                        TaskData taskData = new TaskData(0, firtLoadDate);
                        mCurrentKey = firtLoadDate;
                        mScrollDate = mCurrentKey;
                        tempScroll = mScrollDate;
                        mCurrentLoadData = mScrollDate;
                        new LoadDataAsyncTaskEx(DailyActivity.this, configuration, DailyActivity.this, taskData).execute();
                    }
                });
            } else {
                loadDataAsyncTask.publishProcessData(list);
                // Only days that have content are written to the cache, under the prefix plus
                // beginTime.
                CacheDataManager.setDataToCache(DailyActivity.this, FOCUSCACHE_KEY + beginTime, (ArrayList)list);
            }
        }  

        return loadData;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskid) {
        mIsRefreshing = false;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskid, Object object) {
        // Reuses the cancel handler to clear the refreshing flag, then ends the refresh indicator.
        onGetAsyncLoadDataCanceled(taskid);
        mListView.OnRefreshSuccess();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition on the parent accounts for header rows, so no offset is needed here.
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof ForumNoteWithTag) {
            ForumNoteWithTag daityInfo = (ForumNoteWithTag) obj;
            // Special entries open in a web page and require login first; all other entries open
            // the note screen.
            if (daityInfo.getSpecial()) {
                if (!LoginUserManager.isLogined(configuration)) {
                    ActivityBuilder.showLoginActivity(DailyActivity.this, 2);
                    return;
                }
                ActivityBuilder.showWebActivity(this, daityInfo.getUrl(), WebViewActivity.WebViewEnum.WEB);
            } else {
                ActivityBuilder.openNoteActivity(DailyActivity.this, configuration, daityInfo);
            }
            // 打标记
            if (!daityInfo.isReaded()) {
                daityInfo.setReaded(true);
                if (dailyListItemAdapter != null && dailyListItemAdapter instanceof HistoryNoteRecordable) {
                    dailyListItemAdapter.onNoteReaded(view, daityInfo);
                }
            }

        }
    }

    @Override
    public void onNightModeChanged() {
        applyThemeWithConfigArg();
        // Reapplies the list styling for the new theme, then removes the divider and sets the
        // background from the style helper.
        EntityListView.initList(mListView.getRefreshableView());
        mListView.setNightModeChanged();
        mListView.getRefreshableView().setDivider(null);
        mListView.setBackgroundColor(getResources().getColor(StyleUtils.getGapViewBgRes(this)));
        if (dailyListItemAdapter != null) {
            dailyListItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOptionSettingChanged(int value) {
        switch (value) {
        // Only this option value triggers a redraw; all other values are ignored.
        case 9:
            // 阅读样式是否改编
            if (dailyListItemAdapter != null) {
                dailyListItemAdapter.notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 菜单关闭
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        // 返回动作
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys must match the ones read in restoreInstanceState; mScrollDate and tempScroll
        // are not saved.
        savedInstanceState.putString("instance_state", mCurrentKey);
        savedInstanceState.putLong("instance_state1", mMaxDate.getTime().getTime());
        savedInstanceState.putString("instance_state2", mCurrentLoadData);
        if (entityList != null && !entityList.isEmpty()) {
            // The cast holds because the field is created as an ArrayList.
            savedInstanceState.putSerializable("instance_data", (ArrayList<Entity>) entityList);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view == null || totalItemCount == 0) {
            return;
        }
        if (entityList == null || entityList.isEmpty()) {
            return;
        }
        // firstVisibleItem counts the list's header rows, which entityList does not hold.
        Entity entity = entityList.get(Math.max(0, firstVisibleItem - ((ListView) view).getHeaderViewsCount()));
        // At the very top, a mood header in the first row makes its own day the scroll date.
        if (firstVisibleItem == 0) {
            if (entity instanceof NewDailyMoodBo) {
                NewDailyMoodBo daily = (NewDailyMoodBo) entity;
                mScrollDate = daily.getCreateTime();
            }
        } else {
            View firstView = view.getChildAt(0);
            int witch = 0;
            if (firstView != null) {
                witch = firstView.getTop();
            }
            if (entity instanceof NewDailyMoodBo) {
                NewDailyMoodBo daily = (NewDailyMoodBo) entity;
                // 往上
                if (witch > oldTop) {
                    if (daily.getCreateTime() != null && daily.getCreateTime().trim().length() > 0) {
                        Date date = DateUtils.parseSimpleDate(daily.getCreateTime());
                        Calendar updateTime = Calendar.getInstance();
                        // 下一天的时间
                        updateTime.setTime(date);
                        updateTime.add(Calendar.DATE, DAYS);
                        mScrollDate = DateUtils.convertDateToString3(updateTime.getTime());
                    }
                    // 往下
                } else if (witch < oldTop) {
                    mScrollDate = daily.getCreateTime();
                }
            } else {
                // When the first row is not a header, any pending change of scroll date is applied
                // to the title and the button.
                if (tempScroll != null) {
                    if (!tempScroll.equals(mScrollDate)) {
                        setTitle();
                        if (mScrollDate.equals(mCurrentKey)) {
                            btnTop.setVisibility(View.GONE);
                        } else {
                            btnTop.setVisibility(View.VISIBLE);
                        }
                        tempScroll = mScrollDate;
                    }
                }
            }
            // oldTop is updated only away from the top row, so the first comparison after leaving
            // the top uses the older value.
            oldTop = witch;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops, the same update as in onScroll is applied, so a change recorded
        // while passing a header is shown once the list is idle.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (tempScroll != null) {
                if (!tempScroll.equals(mScrollDate)) {
                    setTitle();
                    if (mScrollDate.equals(mCurrentKey)) {
                        btnTop.setVisibility(View.GONE);
                    } else {
                        btnTop.setVisibility(View.VISIBLE);
                    }
                    tempScroll = mScrollDate;
                }
            }
        }
    }

    /**
     * Builds the title from mScrollDate as the month and day followed by the weekday, for example
     * "03月05日 星期三". The newest day gets the default title instead, and nothing is done while
     * either key is null.
     */
    public void setTitle() {
        String tv = null;
        String weekOfDate;
        if (mScrollDate != null && mCurrentKey != null) {
            Date datekkk = DateUtils.parseSimpleDate(mScrollDate);
            tv = convertDateToString(datekkk);
            weekOfDate = getWeekOfDate(datekkk);
            tv = tv + " " + weekOfDate;
            if (!mScrollDate.equals(mCurrentKey)) {
                setActionBarTitle(tv);
            } else {
                String title = getString(R.string.ralvonex_daily);
                setActionBarTitle(title);
            }
        }
    }

    /**
     * Called by the read-flag helper after it checks a list, so that newly set read flags are
     * drawn.
     */
    private final CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener listReadedListener = new CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener() {

        @Override
        public void onEntityListReadFlagChecked() {
            if (dailyListItemAdapter != null) {
                dailyListItemAdapter.notifyDataSetChanged();
            }
        }
    };
}
