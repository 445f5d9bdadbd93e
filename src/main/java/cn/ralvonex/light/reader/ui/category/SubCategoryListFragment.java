/*
 * Shows a paged list of book summaries for a category, or for a recommendation type, with
 * swipe-to-refresh and load-more on scroll. initView reads the arguments and chooses one of three
 * presenters. The same param is then passed on every first-page and next-page request. The
 * presenter calls back into loadData, loadMore, setHasMoreFlag, setRecyclerFooterState and the
 * state methods, and together these drive the list contents and the footer. The footer state and
 * the swipe-refresh flag are checked so that only one request runs at a time.
 */
package cn.ralvonex.light.reader.ui.category;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.reader.adapter.BookListAdapter;
import cn.ralvonex.light.reader.base.BaseFragment;
import cn.ralvonex.light.reader.base.contract.SubCategoryListContract;
import cn.ralvonex.light.reader.model.bean.BookSummary;
import cn.ralvonex.light.reader.model.bean.Category;
import cn.ralvonex.light.reader.presenter.category.FreeSubCategoryListPresenter;
import cn.ralvonex.light.reader.presenter.category.MoreRecommendCategoryListPresenter;
import cn.ralvonex.light.reader.presenter.category.SubCategoryListPresenter;
import cn.ralvonex.light.reader.ui.reader.BookSummaryActivity;
import cn.ralvonex.light.reader.view.recyclerview.EndlessRecyclerOnScrollListener;
import cn.ralvonex.light.reader.view.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import cn.ralvonex.light.reader.view.recyclerview.LoadingFooter;
import cn.ralvonex.light.reader.view.recyclerview.RecyclerViewStateUtils;
import cn.ralvonex.user.LoginUserManager;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryListFragment extends BaseFragment implements SubCategoryListContract.View {
    private SubCategoryListContract.Present presenter;

    private SwipeRefreshLayout viewMain;
    private RecyclerView recyclerview;
    private BookListAdapter bookListAdapter;
    private Category category;
    private int recommandType;
    /**
     * Request argument shared by every call to the chosen presenter. It holds the Integer
     * recommendation type when one was given, and otherwise the Category.
     */
    private Object param;

    /**
     * Backing list for the adapter. loadData replaces it with the presenter's list, and loadMore
     * appends to whichever list is current.
     */
    private List<BookSummary> data = new ArrayList<>();
    /**
     * Set only by the presenter through setHasMoreFlag. When false, reaching the end of the list
     * shows the TheEnd footer instead of requesting another page.
     */
    private boolean hasMore = true;

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // A footer already in Loading means a next-page request is in flight, so this call is
            // dropped to avoid fetching the same page twice.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerview);
            if (state == LoadingFooter.State.Loading) {
                return;
            }

            // No next-page request is started while a pull-to-refresh reload is running.
            if (!viewMain.isRefreshing()) {
                if (hasMore) {
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerview, LoadingFooter.State.Loading, null);
                    presenter.getMoreSubCategoryList(param);
                } else {
                    RecyclerViewStateUtils.setFooterViewState(recyclerview, LoadingFooter.State.TheEnd);
                }
            }
        }
    };

    @Override
    protected void initEventAndData() {
        super.initEventAndData();

        viewMain.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        bookListAdapter.setBookListItemClick(new BookListAdapter.IBookListItemClick() {
            @Override
            public void onBookListItemClick(BookSummary book) {
                gotoBookSummary(book);
            }
        });

        // The loading state is shown before the first request. viewMain and bookListAdapter used
        // above are created earlier, in initView.
        stateLoading();
        refreshData();
    }

    @Override
    protected void initView(View view) {
        category = (Category) getArguments().getSerializable(SubCategoryListActivity.EXTRA_CATEGORY);
        // Defaults to 0 when absent. Any value above 0 overrides the category.
        recommandType = getArguments().getInt(SubCategoryListActivity.EXTRA_RECOMMAND_TYPE, 0);

        viewMain = (SwipeRefreshLayout) view.findViewById(R.id.view_main);
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        bookListAdapter = new BookListAdapter(getContext(), data);
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(bookListAdapter);
        recyclerview.setAdapter(mHeaderAndFooterAdapter);
        recyclerview.addOnScrollListener(mOnScrollListener);

        if (recommandType > 0) { // 更多推荐列表
            param = recommandType;
            presenter = new MoreRecommendCategoryListPresenter();
        } else {
            param = category;
            // A category id of -1 selects the free-list presenter. Every other id uses the normal
            // sub-category presenter.
            if (category.getCat_id() == -1) { // 免费频道子栏目
                presenter = new FreeSubCategoryListPresenter();
            } else { // 非免费频道子栏目
                presenter = new SubCategoryListPresenter();
            }
        }
        presenter.attachView(this);
    }

    @Override
    protected void refreshData() {
        presenter.getSubCategoryList(param);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subtype_list;
    }

    /**
     * Attached only to the network-error footer, so tapping it retries the same next-page request.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerview, LoadingFooter.State.Loading, null);
            presenter.getMoreSubCategoryList(param);
        }
    };

    @Override
    public void loadData(List<BookSummary> list) {
        // The fragment keeps the presenter's list itself, so later loadMore calls append into that
        // list.
        data = list;
        bookListAdapter.refreshData(data);
    }

    @Override
    public void loadMore(List<BookSummary> list) {
        data.addAll(list);
        bookListAdapter.refreshData(data);
    }

    @Override
    public void gotoBookSummary(BookSummary book) {
        BookSummaryActivity.startActivity(getActivity(), book.getBookid());
    }

    @Override
    public void setHasMoreFlag(boolean hasMoreFlag) {
        this.hasMore = hasMoreFlag;
    }

    @Override
    public void setRecyclerFooterState(LoadingFooter.State state) {
        // Only the error state gets a click listener, so only an error footer offers a retry on
        // tap.
        if(state == LoadingFooter.State.NetWorkError) {
            RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerview, state, mFooterClick);
        } else {
            RecyclerViewStateUtils.setFooterViewState(recyclerview, state);
        }
    }

    @Override
    public void endSwipeLayoutRefresh() {
        viewMain.setRefreshing(false);
    }

    @Override
    public User getUser() {
        // User taken from the host activity's configuration. The presenters pass it along with
        // their requests.
        return LoginUserManager.getLoginUser(ApplicationController.getConfiguration(this.getActivity()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
