/*
 * Lists the sections of one category channel. initView creates a SubChannelPresenter and attaches
 * this view; initEventAndData then takes the Channel from the fragment arguments and asks the
 * presenter for its sub-category list, so it needs initView to have run first. Results come back
 * through loadGridData or loadListData, and each call appends a titled SubTypeModuleView and a
 * thin divider to the vertical container inside the ScrollView. A tap on a book in either layout
 * opens its summary screen through gotoBookSummary, and the presenter is detached in onDestroy.
 */
package cn.ralvonex.light.reader.ui.category;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.reader.adapter.BookGridAdapter2;
import cn.ralvonex.light.reader.adapter.BookListAdapter2;
import cn.ralvonex.light.reader.base.BaseFragment;
import cn.ralvonex.light.reader.base.contract.SubChannelContract;
import cn.ralvonex.light.reader.model.bean.AllCategoriesBean;
import cn.ralvonex.light.reader.model.bean.BookStoreMainBean;
import cn.ralvonex.light.reader.presenter.category.SubChannelPresenter;
import cn.ralvonex.light.reader.ui.reader.BookSummaryActivity;
import cn.ralvonex.light.reader.utils.ScreenUtils;
import cn.ralvonex.light.reader.view.SubTypeModuleView;
import cn.ralvonex.user.LoginUserManager;

/**
 * 分类列表界面
 */
public class SubChannelFragment extends BaseFragment implements SubChannelContract.View {

    private LinearLayout llContainer;

    private SubChannelContract.Present presenter;

    private AllCategoriesBean.DataBean.Channel channel;
    private ScrollView viewMain;

    @Override
    public User getUser() {
        // Part of the view contract; looks up the logged-in user through LoginUserManager from the
        // host activity's configuration.
        return LoginUserManager.getLoginUser(ApplicationController.getConfiguration(getActivity()));
    }

    @Override
    public void gotoBookSummary(BookStoreMainBean.DataBean.ModuleData.ListBean bean) {
        BookSummaryActivity.startActivity(getActivity(), bean.getBookid());
    }

    @Override
    protected void initEventAndData() {
        super.initEventAndData();
        // Key "channel" matches the one SubChannelActivity stores; refreshData just below needs
        // this field set before it runs.
        channel = (AllCategoriesBean.DataBean.Channel) getArguments().getSerializable("channel");
        refreshData();
    }

    @Override
    protected void initView(View view) {
        viewMain = (ScrollView) view.findViewById(R.id.view_main);
        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        presenter = new SubChannelPresenter();
        presenter.attachView(this);
    }

    @Override
    public void loadGridData(BookStoreMainBean.DataBean.ModuleData moduleData) {
        SubTypeModuleView subTypeModuleView = new SubTypeModuleView(getContext());
        subTypeModuleView.setModuleTitle(moduleData.getSectiontitle());
        View vLine = new View(getContext());
        vLine.setBackgroundResource(R.color.divider_color);
        // The divider is 1 pixel tall, not 1 dp; its 15dp side margins and 10dp top margin inset
        // it from the screen edges and the grid above.
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineParam.setMargins(ScreenUtils.dpToPx(15f), ScreenUtils.dpToPx(10f), ScreenUtils.dpToPx(15f), 0);
        vLine.setLayoutParams(lineParam);
        // Three columns per row; vertical scrolling is turned off so the grid lays out all its
        // rows and the outer ScrollView does the scrolling.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        subTypeModuleView.setRecyclerViewLayoutManager(gridLayoutManager);
        // The grid adapter takes only the module's book list, while the list variant below is
        // given the whole module.
        BookGridAdapter2 moduleDataAdapter = new BookGridAdapter2(getContext(), moduleData.getList());
        moduleDataAdapter.setBookGridAdapterClick(new BookGridAdapter2.IBookItemClick() {
            @Override
            public void onStoreModuleItemClick(BookStoreMainBean.DataBean.ModuleData.ListBean listBean) {
                gotoBookSummary(listBean);
            }
        });
        subTypeModuleView.setModuleDataAdapter(moduleDataAdapter);
        // Views are only appended here, so each call adds one section after those already shown,
        // with its divider below it.
        llContainer.addView(subTypeModuleView);
        llContainer.addView(vLine);
    }

    @Override
    public void loadListData(BookStoreMainBean.DataBean.ModuleData moduleData) {
        SubTypeModuleView subTypeModuleView = new SubTypeModuleView(getContext());
        subTypeModuleView.setModuleTitle(moduleData.getSectiontitle());
        View vLine = new View(getContext());
        vLine.setBackgroundResource(R.color.divider_color);
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Unlike the grid divider, this one has no top margin.
        lineParam.setMargins(ScreenUtils.dpToPx(15f), 0, ScreenUtils.dpToPx(15f), 0);
        vLine.setLayoutParams(lineParam);

        // Same as the grid: scrolling off so the list shows every row inside the outer ScrollView.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        subTypeModuleView.setRecyclerViewLayoutManager(linearLayoutManager);
        BookListAdapter2 moduleDataAdapter = new BookListAdapter2(getContext(), moduleData);
        moduleDataAdapter.setBookListItemClick(new BookListAdapter2.IBookListItemClick() {
            @Override
            public void onBookListItemClick(BookStoreMainBean.DataBean.ModuleData.ListBean listBean) {
                gotoBookSummary(listBean);
            }
        });
        subTypeModuleView.setModuleDataAdapter(moduleDataAdapter);
        llContainer.addView(subTypeModuleView);
        llContainer.addView(vLine);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before initView created the presenter.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    protected void refreshData() {
        // Uses the channel read in initEventAndData.
        presenter.getSubCategoryList(channel);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sub_channel;
    }
}
