/*
 * Shows recent search keywords in a two-column grid under a header that holds a clear-all icon.
 * The keywords persist through SharedPreUtils under the SEARCHHISTORY key. initView builds the
 * views, adapter and header and attaches the presenter; initEventAndData then wires the clicks and
 * loads any saved list. Tapping an entry goes through doSearch to the host SearchBookActivity,
 * which then calls addSearchHistroy back on this fragment. Each change to the list (add, remove
 * one, clear) refreshes the adapter, writes the whole list back to storage and adds or removes the
 * header to match.
 */
package cn.ralvonex.light.reader.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.reader.adapter.SearchHistoryAdapter;
import cn.ralvonex.light.reader.base.BaseFragment;
import cn.ralvonex.light.reader.base.contract.SearchHistoryContract;
import cn.ralvonex.light.reader.presenter.search.SearchHistoryPresenter;
import cn.ralvonex.light.reader.utils.SharedPreUtils;
import cn.ralvonex.light.reader.view.ninjaview.NotifyingRecyclerview;
import cn.ralvonex.light.reader.view.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import cn.ralvonex.light.reader.view.recyclerview.HeaderSpanSizeLookup;
import cn.ralvonex.light.reader.view.recyclerview.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistroyFragment extends BaseFragment implements SearchHistoryContract.View {
    public static final String SEARCHHISTORY = "searchHistory";
    /**
     * Cap on stored keywords; entries beyond this many are trimmed from the tail on each add.
     */
    public static final int MAX_SEARCHHISTORY_COUNT = 6;
    private List<String> searchHistoryList = new ArrayList<>();
    private LinearLayout viewMain;
    private ImageView ivClearIcon;
    private NotifyingRecyclerview mSearchHistoryListView;
    private SearchHistoryAdapter searchHistoryAdapter;
    private SearchHistoryContract.Presenter presenter;
    private View recyclerHeader;

    /**
     * Moves a repeated keyword to the front instead of duplicating it, then trims the tail.
     * Example with six entries [a,b,c,d,e,f]: adding c gives [c,a,b,d,e,f] and nothing is trimmed.
     * Adding g gives seven entries, and the loop removes index 6, leaving [g,a,b,c,d,e].
     */
    @Override
    public void addSearchHistroy(String keyWord) {
        if (searchHistoryList.contains(keyWord)) {
            searchHistoryList.remove(keyWord);
        }
        searchHistoryList.add(0, keyWord);
        //处理历史记录为6
        if (searchHistoryList != null && searchHistoryList.size() > MAX_SEARCHHISTORY_COUNT) {
            // Removes from the end backwards, so the indexes still to be removed stay valid.
            for (int index = searchHistoryList.size() - 1; index >= MAX_SEARCHHISTORY_COUNT; index--) {
                searchHistoryList.remove(index);
            }
        }
        searchHistoryAdapter.refreshData(searchHistoryList);
        SharedPreUtils.getInstance().putObject(SEARCHHISTORY, searchHistoryList);
        // The header with the clear icon is set once the list holds at least one entry.
        RecyclerViewUtils.setHeaderView(mSearchHistoryListView, recyclerHeader);
    }

    @Override
    public void clearHistory() {
        searchHistoryList.clear();
        searchHistoryAdapter.refreshData(searchHistoryList);
        SharedPreUtils.getInstance().putObject(SEARCHHISTORY, searchHistoryList);
        // An empty history has no header, so the clear icon disappears along with the entries.
        RecyclerViewUtils.removeHeaderView(mSearchHistoryListView);
    }

    /**
     * Casts the host to SearchBookActivity, so this fragment works only inside that activity.
     */
    @Override
    public void doSearch(String keyWord) {
        ((SearchBookActivity) getActivity()).doSearch(keyWord);
    }

    /**
     * Depends on initView having already created the adapter, header and clear icon that are wired
     * here.
     */
    @Override
    protected void initEventAndData() {

        ivClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });
        searchHistoryAdapter.setBookListItemClick(new SearchHistoryAdapter.ISearchHistoryListItemClick() {
            @Override
            public void onRemoveItemClick(String keyword) {
                removeHistory(keyword);
            }

            @Override
            public void onSearchHistoryItemClick(String keyword) {
                doSearch(keyword);
            }
        });

        // Saved history replaces the in-memory list reference. The adapter gets the loaded list
        // through refreshData, and the header is added only when something was stored.
        if (SharedPreUtils.getInstance().getObject(SEARCHHISTORY, ArrayList.class) != null) {
            searchHistoryList = SharedPreUtils.getInstance().getObject(SEARCHHISTORY, ArrayList.class);
            searchHistoryAdapter.refreshData(searchHistoryList);
            RecyclerViewUtils.setHeaderView(mSearchHistoryListView, recyclerHeader);
        }
    }

    @Override
    protected void initView(View view) {
        viewMain = view.findViewById(R.id.view_main);
        mSearchHistoryListView = view.findViewById(R.id.recyclerview);
        searchHistoryAdapter = new SearchHistoryAdapter(getContext(), searchHistoryList);
        HeaderAndFooterRecyclerViewAdapter headerAdapter = new HeaderAndFooterRecyclerViewAdapter(searchHistoryAdapter);
        mSearchHistoryListView.setAdapter(headerAdapter);
        // Two columns. The HeaderSpanSizeLookup gets the wrapping adapter and this span count to
        // size header positions.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) mSearchHistoryListView.getAdapter(), gridLayoutManager.getSpanCount()));
        mSearchHistoryListView.setLayoutManager(gridLayoutManager);
        // The header is inflated with no parent, so its layout params are set by hand below for a
        // full-width, content-height row.
        recyclerHeader = LayoutInflater.from(getContext()).inflate(R.layout.header_book_search_history,null);
        TextView headerTitle = recyclerHeader.findViewById(R.id.tv_clear);
        headerTitle.getPaint().setFakeBoldText(true);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        recyclerHeader.setLayoutParams(params);
        ivClearIcon = recyclerHeader.findViewById(R.id.iv_clear_icon);
        presenter = new SearchHistoryPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Detaches the presenter so that it no longer holds this view after destruction.
            presenter.detachView();
        }
    }

    @Override
    public void removeHistory(String keyword) {
        searchHistoryList.remove(keyword);
        searchHistoryAdapter.refreshData(searchHistoryList);
        SharedPreUtils.getInstance().putObject(SEARCHHISTORY, searchHistoryList);
        // Unlike clearHistory, removing one entry keeps the header until the last entry goes.
        if(searchHistoryList.isEmpty()){
            RecyclerViewUtils.removeHeaderView(mSearchHistoryListView);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_search_history;
    }
}
