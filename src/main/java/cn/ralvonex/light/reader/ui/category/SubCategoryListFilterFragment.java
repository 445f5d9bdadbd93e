/*
 * Shows one category's books as a paged list that the user can filter by serialize state, charge
 * type and sort order. The filter controls exist three times: a header row inside the list, a
 * ninja view built by NinjaViewHelper in the frame that holds the list, and a set in the error
 * layout. One checked-change listener keeps the three sets in step and writes each choice into a
 * single shared BookListFilter, which refreshData and the paging listeners pass to the presenter
 * with the category. The presenter answers through loadData, loadMore, setHasMoreFlag,
 * setRecyclerFooterState and the state methods. initView must run before initEventAndData, which
 * wires listeners onto the views and adapter that initView creates.
 */
package cn.ralvonex.light.reader.ui.category;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.reader.adapter.BookListAdapter;
import cn.ralvonex.light.reader.base.BaseFragment;
import cn.ralvonex.light.reader.base.contract.SubCategoryListFilterContract;
import cn.ralvonex.light.reader.model.bean.BookListFilter;
import cn.ralvonex.light.reader.model.bean.BookSummary;
import cn.ralvonex.light.reader.model.bean.Category;
import cn.ralvonex.light.reader.presenter.category.SubCategoryListFilterPresenter;
import cn.ralvonex.light.reader.ui.reader.BookSummaryActivity;
import cn.ralvonex.light.reader.view.ninjaview.NinjaViewHelper;
import cn.ralvonex.light.reader.view.ninjaview.NotifyingRecyclerview;
import cn.ralvonex.light.reader.view.recyclerview.EndlessRecyclerOnScrollListener;
import cn.ralvonex.light.reader.view.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import cn.ralvonex.light.reader.view.recyclerview.LoadingFooter;
import cn.ralvonex.light.reader.view.recyclerview.RecyclerViewStateUtils;
import cn.ralvonex.light.reader.view.recyclerview.RecyclerViewUtils;
import cn.ralvonex.user.LoginUserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 子Type book列表Fragment
 */

public class SubCategoryListFilterFragment extends BaseFragment implements SubCategoryListFilterContract.View {
    /**
     * Read from the fragment arguments in initView and sent unchanged with every first-page and
     * next-page request.
     */
    private Category category;
    /**
     * Created and attached at the end of initView and detached in onDestroy; it stays null until
     * initView has run.
     */
    private SubCategoryListFilterContract.Present presenter;
    private SwipeRefreshLayout viewMain;
    private FrameLayout framelayout;
    private NotifyingRecyclerview recyclerview;
    private BookListAdapter bookListAdapter;
    /**
     * Backing list for the adapter: loadData replaces it with the presenter's list, and loadMore
     * appends to whatever list it holds at that moment.
     */
    private List<BookSummary> data = new ArrayList<>();
    /**
     * Reset to true by each refreshData and lowered by the presenter through setHasMoreFlag; the
     * scroll listener reads it to choose between requesting another page and showing TheEnd.
     */
    private boolean hasMore = true;//是否还有更多类型数据

    private RadioGroup rgErrorFilterCharge;
    private RadioGroup rgErrorFilterSerialize;
    private RadioGroup rgErrorFilterSort;
    private RadioGroup rgHeaderFilterCharge;
    private RadioGroup rgHeaderFilterSerialize;
    private RadioGroup rgHeaderFilterSort;
    private RadioGroup rgNinjaFilterCharge;
    private RadioGroup rgNinjaFilterSerialize;
    private RadioGroup rgNinjaFilterSort;

    private RadioButton rbErrorSerializeAll, rbErrorSerializeIng, rbErrorSerializeEnd;
    private RadioButton rbErrorChanrgeAll, rbErrorChanrgeVip, rbErrorChanrge, rbErrorChanrgeFree;
    private RadioButton rbErrorSortHot, rbErrorSortLastest, rbErrorSortClick;
    private RadioButton rbNinjaSerializeAll, rbNinjaSerializeIng, rbNinjaSerializeEnd;
    private RadioButton rbNinjaChanrgeAll, rbNinjaChanrgeVip, rbNinjaChanrge, rbNinjaChanrgeFree;
    private RadioButton rbNinjaSortHot, rbNinjaSortLastest, rbNinjaSortClick;
    private RadioButton rbHeaderSerializeAll, rbHeaderSerializeIng, rbHeaderSerializeEnd;
    private RadioButton rbHeaderChanrgeAll, rbHeaderChanrgeVip, rbHeaderChanrge, rbHeaderChanrgeFree;
    private RadioButton rbHeaderSortHot, rbHeaderSortLastest, rbHeaderSortClick;

