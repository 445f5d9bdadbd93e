/*
 * Shows a list of blog categories, first from a cached copy and then from the network. onCreate
 * builds the adapter over the shared category list and calls loadData. loadData fills the list
 * from the cache right away, then starts a task whose result reaches onGetAsyncLoadDataCompleted.
 * A successful response replaces the list, refreshes the adapter and writes the new list back
 * under the same cache key. Row taps open the category's blog list, and the menu opens blog
 * management or closes the screen.
 */
package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.BlogCategoryListAdapter;
import cn.ralvonex.light.bo.NewMicrobbsCategory;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.network.NewMicrobbsBlogConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class BlogCategoryListActivity extends ActionBarActivityBase implements
        AdapterView.OnItemClickListener, AsyncLoadDataListenerEx {
    /**
     * Task type passed in TaskData; this screen starts only one kind of load.
     */
    private static final int LOAD_DATA_TYPE = 0;
    /**
     * Cache key used both to read the list on start and to store it after a successful fetch, so
     * the next launch shows the last fetched list before the network answers.
     */
    private static final String CATEGORY_LIST_KEY = "category_list";
    private List<Entity> mNewMicrobbsCategories = new ArrayList<Entity>();
    private BlogCategoryListAdapter mBlogCategoryListAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    private ConfigurationEx mConfiguration;

    /**
     * The adapter must already exist, because loadLocalData pushes cached data into it before the
     * network task starts.
     */
    private void loadData() {
        loadLocalData();
        TaskData taskData = new TaskData(LOAD_DATA_TYPE);
        new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, null).execute();
    }

    private void loadLocalData() {
        CacheDataManager.getDataFromCache(this, CATEGORY_LIST_KEY);
        EntityCacheject cacheject = CacheDataManager.getDataFromCache(this, CATEGORY_LIST_KEY);
        if (cacheject != null) {
            if (cacheject.getCacheData() != null) {
                // The cached object is cast without checks and must be a List of Entity; it
                // becomes the list shown until the network reply arrives.
                mNewMicrobbsCategories = (List<Entity>) cacheject.getCacheData();
                mBlogCategoryListAdapter.notifyDataSetChanged((ArrayList<Entity>) mNewMicrobbsCategories);
            }
        }
    }

    /**
     * Restyles the pull-to-refresh list for the current mode, drops the row divider and redraws
     * rows if an adapter is present.
     */
    private void pullToRefreshListViewNightModeChanged(PullToRefreshListView pullToRefreshListView, BaseAdapter curAdapter) {
        pullToRefreshListView.setNightModeChanged();
        EntityListView.initList(pullToRefreshListView.getRefreshableView());
        pullToRefreshListView.getRefreshableView().setDivider(null);
        // onCreate calls onNightModeChanged before the adapter is built, so the adapter is null on
        // that first pass.
        if (curAdapter != null) {
            curAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.recommended_blogs));
        displayActionBack(actionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_list_main);
        mConfiguration = ApplicationController.getConfiguration(this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.blog_category_listview);
        // Runs before the adapter is created; the null check in
        // pullToRefreshListViewNightModeChanged covers that order.
        onNightModeChanged();
        mBlogCategoryListAdapter = new BlogCategoryListAdapter(this, mNewMicrobbsCategories);
        mPullToRefreshListView.setAdapter(mBlogCategoryListAdapter);
        mPullToRefreshListView.setOnItemClickListener(this);
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.recommended_blogs_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncLoadData, Object taskData) {
        // Fetches the category batch; onGetAsyncLoadDataCompleted casts whatever is returned here
        // to ClientRecvObject.
        return NewMicrobbsBlogConnector.selectexpertblogNumBatch(this);
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskData, Object loadData) {
        ClientRecvObject response = (ClientRecvObject) loadData;
        // A null or failed response leaves the cached list on screen and the cache as it was.
        if (response != null && response.isSuccess()) {
            List<Entity> categories = (List<Entity>) response.getClientData();
            if (categories != null) {
                mNewMicrobbsCategories = categories;
                mBlogCategoryListAdapter.notifyDataSetChanged(categories);
                // The list is cast to Serializable to be cached, so the list type returned by the
                // connector must be serializable.
                CacheDataManager.setDataToCache(this, CATEGORY_LIST_KEY, (Serializable) mNewMicrobbsCategories);
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskData, Object... values) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are expected to hold NewMicrobbsCategory objects; the whole object is handed to the
        // next screen as the "blog_category" extra.
        NewMicrobbsCategory item = (NewMicrobbsCategory) parent.getItemAtPosition(position);
        // The category name is formatted into the statistics event text before the tap is logged.
        String event = getString(R.string.stat_new_microbbs_click_category_blog, item.getName());
        UserEventStatistics.stateNewMicroBBSEvent(this, event);
        Intent intent = new Intent(this, BlogInfoListActivity.class);
        intent.putExtra("blog_category", item);
        startActivity(intent);
    }

    @Override
    public void onNightModeChanged() {
        applyThemeWithConfigArg();
        pullToRefreshListViewNightModeChanged(mPullToRefreshListView, mBlogCategoryListAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the open options menu first, so it does not stay showing over the screen that is
        // started or returned to.
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        switch (item.getItemId()) {
            case R.id.action_bar_menu_manage:
                Intent intent = new Intent(this, ManageBlogListActivity.class);
                UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_new_microbbs_blog_manage);
                startActivity(intent);
                break;
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        // The super result is returned even for items handled here.
        return super.onOptionsItemSelected(item);
    }
}
