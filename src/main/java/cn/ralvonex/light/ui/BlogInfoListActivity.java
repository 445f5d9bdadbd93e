/*
 * Shows the blogs of one category passed in the launching intent, with pull-down to reload from
 * the start and pull-up to fetch the next page of ten. A load first fills the shared list from the
 * local database and marks entries against the locally stored subscriptions, then runs a
 * background task that fetches the category page and, on a full reload, the user's subscriptions.
 * The results come back through the listener callbacks, which merge them into the shared list,
 * redraw it, and write a copy back to the database on a separate thread. Subscribe and unsubscribe
 * buttons in the rows run the same task class with their own type codes, and returning from a
 * blog's detail screen updates the clicked item's subscription flag.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.BlogInfoListAdapter;
import cn.ralvonex.light.bo.BlogInfoBo;
import cn.ralvonex.light.bo.NewMicrobbsCategory;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.BlogInfosDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.NewMicrobbsBlogConnector;
import cn.ralvonex.light.network.NewMicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 道社区分类的博客信息
 */
public class BlogInfoListActivity extends ActionBarActivityBase implements AdapterView.OnItemClickListener,
		AsyncLoadDataListenerEx, View.OnClickListener {
	/**
	 * Type codes carried in TaskData so the shared async callbacks can tell a category page load
	 * from a subscribe or unsubscribe request.
	 */
	private static final int LOAD_CATEGORY_DATA_TYPE = 0;
	private static final int ADD_WIRESUB = 1;
	private static final int DEL_WIRESUB = 2;
	/**
	 * Number of blogs requested per server page.
	 */
	private static final int PAGE_SIZE = 10;
	private NewMicrobbsCategory mNewMicrobbsCategory;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Subscriptions used to mark items: set from the local database by each full reload, and
	 * replaced by the server's list when that fetch succeeds.
	 */
	private List<Entity> mOrderBlogInfosList;
	private BlogInfoListAdapter mBlogListAdapter;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place rather than
	 * reassigned, so the adapter keeps seeing the same instance.
	 */
	private final List<Entity> mBlogInfosOfCateGory = new ArrayList<Entity>();
	private Button mRefreshButton;
	/**
	 * Item opened by the last row click, kept so onActivityResult can update it; cleared after a
	 * successful update.
	 */
	private BlogInfoBo mClickBlogInfoBo;
	/**
	 * Last item of the most recent non-empty server page; its server id becomes the start id of
	 * the next page.
	 */
	private BlogInfoBo mLastBlogInfoBo;
	private ConfigurationEx mConfiguration;
	private EmptyViewHelper mEmptyViewHelper;
	private static final String TAG = "BlogInfoListActivity";

	@Override
	protected void initActionBar() {
		// The category arrives as the serializable extra blog_category; the title and every later
		// load read it.
		Intent intent = getIntent();
		if (intent != null) {
			mNewMicrobbsCategory = (NewMicrobbsCategory) intent
					.getSerializableExtra("blog_category");
		}
		super.initActionBar();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(mNewMicrobbsCategory.getName());
		displayActionBack(actionBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_list_main);
		mConfiguration = ApplicationController.getConfiguration(this);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.blog_category_listview);
		View emptyView = findViewById(R.id.empty);
		mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
		mEmptyViewHelper.setViewEnabled(false);
		mBlogListAdapter = new BlogInfoListAdapter(mBlogInfosOfCateGory, this, this);
		mPullToRefreshListView.setEmptyView(emptyView);
		mPullToRefreshListView.setAdapter(mBlogListAdapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A null start id reloads from the first page and replaces the list; this call is
				// not silent, so cached local data is drawn at once.
				loadData(null, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNextData();
			}
		});
		mPullToRefreshListView.setOnItemClickListener(this);
		// The refresh button lives inside the empty view, so it is only reachable while the list
		// shows nothing, such as after the no-network case.
		mRefreshButton = (Button) emptyView.findViewById(R.id.refresh_btn);
		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(null, false);
			}
		});
		onNightModeChanged();
		// The first load is silent: cached data fills the list without a notify call here, and the
		// adapter is notified when the server page arrives.
		loadData(null, true);
	}

	/**
	 * 读取下更多的数据
	 */
	private void loadNextData() {
		// Before any page has loaded the start id stays null, so a pull-up then acts as a full
		// reload; a last item with server id 42 gives the start id "42".
		String startId = null;
		if (mLastBlogInfoBo != null) {
			startId = "" + mLastBlogInfoBo.getServerId();
		}
		loadData(startId, true);
	}

	/**
	 * 读取相关的数据
	 * 
	 * @param startId
	 * @param isSlient
	 */
	private void loadData(String startId, boolean isSlient) {
		// Without a network nothing is loaded: the no-network empty view is shown and the pull
		// indicator is released so it does not keep spinning.
		if (!ContextUtils.checkNetworkConnection(BlogInfoListActivity.this)) {
			ContextUtils.showToast(BlogInfoListActivity.this, R.string.noconnectionremind);
			mEmptyViewHelper.setNoNetworkEmptyView(true);
			mPullToRefreshListView.onRefreshComplete();
			return;
		} else {
			mEmptyViewHelper.setNoNetworkEmptyView(false);
		}
		// 如果为空，表明是初始化值，则先去本地库中读取数据
		if (null == startId) {
			// Only a full reload reads the local database; paging keeps the current list and the
			// subscription list already held.
			mOrderBlogInfosList = loadLocalData(isSlient);
			if (mBlogInfosOfCateGory != null && mBlogInfosOfCateGory.size() > 0) {
			}
		}
		// The start id travels in TaskData and is read back by the background and update
		// callbacks, where null means reload from the start.
		TaskData taskData = new TaskData(LOAD_CATEGORY_DATA_TYPE, startId);
		LoadDataAsyncTaskEx productListTask = new LoadDataAsyncTaskEx(BlogInfoListActivity.this,
				mConfiguration, this, taskData, getString(R.string.loading));
		productListTask.execute();
	}

	/**
	 * 数据到本地库中读取数据,将本地的数据和订阅库的内容进行 签署
	 */
	private List<Entity> loadLocalData(boolean silent) {
		User loginUser = LoginUserManager.getLoginUser(mConfiguration);
		// 从本地库中进行读取数据
		List<Entity> categoryBlogInfoList = BlogInfosDBDataManager.queryBlogListByCategoryId(
				BlogInfoListActivity.this, mNewMicrobbsCategory.getId());
		// 订阅库
		List<Entity> orderInfoList = BlogInfosDBDataManager.queryOrderBlog(
				BlogInfoListActivity.this, loginUser);
		if (mBlogInfosOfCateGory != null) {
			mBlogInfosOfCateGory.clear();
			// Replaces the list contents with the cached blogs of this category, then flags the
			// ones found in the subscription table.
			mBlogInfosOfCateGory.addAll(categoryBlogInfoList);
			// 更新订阅节点信息
			filterListBlogIdEqual(mBlogInfosOfCateGory, orderInfoList);
		}
		// In silent mode the list contents change without notifying the adapter.
		if (!silent) {
			mBlogListAdapter.notifyDataSetChanged();
		}
		// Returns the stored subscriptions rather than the category list; the caller keeps them to
		// mark pages that arrive later.
		return orderInfoList;
	}

	/**
	 * 将订阅列表中出现的博客标记为已订阅
	 * 
	 * @param totalBlogList 从server端进行拉下来的数据
	 * @param orderList 返回订阅的。
	 */
	private List<Entity> filterListBlogIdEqual(List<Entity> totalBlogList, List<Entity> orderList) {
		// A null or empty list on either side returns the first list unchanged.
		if (totalBlogList == null || totalBlogList.size() <= 0 || orderList == null
				|| orderList.size() <= 0) {
			return totalBlogList;
		}
		// Compares every blog id with every subscribed id and only ever sets the flag to true,
		// never clears it; with blogs a, b, c and subscriptions b, only b is flagged.
		for (Entity totalEntity : totalBlogList) {
			BlogInfoBo blogInfoBo = (BlogInfoBo) totalEntity;
			String totalBlogId = blogInfoBo.getBlogId();
			for (Entity orderBlog : orderList) {
				String orderBlogId = ((BlogInfoBo) orderBlog).getBlogId();
				if (totalBlogId.equals(orderBlogId)) {
					blogInfoBo.setSubscribe(true);
					break;
				}
			}
		}
		return totalBlogList;
	}

	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Remembers the clicked item so the detail screen's result can update it, and passes its
		// current subscription flag along with the request code that onActivityResult checks.
		BlogInfoBo blogInfoBo = (BlogInfoBo) parent.getItemAtPosition(position);
		mClickBlogInfoBo = blogInfoBo; // 点击的信息对象。
		ActivityBuilder.showBlogInfoActivity(this, blogInfoBo.getBlogId(),
				1, blogInfoBo.isSubscribe(), ActivityBuilder.BLOG_INFO_REQUEST_CODE);
	}

	@Override
	public void onNightModeChanged() {
		applyThemeWithConfigArg();
		pullToRefreshListViewNightModeChanged(mPullToRefreshListView, mBlogListAdapter);
		if (mEmptyViewHelper != null) {
			mEmptyViewHelper.onNightModeChanged();
		}
	}

	/**
	 * Reapplies night mode to the pull view and its inner ListView, removes the divider, and
	 * redraws the rows; a null adapter is skipped.
	 */
	private void pullToRefreshListViewNightModeChanged(PullToRefreshListView view, BaseAdapter adapter) {
		view.setNightModeChanged();
		EntityListView.initList(view.getRefreshableView());
		view.getRefreshableView().setDivider(null);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (getOptionMenu() != null) {
			getOptionMenu().close();
		}
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 点击操作
	 */
	@Override
	public void onClick(View v) {
		// Row buttons carry their BlogInfoBo in the view tag; the adapter was given this activity
		// as its click listener.
		switch (v.getId()) {
		case R.id.order_blog_panel:
			addWireSub((BlogInfoBo) v.getTag());
			break;
		case R.id.order_blog_cancle_panel:
			delWireSub((BlogInfoBo) v.getTag());
			break;
		default:
			break;
		}
	}

	private void addWireSub(BlogInfoBo blogInfoBo) {
		// The blog object itself is the task payload, read back in both the background and the
		// completion callbacks.
		TaskData taskData = new TaskData(ADD_WIRESUB, blogInfoBo);
		LoadDataAsyncTaskEx orderTask = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData,
				getString(R.string.ordering));
		orderTask.execute();
	}

	private void delWireSub(BlogInfoBo blogInfoBo) {
		TaskData taskData = new TaskData(DEL_WIRESUB, blogInfoBo);
		LoadDataAsyncTaskEx orderTask = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData,
				getString(R.string.cancle_ordering));
		orderTask.execute();
	}

	@Override
	public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
		TaskData taskData = (TaskData) data;
		User loginUser = LoginUserManager.getLoginUser(mConfiguration);
		if (taskData.getType() == LOAD_CATEGORY_DATA_TYPE) {
			String startId = (String) taskData.getObjectData();
			ClientRecvObject subBlogsObject = null;
			// The subscription list is fetched only on a full reload; paging reuses the one
			// already held.
			if (null == startId) { // 如果从头开始读取，则以为着要刷新，这时就需要启动订阅进行刷新
				subBlogsObject = NewMicrobbsBlogConnector.getSubBlogsByUserId(
						BlogInfoListActivity.this, loginUser);
			}
			// 分类信息文章进行拉取下来
			ClientRecvObject clientRecvObject = NewMicrobbsBlogConnector.getBlogsByCategoryId(
					BlogInfoListActivity.this, mNewMicrobbsCategory.getId(), PAGE_SIZE, startId);
			if (clientRecvObject != null && clientRecvObject.isSuccess()) {
				List<Entity> blogInfoList = (List<Entity>) clientRecvObject.getClientData();
				// An empty page leaves mLastBlogInfoBo unchanged, so the next pull-up asks for the
				// same start id again.
				if (blogInfoList.size() > 0) {
					mLastBlogInfoBo = (BlogInfoBo) blogInfoList.get(blogInfoList.size() - 1);
				}
				// The stored subscription table is rewritten only when the server fetch succeeded;
				// otherwise the list read from the local database stays in use.
				if (subBlogsObject != null && subBlogsObject.isSuccess()) {
					// 将数据写入订阅表
					mOrderBlogInfosList = (List<Entity>) subBlogsObject.getClientData();
					BlogInfosDBDataManager.updateOrderList(this, mOrderBlogInfosList, loginUser, true);
				}
				// A page is published only on success; a failed result is still returned for the
				// completion callback.
				task.publishProcessData(blogInfoList);
			}
			return clientRecvObject;
		} else if (taskData.getType() == ADD_WIRESUB) {
			UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_sub_blog_list_open);
			return NewMicrobbsConnector.addWireSub(this, ((BlogInfoBo) taskData.getObjectData()).getBlogId(),
					loginUser);
		} else if (taskData.getType() == DEL_WIRESUB) {
			UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_sub_blog_list_cancel);
			return NewMicrobbsConnector.delWireSub(this, ((BlogInfoBo) taskData.getObjectData()).getBlogId(),
					loginUser);
		}
		// An unknown type code yields null.
		return null;
	}

	@Override
	public void onAsyncLoadUpdateDataProcess(Object data, Object... values) {
		TaskData taskData = (TaskData) data;
		String startId = (String) taskData.getObjectData();
		List<Entity> listBlogInfo = (List<Entity>) values[0];
		if (taskData.getType() == LOAD_CATEGORY_DATA_TYPE) {
			// A null start id replaces the list; otherwise the page is appended, so ten items plus
			// a next page of ten gives twenty.
			if (startId == null) {
				mBlogInfosOfCateGory.clear();
			}
			mBlogInfosOfCateGory.addAll(listBlogInfo);
			// 更新订阅节点信息
			filterListBlogIdEqual(mBlogInfosOfCateGory, mOrderBlogInfosList);
			// 更新列表
			mBlogListAdapter.notifyDataSetChanged();
			// The copy is taken on this thread so the background database write does not read the
			// live list while later pages change it.
			final List<Entity> blogListCopy = new ArrayList<Entity>(mBlogInfosOfCateGory);
			new Thread() {
				@Override
				public void run() {
					// 更数据库
					BlogInfosDBDataManager.updateBlogList(BlogInfoListActivity.this,
							blogListCopy, true, mNewMicrobbsCategory.getId());
				}
			}.start();
		}
	}

	@Override
	public void onGetAsyncLoadDataCompleted(Object data, Object resultObj) {
		TaskData taskData = (TaskData) data;
		User loginUser = LoginUserManager.getLoginUser(mConfiguration);
		ClientRecvObject clientRecvObject = (ClientRecvObject) resultObj;
		if (taskData.getType() == LOAD_CATEGORY_DATA_TYPE) {
			mPullToRefreshListView.OnRefreshSuccess();
			// Once the adapter holds as many rows as the category's blog count, pulling is
			// disabled; a category of 25 stops after pages of 10, 10 and 5.
			if (mNewMicrobbsCategory.getBlogNumber() == mBlogListAdapter.getCount()) {
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		} else if (taskData.getType() == ADD_WIRESUB) {
			// On success the local subscription data is updated and the rows redrawn; otherwise
			// the error carried by the result is shown.
			if (clientRecvObject != null && clientRecvObject.isSuccess()) {
				BlogInfosDBDataManager.addWireDBAndNotice(this, (BlogInfoBo) taskData.getObjectData(),
						loginUser);
				mBlogListAdapter.notifyDataSetChanged();
			} else {
				ClientMessageUtils.showErrorMessage(BlogInfoListActivity.this, clientRecvObject);
			}
		} else if (taskData.getType() == DEL_WIRESUB) {
			if (clientRecvObject != null && clientRecvObject.isSuccess()) {
				BlogInfosDBDataManager.delWireDBAndNotice(this, (BlogInfoBo) taskData.getObjectData(),
						loginUser);
				mBlogListAdapter.notifyDataSetChanged();
			} else {
				ClientMessageUtils.showErrorMessage(BlogInfoListActivity.this, clientRecvObject);
			}
		}
	}

	@Override
	public void onGetAsyncLoadDataCanceled(Object data) {
		// A canceled category load releases the pull indicator; canceled subscription tasks need
		// no cleanup.
		TaskData taskData = (TaskData) data;
		if (taskData.getType() == LOAD_CATEGORY_DATA_TYPE) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * 从博客查看返回。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the blog detail screen is handled here.
		if (requestCode == ActivityBuilder.BLOG_INFO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// 对订阅进行了操作。
			if (mClickBlogInfoBo != null) {
				try {
					// The new flag comes from the extra extra_blog_attention and defaults to false
					// when it is missing.
					mClickBlogInfoBo.setSubscribe(data
							.getBooleanExtra("extra_blog_attention", false));
					User loginUser = LoginUserManager.getLoginUser(mConfiguration);
					BlogInfosDBDataManager.insertOrderBlogInfo(this, mClickBlogInfoBo, loginUser);
					// 通知订阅
					mBlogListAdapter.notifyDataSetChanged();
					// Cleared so a later result is not applied to the same item.
					mClickBlogInfoBo = null;
				} catch (Exception ralvonexClientException) {
					ralvonexClientException.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
