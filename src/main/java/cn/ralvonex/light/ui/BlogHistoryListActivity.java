/*
 * Shows a paged history of blog items for the category id given in the launching intent, for the
 * logged-in user. onCreate checks the id, then initView and initData start a first-page load;
 * pulling at the list's end starts loadPage for the next page. Background loads publish each page
 * with publishProcessData, and onAsyncLoadUpdateDataProcess merges it into the shared history
 * list, skipping duplicates. Completion stops the refresh indicator and sets the empty view's tip.
 * Tapping a row opens a blog or a note screen depending on the item's type.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.BlogListAdapter;
import cn.ralvonex.light.bo.BlogItem;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.network.BlogConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class BlogHistoryListActivity extends ActionBarActivityBase implements
        AdapterView.OnItemClickListener, AsyncLoadDataListenerEx {
    /**
     * Task types: the first page, and a following page keyed by the last loaded item.
     */
    private static final int TYPE_LOAD_INIT = 1;
    private static final int TYPE_LOAD_PAGE = 2;
    /**
     * Number of items asked for per request.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The one list the adapter shows; it is only appended to, and its last item is the cursor for
     * the next page.
     */
    private final ArrayList<BlogItem> mBlogItemHistoryList = new ArrayList<BlogItem>();
    private Configuration mConfiguration;
    private EmptyViewHelper mEmptyViewHelper;
    private PullToRefreshListView mListView;
    private BlogListAdapter mBlogListAdapter;
    private String mTitle;
    private String mCategoryId;

    /**
     * Appends a page to the history and redraws. An empty list is added whole; otherwise items
     * already present by equals are skipped. Example: holding A, B and receiving B, C, D leaves A,
     * B, C, D. A null or empty page changes nothing and skips the redraw.
     */
    private void addListToEntity(List entitys) {
        if (entitys == null || entitys.size() <= 0) {
            return;
        }
        synchronized (mBlogItemHistoryList) {
            if (mBlogItemHistoryList.size() > 0) {
                // keep only items not already in the list
                List<BlogItem> list = new ArrayList<BlogItem>(entitys.size());
                for (Object entity : entitys) {
                    if (!mBlogItemHistoryList.contains(entity)) {
                        list.add((BlogItem) entity);
                    }
                }
                if (list.size() > 0) {
                    mBlogItemHistoryList.addAll(mBlogItemHistoryList.size(), list);
                }
            } else {
                mBlogItemHistoryList.addAll(entitys);
            }
            mBlogListAdapter.notifyDataSetChanged();
        }
    }

    private void initData() {
        // The first load passes a load_data string to the task, while loadPage passes null.
        TaskData taskData = new TaskData(TYPE_LOAD_INIT, null, true);
        new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, getString(R.string.load_data)).execute();
    }

    private void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Only a pull from the bottom of the list triggers the listener, which fetches the next
        // page.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage();
            }
        });
        View emptyView = findViewById(R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        mEmptyViewHelper.setViewEnabled(false);
        // The empty view is shown by the list only while it has no rows.
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(mBlogListAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void loadPage() {
        TaskData taskData = new TaskData(TYPE_LOAD_PAGE, null, true);
        new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, null).execute();
    }

    @Override
    public void applyTheme(boolean isNightMode) {
        super.applyTheme(isNightMode);
        View mainView = findViewById(R.id.blog_history_main_view);
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mListView.setNightModeChanged();
        if (mBlogListAdapter != null) {
            mBlogListAdapter.notifyDataSetChanged();
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }

    @Override
    public void applyThemeWithConfigArg() {
        applyTheme(mUserConfiguration.isNightMode());
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskData, Object... values) {
        // values[0] is the list passed to publishProcessData in onGetAsyncLoadData; both load
        // types merge the same way.
        TaskData Data = (TaskData) taskData;
        int type = Data.getType();
        switch (type) {
            case TYPE_LOAD_INIT:
            case TYPE_LOAD_PAGE:
                List entitys = (List) values[0];
                addListToEntity(entitys);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent the id check is skipped and mCategoryId stays null.
        if (intent != null) {
            mCategoryId = intent.getStringExtra("extra_blog_category_id");
            mTitle = intent.getStringExtra("extra_blog_title");
            // A missing or empty category id shows a toast and ends the screen before any layout
            // is set.
            if (TextUtils.isEmpty(mCategoryId)) {
                ContextUtils.showToast(this, R.string.blog_info_toast_id_not_exist);
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_blog_history_list);
        // The adapter is built before initView, which attaches it to the list.
        mBlogListAdapter = new BlogListAdapter(this, mBlogItemHistoryList);
        mConfiguration = ApplicationController.getConfiguration(this);
        initView();
        initData();
        applyThemeWithConfigArg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns null on every path; pages reach the screen only through publishProcessData, so the
     * completion callback gets no data. With no task data or no logged-in user nothing is
     * requested, and completion still shows the no_blog tip.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncLoadData, Object taskData) {
        if (taskData == null) {
            return null;
        }

        final User user = LoginUserManager.getLoginUser(mConfiguration);
        if (user == null) {
            return null;
        }
        TaskData Data = (TaskData) taskData;
        int type = Data.getType();
        ClientRecvObject clientRecvObject = null;
        switch (type) {
            case TYPE_LOAD_INIT:
                // The first page passes no content id and the current time in milliseconds as the
                // starting timestamp, page 1 with PAGE_SIZE items.
                clientRecvObject = BlogConnector.getBlogHistoryContents(this,
                        mCategoryId, null, String.valueOf(System.currentTimeMillis()),
                        1, PAGE_SIZE, BlogItem.ENTITY_CREATOR, user);
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    ArrayList<Entity> entityList = (ArrayList<Entity>) clientRecvObject
                            .getClientData();
                    if (entityList != null && entityList.size() > 0) {
                        for (Entity entity : entityList) {
                            BlogItem blogItem = (BlogItem) entity;
                            // Each item is stamped with the logged-in user's id before it is
                            // published.
                            blogItem.setUserId(user.getLoginId());
                        }
                        asyncLoadData.publishProcessData(entityList);
                    }
                }
                break;
            case TYPE_LOAD_PAGE:
                // With an empty history there is no cursor, so no request is made.
                if (mBlogItemHistoryList.size() > 0) {
                    BlogItem blogItem = mBlogItemHistoryList.get(mBlogItemHistoryList.size() - 1);
                    // The last item's content id and timestamp mark where the next page starts;
                    // for example an item with content id 88 and timestamp 5000 sends "88" and
                    // "5000". The page number stays 1, and the cursor selects the position.
                    clientRecvObject = BlogConnector.getBlogHistoryContents(this,
                            mCategoryId, String.valueOf(blogItem.getContentID()),
                            String.valueOf(blogItem.getTimeStamp()),
                            1, PAGE_SIZE, BlogItem.ENTITY_CREATOR, user);
                    if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                        ArrayList<Entity> entityList = (ArrayList<Entity>) clientRecvObject
                                .getClientData();
                        if (entityList != null && entityList.size() > 0) {
                            for (Entity entity : entityList) {
                                blogItem = (BlogItem) entity;
                                blogItem.setUserId(user.getLoginId());
                            }
                            asyncLoadData.publishProcessData(entityList);
                        }
                    }
                }
                break;
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskData, Object loadData) {
        // Runs after both load types: ends the pull indicator and sets the empty view to its error
        // state with the no_blog tip.
        mListView.onRefreshComplete();
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(getString(R.string.no_blog));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item is read from the row view's tag, not from the adapter position.
        BlogItem blogItem = (BlogItem) view.getTag();
        int type = blogItem.getType();
        // Type 1 opens the blog screen; types 2 and 6 open a note; other types do nothing.
        if (type == 1) {
            ActivityBuilder.openBlogActivity(this, mConfiguration,
                    blogItem.getCategoryId(), Integer.parseInt(blogItem.getContentID()),
                    blogItem.getTitle(), false);
        } else if (type == 2 || type == 6) {
            ForumNote article = new ForumNote();
            String categoryId;
            int noteId;
            // If the content id does not parse as an int, the two fields are read the other way
            // round: category id "12" with content id "abc" gives category "abc" and note id 12.
            try {
                categoryId = blogItem.getCategoryId();
                noteId = Integer.parseInt(blogItem.getContentID());
            } catch (Exception ex) {
                categoryId = blogItem.getContentID();
                noteId = Integer.parseInt(blogItem.getCategoryId());
            }
            article.setCategoryId(categoryId);
            article.setNoteId(noteId);
            ActivityBuilder.openNoteActivity(this, mConfiguration, article);
        }
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button closes the screen and consumes the event.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
