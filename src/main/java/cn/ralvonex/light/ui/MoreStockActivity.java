/*
 * Shows the stocks linked to a forum note, taken from the "constant_note" extra, two to a row, in
 * server pages of 50. Pull-down reloads page 1 and replaces the lists. Pull-up fetches the next
 * page and appends it. mStocks holds the flat stock list, and mDoubleStocks holds the same stocks
 * paired for the adapter, so both change together in the completion callback. Tapping a stock
 * returns it, together with the stock after it in mStocks, as the RESULT_OK Intent and finishes.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ArticleStock;
import cn.ralvonex.bo.ArticleStockList;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreStockActivity extends ActionBarActivityBase implements AsyncLoadDataListenerEx {
    /**
     * The page size requested from selectArticleStock. It is even, so a full page always pairs
     * into whole rows.
     */
    private static final int PAGE_SIZE = 50;
    private ForumNote noteEntity;
    private final static int LOAD_DATA = 1;
    private final static int LOAD_NEXT_DATA = 2;
    /**
     * mStocks is the flat list used for selection and for finding a stock's neighbour.
     * mDoubleStocks is the same data paired, and the adapter is bound to it.
     */
    private final List<Entity> mStocks = new ArrayList<Entity>();
    private final List<Entity> mDoubleStocks = new ArrayList<Entity>();
    private StocksAdapter mStocksAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * The 1-based page last requested. It goes up before a next-page task and back down when that
     * task fails or is cancelled.
     */
    private int mPageNumber = 1;
    /**
     * Set only by a first-page response. It stays 0 until then, so loadNextPageData stops at once.
     */
    private int mPageCount;
    private ArticleStock mSelectStock;

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle(R.string.author_refer_to_stock);
        displayActionBack(supportActionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stocks_more);
        // noteEntity must be non-null, since the load callback reads its category and note id.
        // mSelectStock is optional and only affects highlighting.
        noteEntity = (ForumNote) getIntent().getSerializableExtra("constant_note");
        mSelectStock = (ArticleStock) getIntent().getSerializableExtra("stock_selected");
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.stocks_more_listview);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadNextPageData();
            }
        });
        // The adapter holds mDoubleStocks itself, so changing that list and calling
        // notifyDataSetChanged refreshes the rows.
        mStocksAdapter = new StocksAdapter(mDoubleStocks);
        mPullToRefreshListView.setAdapter(mStocksAdapter);
        // The first page loads immediately. onNightModeChanged runs after the adapter is set so it
        // can refresh it.
        loadData();
        onNightModeChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Resets to page 1. The LOAD_DATA tag tells the completion callback to replace the lists
     * rather than append.
     */
    private void loadData() {
        if (!ContextUtils.checkNetworkConnection(this)) {
            return;
        }
        mPageNumber = 1;
        TaskData taskData = new TaskData(LOAD_DATA);
        new LoadDataAsyncTaskEx(this, this, taskData, getString(R.string.load_data)).execute();
    }

    private void loadNextPageData() {
        if (!ContextUtils.checkNetworkConnection(this)) {
            return;
        }
        // Example: with mPageNumber 2 and mPageCount 2, the check 3 > 2 stops the load and just
        // ends the pull animation.
        if (mPageNumber + 1 > mPageCount) {
            mPullToRefreshListView.onRefreshComplete();
            return;
        }
        // The page is incremented before execute(), because onGetAsyncLoadData reads mPageNumber
        // when it runs.
        mPageNumber++;
        TaskData taskData = new TaskData(LOAD_NEXT_DATA);
        new LoadDataAsyncTaskEx(this, this, taskData, getString(R.string.load_data)).execute();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object parameter) {
        ConfigurationEx configuration = ApplicationController.getConfiguration(this);
        User user = LoginUserManager.getLoginUser(configuration);
        // The note id is turned into a String by concatenation with an empty literal.
        return ForumConnector.selectArticleStock(this, noteEntity.getCategoryId(), "" + noteEntity.getNoteId(),
                mPageNumber, PAGE_SIZE, user);
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object parameter, Object object) {
        ClientRecvObject clientRecvObject = (ClientRecvObject) object;
        TaskData taskData = (TaskData) parameter;
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            ArticleStockList stockList = (ArticleStockList) clientRecvObject.getClientData();

            // Only a first-page load updates mPageCount, so later pages rely on the count from
            // page 1.
            if (taskData.getType() == LOAD_DATA) {
                mStocks.clear();
                mStocks.addAll(stockList.getList());
                mDoubleStocks.clear();
                mDoubleStocks.addAll(convertToDoubleStocks(mStocks));

                mPageCount = stockList.getPageCount();
            } else if (taskData.getType() == LOAD_NEXT_DATA) {
                mStocks.addAll(stockList.getList());
                // Each page is paired on its own. A page with an odd count ends in a half-filled
                // row, even if more pages follow.
                mDoubleStocks.addAll(convertToDoubleStocks(stockList.getList()));
            }

            // Pull-up stays on only while pages remain. For example, on page 1 of 3 the mode is
            // BOTH, and on page 3 of 3 it is PULL_FROM_START.
            if (mPageNumber + 1 > mPageCount) {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            // Runs before notifyDataSetChanged so the highlight shows when the rows are drawn.
            checkSelectStock();

            mStocksAdapter.notifyDataSetChanged();
        } else if (clientRecvObject != null) {
            ContextUtils.showToast(this, clientRecvObject.getMessage());
        }
        // Rolls back the page counter, so the next pull-up asks for the same page again.
        if ((clientRecvObject == null || !clientRecvObject.isSuccess()) && taskData.getType() == LOAD_NEXT_DATA) {
            mPageNumber--;
        }

        mPullToRefreshListView.onRefreshComplete();
    }

    /**
     * Matches by stock name only and marks only the first match. It never clears flags on other
     * stocks. mSelectStock's name must be non-null.
     */
    private void checkSelectStock() {
        if (mSelectStock != null) {
            for (Entity stock : mStocks) {
                ArticleStock entity = (ArticleStock) stock;
                if (mSelectStock.getStockName().equals(entity.getStockName())) {
                    entity.setSelect(true);
                    return;
                }
            }
        }
    }

    /**
     * Groups entries two by two into DoubleStock rows. Example: 5 entries become (0,1), (2,3) and
     * (4,null). A null list gives an empty list.
     */
    private List<Entity> convertToDoubleStocks(List<Entity> list) {
        List<Entity> tList = new ArrayList<Entity>();
        if (list != null) {
            for (int i = 0; i < list.size(); i += 2) {
                Entity stock1 = list.get(i);
                Entity stock2 = null;
                if (i + 1 < list.size()) {
                    stock2 = list.get(i + 1);
                }

                DoubleStock doubleStock = new DoubleStock(stock1, stock2);
                tList.add(doubleStock);
            }
        }

        return tList;
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object parameter, Object... values) {
        // ignore
    }

    /**
     * A cancelled next-page load undoes the increment, the same way a failed one does.
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object parameter) {
        if (parameter instanceof TaskData && ((TaskData) parameter).getType() == LOAD_NEXT_DATA) {
            mPageNumber--;
        }
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        pullToRefreshListViewNightModeChanged(mPullToRefreshListView, mStocksAdapter);
    }

    /**
     * Re-applies the list's night-mode styling, removes the row dividers and, if the adapter
     * exists, rebinds the rows so they pick up the new colours.
     */
    private void pullToRefreshListViewNightModeChanged(PullToRefreshListView listView, BaseAdapter adapter) {
        listView.setNightModeChanged();
        EntityListView.initList(listView.getRefreshableView());
        listView.getRefreshableView().setDivider(null);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A thin adapter over the list passed in, with each item being one DoubleStock row. Item ids
     * are just positions.
     */
    class StocksAdapter extends BaseAdapter {
        private final List<Entity> entities;

        public StocksAdapter(List<Entity> entities) {
            this.entities = entities;
        }

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public Object getItem(int position) {
            return entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            DoubleStock entity = (DoubleStock) getItem(i);
            // Recycled views are always DoubleStockView, because that is the only row type this
            // adapter creates.
            if (view == null) {
                view = new DoubleStockView(MoreStockActivity.this);
            }
            ((DoubleStockView) view).fillData(entity);
            return view;
        }
    }

    /**
     * A row holding two stock panels. fillData stores each stock in its panel's tag, and onClick
     * reads it back from there.
     */
    class DoubleStockView extends LinearLayout implements View.OnClickListener {
        private final TextView stock1NameTv;
        private final TextView stock1CountTv;
        private final TextView stock1TimeTv;

        private final TextView stock2NameTv;
        private final TextView stock2CountTv;
        private final TextView stock2TimeTv;
        private final View stock1Panel;
        private final View stock2Panel;

        public DoubleStockView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.stocks_list_item, this);
            stock1NameTv = (TextView) findViewById(R.id.stock_1_name);
            stock1CountTv = (TextView) findViewById(R.id.stock_1_counts);
            stock1TimeTv = (TextView) findViewById(R.id.stock_1_time);
            stock2NameTv = (TextView) findViewById(R.id.stock_2_name);
            stock2CountTv = (TextView) findViewById(R.id.stock_2_counts);
            stock2TimeTv = (TextView) findViewById(R.id.stock_2_time);
            stock1Panel = findViewById(R.id.stock_1_panel);
            stock1Panel.setOnClickListener(this);
            stock2Panel = findViewById(R.id.stock_2_panel);
            stock2Panel.setOnClickListener(this);
        }

        private void fillData(DoubleStock doubleStock) {
            final ArticleStock stock1 = (ArticleStock) doubleStock.stock1;
            final ArticleStock stock2 = (ArticleStock) doubleStock.stock2;
            // Resets the second slot to visible first, because a recycled row may have hidden it
            // while showing a half-filled row.
            stock2NameTv.setVisibility(View.VISIBLE);
            stock2CountTv.setVisibility(View.VISIBLE);
            stock2TimeTv.setVisibility(View.VISIBLE);
            if (stock1 != null) {
                stock1NameTv.setText(stock1.getStockName() + ' ' + stock1.getStockCode());
                stock1CountTv.setText(getString(R.string.stock_count, stock1.getCounter()));
                stock1TimeTv.setText(TimeUtil.getTimeDesc(MoreStockActivity.this, stock1.getUpdateTime()));
                // The selected stock's name and count show in orange, and all others in light
                // blue.
                if (stock1.isSelect()) {
                    stock1NameTv.setTextColor(getResources().getColor(R.color.orange_color));
                    stock1CountTv.setTextColor(getResources().getColor(R.color.orange_color));
                } else {
                    stock1NameTv.setTextColor(getResources().getColor(R.color.common_light_blue));
                    stock1CountTv.setTextColor(getResources().getColor(R.color.common_light_blue));
                }
                stock1Panel.setTag(stock1);
            }

            if (stock2 != null) {
                stock2NameTv.setText(stock2.getStockName() + ' ' + stock2.getStockCode());
                stock2CountTv.setText(getString(R.string.stock_count, stock2.getCounter()));
                stock2TimeTv.setText(TimeUtil.getTimeDesc(MoreStockActivity.this, stock2.getUpdateTime()));

                if (stock2.isSelect()) {
                    stock2NameTv.setTextColor(getResources().getColor(R.color.orange_color));
                    stock2CountTv.setTextColor(getResources().getColor(R.color.orange_color));
                } else {
                    stock2NameTv.setTextColor(getResources().getColor(R.color.common_light_blue));
                    stock2CountTv.setTextColor(getResources().getColor(R.color.common_light_blue));
                }
                stock2Panel.setTag(stock2);
            } else {
                stock2NameTv.setVisibility(View.GONE);
                stock2CountTv.setVisibility(View.GONE);
                stock2TimeTv.setVisibility(View.GONE);
            }

            findViewById(R.id.divider1).setBackgroundResource(StyleUtils.getSectionLine(MoreStockActivity.this));
            findViewById(R.id.divider2).setBackgroundResource(StyleUtils.getSectionLine(MoreStockActivity.this));
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.stock_1_panel:
                case R.id.stock_2_panel:
                    final ArticleStock selectStock = (ArticleStock) view.getTag();
                    int indexPosition = mStocks.indexOf(selectStock);
                    indexPosition++;
                    if (indexPosition >= mStocks.size()) {
                        indexPosition = 0;
                    }
                    final ArticleStock nextStock = (ArticleStock) mStocks.get(indexPosition);
                    if (selectStock != null) {
                        Intent intent = new Intent();
                        selectStock.setSelect(true);
                        intent.putExtra("stock1", selectStock);

                        if (nextStock != null) {
                            nextStock.setSelect(false);
                            intent.putExtra("stock2", nextStock);
                        }

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One list row made of two stocks. stock2 is null only for the last entry of a page with an
     * odd count.
     */
    class DoubleStock extends Entity {
        private static final long serialVersionUID = -6988377163744550390L;
        Entity stock1;
        Entity stock2;

        public DoubleStock(Entity stock1, Entity stock2) {
            this.stock1 = stock1;
            this.stock2 = stock2;
        }
    }

}
