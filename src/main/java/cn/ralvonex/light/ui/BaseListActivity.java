/*
 * Base class for paged list screens: subclasses build each row in getListItemView and load pages
 * through requestData(getRequestType()). Pulling down resets to page 1 in reload mode; pulling up
 * moves to the next page in load-more mode. processRequestData then either replaces or extends
 * mList according to mMode. A footer appears once a page returns fewer than mPageSize items.
 */
package cn.ralvonex.light.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListActivity extends BaseRequestActivity {

    public static int LOAD_MODE_RELOAD = 1;
    public static int LOAD_MODE_LOAD_MORE = 2;
    protected View mRootLayout;
    protected ListAdapter mListAdapter;
    protected PullToRefreshListView mListView;
    protected View mFooter;// 列表底部
    /**
     * Set back to 1 on reload and raised by one before each load-more request.
     */
    protected int mPageIndex = 1;// 默认为第1页
    protected int mPageSize = 10;// 每页默认10条
    protected int mMode = LOAD_MODE_RELOAD;
    protected List<Entity> mList;

    protected abstract View getListItemView(int position, View convertView, ViewGroup parent, Object item);

    /**
     * Override hook for list setup; by default it attaches the adapter, which initView creates
     * just before calling it.
     */
    protected void initListView(PullToRefreshListView listView) {
        listView.setAdapter(mListAdapter);
    }

    @Override
    protected void initView() {
        mRootLayout = findViewById(R.id.layout_root);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, mRootLayout);
        super.initView();
        mListAdapter = new ListAdapter();
        mList = new ArrayList<Entity>();
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        initListView(mListView);
        mListView.setEmptyView(mEmptyView);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData(getRequestType());
            }

        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onReloadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onLoadMore();
            }
        });

        // The end-of-list footer starts hidden and is shown by processRequestData on a short page.
        mFooter = View.inflate(this, R.layout.reward_listview_footer_info, null);
        mFooter.setVisibility(View.GONE);
        mListView.getRefreshableView().addFooterView(mFooter);
    }

    protected void onLoadMore() {
        // When offline the page index does not advance, and the spinner is stopped so the pull
        // gesture ends.
        if (ContextUtils.checkNetworkConnection(this)) {
            mMode = LOAD_MODE_LOAD_MORE;
            mPageIndex++;
            requestData(getRequestType());
        } else {
            mListView.onRefreshComplete();
            ContextUtils.showToast(this, R.string.noconnectionremind);
        }
        mFooter.setVisibility(View.GONE);
    }

    protected void onReloadData() {
        mPageIndex = 1;
        mMode = LOAD_MODE_RELOAD;
        mFooter.setVisibility(View.GONE);
        requestData(getRequestType());
    }

    @Override
    protected void onResume() {
        super.onResume();
        onNightModeChanged();
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Null data leaves the list unchanged, but the refresh spinner is still stopped. With a page
     * size of 10, a page of 7 items is appended and shows the footer; an empty page shows the
     * footer and adds nothing.
     */
    @Override
    protected void processRequestData(String requestTag, Object data) {
        if (data != null) {
            if (mMode == LOAD_MODE_RELOAD) {
                mList.clear();
            }
            List<Entity> moreList = (List<Entity>) data;
            if (moreList.size() == 0 || moreList.size() < mPageSize) {
                mFooter.setVisibility(View.VISIBLE);
            }
            if (moreList.size() > 0) {
                mList.addAll(moreList);
            }
            mListAdapter.notifyDataSetChanged();
        }
        mListView.onRefreshComplete();
    }

    /**
     * The adapter reads mList directly, so any change to the list needs notifyDataSetChanged;
     * every item id is 0.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getListItemView(position, convertView, parent, getItem(position));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_list;
    }
}