    /**
     * The single filter state shared by all three control sets; it defaults to whatever a new
     * BookListFilter holds until a button is checked.
     */
    private BookListFilter bookListFilter = new BookListFilter();
    /**
     * Its visibility is set only by the state overrides below, so it stays visible only after a
     * stateError with code 3.
     */
    private View ninjaView;
    /**
     * Shared by all thirty filter buttons and dispatches on the button id. Header and error
     * buttons only record the value and check the matching ninja button. That check fires this
     * listener again for the ninja id, which checks the header and error twins and reloads. So a
     * change made in any of the three sets reloads exactly once.
     */
    private CompoundButton.OnCheckedChangeListener filterRadioButtonCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking a button in a RadioGroup unchecks its sibling, which also calls this
            // listener with false; skipping those calls leaves only the newly chosen button to
            // act.
            if (isChecked) {
                switch (buttonView.getId()) {
                    // Header buttons: setChecked on the ninja twin fires this listener only if
                    // that twin was not already checked, so the reload happens in the ninja case
                    // below.
                    case R.id.rb_serialize_all:
                        rbNinjaSerializeAll.setChecked(true);
                        // Serialize codes used in every set: -1 for all, 1 for ongoing, 0 for
                        // ended, matching the button ids.
                        bookListFilter.setSerializeType(-1);
                        break;
                    case R.id.rb_serialize_ing:
                        rbNinjaSerializeIng.setChecked(true);
                        bookListFilter.setSerializeType(1);
                        break;
                    case R.id.rb_serialize_end:
                        rbNinjaSerializeEnd.setChecked(true);
                        bookListFilter.setSerializeType(0);
                        break;
                    case R.id.rb_chanrge_all:
                        rbNinjaChanrgeAll.setChecked(true);
                        // Charge codes used in every set: -1 for all, 2 for the vip button, 0 for
                        // the plain charge button, 1 for free.
                        bookListFilter.setChargeType(-1);
                        break;
                    case R.id.rb_chanrge_vip:
                        rbNinjaChanrgeVip.setChecked(true);
                        bookListFilter.setChargeType(2);
                        break;
                    case R.id.rb_chanrge:
                        rbNinjaChanrge.setChecked(true);
                        bookListFilter.setChargeType(0);
                        break;
                    case R.id.rb_chanrge_free:
                        rbNinjaChanrgeFree.setChecked(true);
                        bookListFilter.setChargeType(1);
                        break;
                    case R.id.rb_sort_hot:
                        rbNinjaSortHot.setChecked(true);
                        // Sort keys sent as strings: "hot", "new" for the latest button, and
                        // "click".
                        bookListFilter.setSortType("hot");
                        break;
                    case R.id.rb_sort_lastest:
                        rbNinjaSortLastest.setChecked(true);
                        bookListFilter.setSortType("new");
                        break;
                    case R.id.rb_sort_click:
                        rbNinjaSortClick.setChecked(true);
                        bookListFilter.setSortType("click");
                        break;

                    // Ninja buttons are where the chain ends. They sync the header and error
                    // twins; those checks call back into the header or error cases, but by then
                    // the ninja button is already checked, so no loop arises. Then the loading
                    // state is shown and the first page is requested again with the updated
                    // filter.
                    case R.id.rb_ninja_serialize_all:
                        rbHeaderSerializeAll.setChecked(true);
                        rbErrorSerializeAll.setChecked(true);
                        bookListFilter.setSerializeType(-1);
                        stateLoading();
                        refreshData();
                        break;
                    case R.id.rb_ninja_serialize_ing:
                        rbHeaderSerializeIng.setChecked(true);
                        rbErrorSerializeIng.setChecked(true);
                        bookListFilter.setSerializeType(1);
                        stateLoading();
                        refreshData();
                        break;
                    case R.id.rb_ninja_serialize_end:
                        rbHeaderSerializeEnd.setChecked(true);
                        rbErrorSerializeEnd.setChecked(true);
                        bookListFilter.setSerializeType(0);
                        stateLoading();
                        refreshData();
                        break;
                    case R.id.rb_ninja_chanrge_all:
                        rbHeaderChanrgeAll.setChecked(true);
                        rbErrorChanrgeAll.setChecked(true);
                        bookListFilter.setChargeType(-1);
                        stateLoading();
                        refreshData();
                        break;
                    case R.id.rb_ninja_chanrge_vip:
                        rbHeaderChanrgeVip.setChecked(true);
                        rbErrorChanrgeVip.setChecked(true);
                        bookListFilter.setChargeType(2);
                        stateLoading();
                        refreshData();
                        break;
                    case R.id.rb_ninja_chanrge:
                        rbHeaderChanrge.setChecked(true);
                        rbErrorChanrge.setChecked(true);
                        bookListFilter.setChargeType(0);
                        stateLoading();
                        refreshData();
                        break;
                    case R.id.rb_ninja_chanrge_free:
                        rbHeaderChanrgeFree.setChecked(true);
                        rbErrorChanrgeFree.setChecked(true);
                        bookListFilter.setChargeType(1);
                        stateLoading();
                        refreshData();
                        break;
                    case R.id.rb_ninja_sort_hot:
                        rbHeaderSortHot.setChecked(true);
                        rbErrorSortHot.setChecked(true);
                        bookListFilter.setSortType("hot");
                        stateLoading();
                        refreshData();
                        break;
                    case R.id.rb_ninja_sort_lastest:
                        rbHeaderSortLastest.setChecked(true);
                        rbErrorSortLastest.setChecked(true);
                        bookListFilter.setSortType("new");
                        stateLoading();
                        refreshData();
                        break;
                    case R.id.rb_ninja_sort_click:
                        rbHeaderSortClick.setChecked(true);
                        rbErrorSortClick.setChecked(true);
                        bookListFilter.setSortType("click");
                        stateLoading();
                        refreshData();
                        break;

                    // Error-layout buttons mirror the header cases: they record the value and
                    // check the ninja twin, whose case performs the sync and the reload.
                    case R.id.rb_error_serialize_all:
                        rbNinjaSerializeAll.setChecked(true);
                        bookListFilter.setSerializeType(-1);
                        break;
                    case R.id.rb_error_serialize_ing:
                        rbNinjaSerializeIng.setChecked(true);
                        bookListFilter.setSerializeType(1);
                        break;
                    case R.id.rb_error_serialize_end:
                        rbNinjaSerializeEnd.setChecked(true);
                        bookListFilter.setSerializeType(0);
                        break;
                    case R.id.rb_error_chanrge_all:
                        rbNinjaChanrgeAll.setChecked(true);
                        bookListFilter.setChargeType(-1);
                        break;
                    case R.id.rb_error_chanrge_vip:
                        rbNinjaChanrgeVip.setChecked(true);
                        bookListFilter.setChargeType(2);
                        break;
                    case R.id.rb_error_chanrge:
                        rbNinjaChanrge.setChecked(true);
                        bookListFilter.setChargeType(0);
                        break;
                    case R.id.rb_error_chanrge_free:
                        rbNinjaChanrgeFree.setChecked(true);
                        bookListFilter.setChargeType(1);
                        break;
                    case R.id.rb_error_sort_hot:
                        rbNinjaSortHot.setChecked(true);
                        bookListFilter.setSortType("hot");
                        break;
                    case R.id.rb_error_sort_lastest:
                        rbNinjaSortLastest.setChecked(true);
                        bookListFilter.setSortType("new");
                        break;
                    case R.id.rb_error_sort_click:
                        rbNinjaSortClick.setChecked(true);
                        bookListFilter.setSortType("click");
                        break;

                }
            }
        }
    };

    /**
     * Called by the presenter when a first-page request finishes, to stop the pull-to-refresh
     * spinner started by a swipe.
     */
    @Override
    public void endSwipeLayoutRefresh() {
        viewMain.setRefreshing(false);
    }

    /**
     * Runs the base error handling first, then decides on the ninja view. Only error code 3 shows
     * it over the error page; any other code hides it.
     */
    @Override
    public void stateError(int errorCode) {
        super.stateError(errorCode);
        if (errorCode == 3) {
            ninjaView.setVisibility(View.VISIBLE);
        } else {
            ninjaView.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the ninja view while loading. A filter click from the ninja view therefore removes
     * that view until stateError with code 3 shows it again.
     */
    @Override
    public void stateLoading() {
        super.stateLoading();
        ninjaView.setVisibility(View.GONE);

    }

    /**
     * The ninja view is also hidden once normal content is shown, so it can be seen only together
     * with the code-3 error state.
     */
    @Override
    public void stateNormal() {
        super.stateNormal();
        ninjaView.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subtype_list;
    }

    /**
     * Looks up the list views, builds the ninja and header copies of the filter, sets up the
     * adapter chain and finally creates the presenter. The error-layout controls are not looked up
     * here; that happens in initEventAndData.
     */
    @Override
    protected void initView(View inflateView) {
        // The fragment must be created with a Serializable Category under the key "category";
        // without arguments the getArguments() call fails here.
        category = (Category) getArguments().getSerializable("category");
        viewMain = (SwipeRefreshLayout) inflateView.findViewById(R.id.view_main);
        framelayout = (FrameLayout) inflateView.findViewById(R.id.framelayout);
        recyclerview = (NotifyingRecyclerview) inflateView.findViewById(R.id.recyclerview);
        // Builds the ninja filter from R.layout.ninja_booklist_filter inside framelayout, tied to
        // the list's id; its buttons are looked up on the returned view, not on inflateView.
        ninjaView = new NinjaViewHelper(getActivity()).createNinjaViewOnRecyclerview(framelayout, R.id.recyclerview, R.layout.ninja_booklist_filter);
        rgNinjaFilterSerialize = (RadioGroup) ninjaView.findViewById(R.id.rg_ninja_filter_serialize_state);
        rbNinjaSerializeAll = (RadioButton) ninjaView.findViewById(R.id.rb_ninja_serialize_all);
        rbNinjaSerializeEnd = (RadioButton) ninjaView.findViewById(R.id.rb_ninja_serialize_end);
        rbNinjaSerializeIng = (RadioButton) ninjaView.findViewById(R.id.rb_ninja_serialize_ing);
        rgNinjaFilterCharge = (RadioGroup) ninjaView.findViewById(R.id.rg_ninja_filter_charge_state);
        rbNinjaChanrgeAll = (RadioButton) ninjaView.findViewById(R.id.rb_ninja_chanrge_all);
        rbNinjaChanrgeVip = (RadioButton) ninjaView.findViewById(R.id.rb_ninja_chanrge_vip);
        rbNinjaChanrge = (RadioButton) ninjaView.findViewById(R.id.rb_ninja_chanrge);
        rbNinjaChanrgeFree = (RadioButton) ninjaView.findViewById(R.id.rb_ninja_chanrge_free);
        rgNinjaFilterSort = (RadioGroup) ninjaView.findViewById(R.id.rg_ninja_filter_sort);
        rbNinjaSortHot = (RadioButton) ninjaView.findViewById(R.id.rb_ninja_sort_hot);
        rbNinjaSortLastest = (RadioButton) ninjaView.findViewById(R.id.rb_ninja_sort_lastest);
        rbNinjaSortClick = (RadioButton) ninjaView.findViewById(R.id.rb_ninja_sort_click);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        bookListAdapter = new BookListAdapter(getContext(), data);
        // The book adapter is wrapped so that RecyclerViewUtils can add the header below and
        // RecyclerViewStateUtils can attach the loading footer.
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(bookListAdapter);
        recyclerview.setAdapter(headerAndFooterRecyclerViewAdapter);
        // The paging listener is a field initializer, so it already exists here even though it is
        // declared further down.
        recyclerview.addOnScrollListener(mOnScrollListener);
        //添加头部
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_booklist_filter, null);
        // The header is inflated without a parent, so it gets no layout params from the XML;
        // explicit full-width, wrap-height params keep it from being measured with defaults.
        headerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        RecyclerViewUtils.setHeaderView(recyclerview, headerView);
        rgHeaderFilterSerialize = (RadioGroup) headerView.findViewById(R.id.rg_filter_serialize_state);
        rbHeaderSerializeAll = (RadioButton) headerView.findViewById(R.id.rb_serialize_all);
        rbHeaderSerializeEnd = (RadioButton) headerView.findViewById(R.id.rb_serialize_end);
        rbHeaderSerializeIng = (RadioButton) headerView.findViewById(R.id.rb_serialize_ing);
        rgHeaderFilterCharge = (RadioGroup) headerView.findViewById(R.id.rg_filter_charge_state);
        rbHeaderChanrgeAll = (RadioButton) headerView.findViewById(R.id.rb_chanrge_all);
        rbHeaderChanrgeVip = (RadioButton) headerView.findViewById(R.id.rb_chanrge_vip);
        rbHeaderChanrge = (RadioButton) headerView.findViewById(R.id.rb_chanrge);
        rbHeaderChanrgeFree = (RadioButton) headerView.findViewById(R.id.rb_chanrge_free);
        rgHeaderFilterSort = (RadioGroup) headerView.findViewById(R.id.rg_filter_sort);
        rbHeaderSortHot = (RadioButton) headerView.findViewById(R.id.rb_sort_hot);
        rbHeaderSortLastest = (RadioButton) headerView.findViewById(R.id.rb_sort_lastest);
        rbHeaderSortClick = (RadioButton) headerView.findViewById(R.id.rb_sort_click);
        // Attached last, because the view callbacks and refreshData need the presenter, and the
        // first request is only made in initEventAndData.
        presenter = new SubCategoryListFilterPresenter();
        presenter.attachView(this);
    }

    /**
     * Wires the listeners onto the views from initView, looks up the error-layout filter, and
     * starts the first load. It depends on the fields that initView filled.
     */
    @Override
    protected void initEventAndData() {
        super.initEventAndData();
        // The error layout is set before the error controls are looked up under R.id.filter in
        // mParent.
        setErrorResource(R.layout.no_curtype_book_error);
        View view = mParent.findViewById(R.id.filter);
        rgErrorFilterSerialize = (RadioGroup) view.findViewById(R.id.rg_error_filter_serialize_state);
        rbErrorSerializeAll = (RadioButton) view.findViewById(R.id.rb_error_serialize_all);
        rbErrorSerializeEnd = (RadioButton) view.findViewById(R.id.rb_error_serialize_end);
        rbErrorSerializeIng = (RadioButton) view.findViewById(R.id.rb_error_serialize_ing);
        rgErrorFilterCharge = (RadioGroup) view.findViewById(R.id.rg_error_filter_charge_state);
        rbErrorChanrgeAll = (RadioButton) view.findViewById(R.id.rb_error_chanrge_all);
        rbErrorChanrgeVip = (RadioButton) view.findViewById(R.id.rb_error_chanrge_vip);
        rbErrorChanrge = (RadioButton) view.findViewById(R.id.rb_error_chanrge);
        rbErrorChanrgeFree = (RadioButton) view.findViewById(R.id.rb_error_chanrge_free);
        rgErrorFilterSort = (RadioGroup) view.findViewById(R.id.rg_error_filter_sort);
        rbErrorSortHot = (RadioButton) view.findViewById(R.id.rb_error_sort_hot);
        rbErrorSortLastest = (RadioButton) view.findViewById(R.id.rb_error_sort_lastest);
        rbErrorSortClick = (RadioButton) view.findViewById(R.id.rb_error_sort_click);


        // The error, ninja and header sets all share one listener; the order in which they are
        // attached does not matter, because no listener fires until a button's checked state
        // changes.
        rbErrorSerializeAll.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbErrorSerializeEnd.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbErrorSerializeIng.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbErrorChanrgeAll.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbErrorChanrgeVip.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbErrorChanrge.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbErrorChanrgeFree.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbErrorSortHot.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbErrorSortLastest.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbErrorSortClick.setOnCheckedChangeListener(filterRadioButtonCheckedChange);


        // A pull-to-refresh reloads the first page with the current filter without the loading
        // state; endSwipeLayoutRefresh stops the spinner afterwards.
        viewMain.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        rbNinjaSerializeAll.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbNinjaSerializeEnd.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbNinjaSerializeIng.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbNinjaChanrgeAll.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbNinjaChanrgeVip.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbNinjaChanrge.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbNinjaChanrgeFree.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbNinjaSortHot.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbNinjaSortLastest.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbNinjaSortClick.setOnCheckedChangeListener(filterRadioButtonCheckedChange);

        rbHeaderSerializeAll.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbHeaderSerializeEnd.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbHeaderSerializeIng.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbHeaderChanrgeAll.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbHeaderChanrgeVip.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbHeaderChanrge.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbHeaderChanrgeFree.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbHeaderSortHot.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbHeaderSortLastest.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        rbHeaderSortClick.setOnCheckedChangeListener(filterRadioButtonCheckedChange);
        // A tap on a book opens its summary screen by book id.
        bookListAdapter.setBookListItemClick(new BookListAdapter.IBookListItemClick() {
            @Override
            public void onBookListItemClick(BookSummary book) {
                BookSummaryActivity.startActivity(getActivity(), book.getBookid());
            }
        });
        // The initial load shows the loading state first, then asks for the first page with the
        // default filter.
        stateLoading();
        refreshData();

    }


    /**
     * Gives the presenter the logged-in user, read from the application configuration for the host
     * activity.
     */
    @Override
    public User getUser() {
        return LoginUserManager.getLoginUser(ApplicationController.getConfiguration(getActivity()));
    }


    /**
     * Keeps the presenter's list object itself instead of copying it, so later loadMore calls
     * append into that same list.
     */
    @Override
    public void loadData(List<BookSummary> data) {
        this.data = data;
        bookListAdapter.refreshData(data);
    }

    /**
     * Appends the next page to the current list and hands the whole list back to the adapter. If
     * loadData has not run, it appends to the initial empty list.
     */
    @Override
    public void loadMore(List<BookSummary> data) {
        this.data.addAll(data);
        bookListAdapter.refreshData(this.data);
    }


    /**
     * The null check covers a destroy that happens before initView has created the presenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    /**
     * Starts over from the first page: hasMore is set back to true and the footer to Normal, so
     * paging that ended with TheEnd on an earlier filter can run again. Each caller shows its own
     * loading indicator.
     */
    @Override
    protected void refreshData() {
        hasMore = true;
        setRecyclerFooterState(LoadingFooter.State.Normal);
        presenter.getSubCategoryList(category, bookListFilter);
    }

    @Override
    public void setHasMoreFlag(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Only NetWorkError gets a click handler on the footer, mFooterClick, so the user can tap to
     * retry; all other states are set without a handler.
     */
    @Override
    public void setRecyclerFooterState(LoadingFooter.State state) {
        if (state == LoadingFooter.State.NetWorkError) {
            RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerview, state, mFooterClick);
        } else {
            RecyclerViewStateUtils.setFooterViewState(recyclerview, state);
        }
    }


    /**
     * Requests the next page when the list scrolls to its end.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerview);
            // Returns without a request while a page is loading, after TheEnd, or during a
            // pull-to-refresh, so one scroll cannot start a second or overlapping request.
            if (state == LoadingFooter.State.Loading || state == LoadingFooter.State.TheEnd || viewMain.isRefreshing()) {
                return;
            }
            // With more data, the footer is set to Loading before the request, and that state
            // blocks repeat calls until the presenter sets a new footer state. Without more data,
            // TheEnd is shown instead and keeps blocking until refreshData resets the footer to
            // Normal.
            if (hasMore) {
                RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerview, LoadingFooter.State.Loading, null);
                presenter.getMoreSubCategoryList(category, bookListFilter);
            } else {
                RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerview, LoadingFooter.State.TheEnd, null);

            }
        }
    };

    /**
     * 加载失败时的点击事件
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        // A retry skips the hasMore check and sets Loading first, so the scroll listener will not
        // start a second request while this one runs.
        @Override
        public void onClick(View v) {
            RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerview, LoadingFooter.State.Loading, null);
            presenter.getMoreSubCategoryList(category, bookListFilter);
        }
    };

}
