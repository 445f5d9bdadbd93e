/*
 * Shows paged book search results for the keyword that the host activity put in the arguments, in
 * a vertical list wrapped by a header/footer adapter. initView creates the list, adapter and
 * presenter; initEventAndData reads the keyword and asks the presenter for the first page. The
 * presenter reports back through loadData for a fresh page, loadMore for later pages,
 * setHasMoreFlag and setRecyclerFooterState. Scrolling to the end loads the next page while
 * hasMore is true. A network error turns the footer into a retry button.
 */
package cn.ralvonex.light.reader.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.reader.adapter.SearchResultAdapter;
import cn.ralvonex.light.reader.base.BaseFragment;
import cn.ralvonex.light.reader.base.contract.SearchResultContract;
import cn.ralvonex.light.reader.model.bean.SearchResultBean;
import cn.ralvonex.light.reader.presenter.search.SearchResultPresenter;
import cn.ralvonex.light.reader.ui.reader.BookSummaryActivity;
import cn.ralvonex.light.reader.view.ninjaview.NotifyingRecyclerview;
import cn.ralvonex.light.reader.view.recyclerview.EndlessRecyclerOnScrollListener;
import cn.ralvonex.light.reader.view.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import cn.ralvonex.light.reader.view.recyclerview.LoadingFooter;
import cn.ralvonex.light.reader.view.recyclerview.RecyclerViewStateUtils;
import cn.ralvonex.user.LoginUserManager;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends BaseFragment implements SearchResultContract.View {
    public static final String SEARCH_KEYWORD = "search_keyword";
    private NotifyingRecyclerview mSearchResultListView;
    private SearchResultAdapter searchResultAdapter;
    private List<SearchResultBean.DataBean.ListBean> searchResultList = new ArrayList<>();
    private SearchResultContract.Presenter presenter;
    private String keyWord;
    /**
     * Set by the presenter. It starts true, so the first scroll to the bottom requests another
     * page.
     */
    private boolean hasMore = true;

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            //这里多一次判断,防止快速滚动时多次调用
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mSearchResultListView);
            // Skips the request while the footer already shows Loading, so the same page is not
            // requested twice.
            if (state == LoadingFooter.State.Loading) {
                return;
            }
            // With no more pages, the footer switches to TheEnd instead of making a request.
            if (hasMore) {
                // loading more
                RecyclerViewStateUtils.setFooterViewState(getActivity(), mSearchResultListView, LoadingFooter.State.Loading, null);
                presenter.getMoreSearchResult(keyWord);
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(mSearchResultListView, LoadingFooter.State.TheEnd);
            }
        }
    };


    /**
     * Retry handler, attached to the footer only in the NetWorkError state. It requests the next
     * page again for the same keyword.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerViewStateUtils.setFooterViewState(getActivity(), mSearchResultListView, LoadingFooter.State.Loading, null);
            presenter.getMoreSearchResult(keyWord);
        }
    };


    /**
     * Returns the logged-in user, built from the host activity's application configuration.
     */
    @Override
    public User getUser() {
        return LoginUserManager.getLoginUser(ApplicationController.getConfiguration(getActivity()));
    }

    @Override
    public void gotoBookSummary(String bookId) {
        BookSummaryActivity.startActivity(getActivity(), "" + bookId);
    }


    @Override
    protected void initEventAndData() {
        super.initEventAndData();
        // The keyword must be read here, before the first request. The activity sets these
        // arguments before each swap to this fragment.
        keyWord = getArguments().getString(SEARCH_KEYWORD);
        searchResultAdapter.setSearchResultListItemClick(new SearchResultAdapter.ISearchResultListItemClick() {
            @Override
            public void onBookItemClick(int bookId) {
                gotoBookSummary("" + bookId);
            }
        });
        presenter.getSearchResult(keyWord);
    }

    @Override
    protected void initView(View view) {
        mSearchResultListView = view.findViewById(R.id.view_main);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mSearchResultListView.setLayoutManager(manager);
        searchResultAdapter = new SearchResultAdapter(getContext(), searchResultList);
        HeaderAndFooterRecyclerViewAdapter headerAdapter = new HeaderAndFooterRecyclerViewAdapter(searchResultAdapter);
        mSearchResultListView.setAdapter(headerAdapter);
        mSearchResultListView.addOnScrollListener(mOnScrollListener);

        presenter = new SearchResultPresenter();
        presenter.attachView(this);
    }

    @Override
    public void loadData(List<SearchResultBean.DataBean.ListBean> data) {
        // A fresh page replaces the list reference, so later loadMore calls append to the list the
        // presenter passed in.
        searchResultList = data;
        searchResultAdapter.refreshData(data);
    }

    @Override
    public void loadMore(List<SearchResultBean.DataBean.ListBean> data) {
        searchResultList.addAll(data);
        searchResultAdapter.refreshData(searchResultList);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears whatever list is current, which after loadData is the list the presenter
        // supplied.
        searchResultList.clear();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_search_result;
    }

    /**
     * Reloads the first page for the same keyword through getSearchResult, so the results arrive
     * through loadData again.
     */
    @Override
    protected void refreshData() {
        presenter.getSearchResult(keyWord);
    }

    @Override
    public void setHasMoreFlag(boolean hasMore) {
        this.hasMore = hasMore;

    }

    @Override
    public void setRecyclerFooterState(LoadingFooter.State state) {
        // Only the error state carries the click listener, which makes the footer tappable to
        // retry. Other states are set without one.
        if (state == LoadingFooter.State.NetWorkError) {
            RecyclerViewStateUtils.setFooterViewState(getActivity(), mSearchResultListView, state, mFooterClick);
        } else {
            RecyclerViewStateUtils.setFooterViewState(mSearchResultListView, state);
        }
    }
}
