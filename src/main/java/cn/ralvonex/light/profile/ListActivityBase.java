/*
 * Base for list screens: onCreate inflates the layout, sets up the upbar, the pull-to-refresh list
 * and its empty view, and then hands loading, paging and state saving to a LoadPageHelper that
 * calls back into this class. Subclasses change behavior through the hooks getLayoutRes,
 * initUpbarView, initView and getEmptyViewSource, and through the OnLoadListDataListener methods.
 * Here those listener methods return null or 0. The helper's data is saved and restored with the
 * instance state and cleared in onDestroy.
 */
package cn.ralvonex.light.profile;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.EmptyViewTypeEnum;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadPageHelper;
import cn.ralvonex.light.facade.OnLoadListDataListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.module.OnPictureClickedListener;
import cn.ralvonex.util.ContextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 列表数据的Activity
 *
 */
public abstract class ListActivityBase extends ActivityExBase implements OnLoadListDataListener, UpbarSimpleListener.OnUpbarButtonClickListener {

    private static final String TAG = ListActivityBase.class.getSimpleName();

    private LoadPageHelper loadPageHelper = null;

    private View wrapView;

    private UpbarView upbarView;

    private PullToRefreshListView listView;

    private EmptyViewHelper mEmptyViewHelper;

    /**
     * Created with the activity, so it posts to the looper of the thread that built the activity;
     * postRunnable uses it for delayed work.
     */
    public Handler handler = new Handler();

    /**
     * 加载页面的布局资源
     *
     * @return 布局资源ID
     */
    protected int getLayoutRes() {
        // The layout must contain views with the ids top, listview and android.R.id.empty, because
        // onCreate looks them up.
        return R.layout.list_activity_base;
    }

    /**
     * 获取UpbarView的回调函数
     *
     * @param upbarView upbarView
     */
    protected void initUpbarView(UpbarView upbarView) {
    }

    /**
     * 初始化视图
     *
     * @param configuration configurationEx
     * @param listView      listview
     * @return 是否初始化成功
     */
    protected boolean initView(ConfigurationEx configuration, PullToRefreshListView listView) {
        // Returning false stops onCreate before refreshUI and the first refreshData, so the list
        // is not styled or loaded.
        return true;
    }

    @Override
    public void onLoadPageDataSuccess() {
        // Shows the empty view only when an adapter is set and has no items; with no adapter the
        // list is left alone.
        if (listView.getRefreshableView().getAdapter() != null && listView.getRefreshableView().getAdapter().isEmpty()) {
            mEmptyViewHelper.setViewEnabled(true);
            listView.setEmptyView(mEmptyViewHelper.getEmptyView());
        }
    }

    @Override
    public void onLoadPageDataFail() {

    }

    @Override
    public EmptyViewTypeEnum getEmptyViewSource() {
        // With null, onCreate attaches no empty view at first; one is attached only after a load
        // that leaves the adapter empty.
        return null;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutRes = getLayoutRes();
        // Kept so refreshUI can repaint the root background when the night mode changes.
        wrapView = getLayoutInflater().inflate(layoutRes, null);
        setContentView(wrapView);
        ConfigurationEx configuration = ApplicationController.getConfiguration(this);
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        initUpbarView(upbarView);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        View emptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        mEmptyViewHelper.setViewEnabled(false);
        EmptyViewTypeEnum emptyViewSource = getEmptyViewSource();
        if (emptyViewSource != null) {
            mEmptyViewHelper.setEmptyView(emptyViewSource);
            mEmptyViewHelper.setViewEnabled(false);
            listView.setEmptyView(emptyView);
        }
        EntityListView.initList(listView.getRefreshableView());
        // Created after the list and empty view are set up and before initView, so a subclass can
        // rely on the helper there.
        this.loadPageHelper = new LoadPageHelper(this, savedInstanceState, listView, configuration, this);
        if (!initView(configuration, listView)) {
            return;
        }
        refreshUI();
        // On recreation no fresh load starts; onRestoreInstanceState gives the saved bundle to the
        // helper instead.
        if (savedInstanceState == null) {
            refreshData();
        }
    }

    protected void refreshUI() {
        upbarView.onNightModeChanged();
        upbarView.setRightButtonImage(StyleUtils.getTopDrawableOnMode(this, R.drawable.menu_more));
        wrapView.setBackgroundColor(StyleUtils.getAppBackgroundColor(ListActivityBase.this));
        // Used both at creation and on night-mode changes, so every style set here must be safe to
        // apply more than once.
        initListView(listView);
        notifyDataChange();
    }

    /**
     * 设置列表的分隔线、背景和边距
     */
    protected void initListView(PullToRefreshListView listView) {
        listView.setNightModeChanged();
        listView.getRefreshableView().setDivider(getResources().getDrawable(StyleUtils.getListDivRes(this)));
        // A zero cache color hint is transparent, so the list background shows through while
        // scrolling.
        listView.getRefreshableView().setCacheColorHint(0x0);
        listView.getRefreshableView().setDividerHeight(2);
        listView.getRefreshableView().setHeaderDividersEnabled(false);
        listView.getRefreshableView().setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // loadPageHelper is built in onCreate before any early return, so it exists by the time
        // onDestroy runs.
        this.loadPageHelper.clearData();
        super.onDestroy();
    }

    @Override
    public void onNightModeChanged() {
        refreshUI();
    }

    @Override
    public BaseAdapter onCreateListViewAdapter(ListView absListView, List<Entity> objectList, OnPictureClickedListener listener) {
        return null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.loadPageHelper.loadDataFromSavedInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The helper writes its data before the framework saves the views, and
        // onRestoreInstanceState reads it back.
        loadPageHelper.saveDataToInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUpbarButtonClick(View view, int buttonId, String data) {
        if (buttonId == 0) {
            finish();
        } else if (buttonId == 1) {
            // Button 1 refreshes by showing the pull-to-refresh header, and only when online and
            // not already refreshing.
            if (ContextUtils.checkNetworkConnection(this)) {
                if (listView != null && !listView.isRefreshing()) {
                    listView.showHeaderRefreshing();
                }
            } else {
                ContextUtils.showToast(this, R.string.noconnectionremind);
            }
        }
    }

    @Override
    public void onCacheLoaded(Serializable cacheObject) {
    }

    @Override
    public List<Entity> getEntityList(Object resultObject) {
        return null;
    }

    protected void refreshData() {
        loadPageHelper.refreshData();
    }

    protected void notifyDataChange() {
        loadPageHelper.notifyDataChange();
    }

    @Override
    public void onListItemSelected(Entity item, long switchValue) {
    }

    @Override
    public int getLoadDataMode() {
        // Default mode 0; subclasses that need another loading mode override this.
        return 0;
    }

    @Override
    public int getPageIndex(Object resultObject) {
        return 0;
    }

    @Override
    public int getPageCount(Object resultObject) {
        return 0;
    }

    @Override
    public ClientRecvObject getServerData(Object resultObject) {
        return null;
    }

    @Override
    public String getTimeStamp(Object resultObject) {
        return null;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    public void postRunnable(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
