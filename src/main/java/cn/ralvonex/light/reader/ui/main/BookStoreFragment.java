/*
 * Builds the book store tab: a top banner, four shortcut buttons and a vertical container that
 * grows one titled module per section of store data. initView wires the views and attaches a
 * BookStorePresenter to this fragment; initEventAndData then installs the click handlers and asks
 * the presenter for data through refreshData. The presenter answers through the contract callbacks
 * loadBanner, loadGridData and loadListData. Every tap ends in one of the goto methods, each of
 * which starts another activity with the chosen book id, channel or category.
 */
package cn.ralvonex.light.reader.ui.main;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.reader.adapter.BookGridAdapter2;
import cn.ralvonex.light.reader.adapter.BookListAdapter2;
import cn.ralvonex.light.reader.base.BaseContract;
import cn.ralvonex.light.reader.base.BaseFragment;
import cn.ralvonex.light.reader.base.contract.BookStoreContract;
import cn.ralvonex.light.reader.model.bean.AllCategoriesBean;
import cn.ralvonex.light.reader.model.bean.BookStoreMainBean;
import cn.ralvonex.light.reader.model.bean.Category;
import cn.ralvonex.light.reader.presenter.main.BookStorePresenter;
import cn.ralvonex.light.reader.ui.category.AllCategoriesActivity;
import cn.ralvonex.light.reader.ui.category.SubCategoryListActivity;
import cn.ralvonex.light.reader.ui.category.SubChannelActivity;
import cn.ralvonex.light.reader.ui.reader.BookSummaryActivity;
import cn.ralvonex.light.reader.utils.ScreenUtils;
import cn.ralvonex.light.reader.view.SubTypeBottonView;
import cn.ralvonex.light.reader.view.SubTypeModuleView;
import cn.ralvonex.light.reader.view.glide.GlideImageLoader;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.StringUtils;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class BookStoreFragment extends BaseFragment implements BookStoreContract.View {
    private LinearLayout container;
    private SubTypeBottonView btnTypeMale; // 男生
    private SubTypeBottonView btnTypeFemale; // 女生
    private SubTypeBottonView btnTypeFree; // 免费
    private SubTypeBottonView btnTypeClassify; // 分类
    private Banner banner;
    private BookStoreContract.Presenter presenter;
    /**
     * Items behind the banner pages, kept so a click position can be mapped back to its book id or
     * link; set by loadBanner.
     */
    private List<BookStoreMainBean.DataBean.ModuleData.ListBean> bannerData;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookstore;
    }

    @Override
    protected void initView(View view) {
        // The banner needs an image loader before it is given URLs in loadBanner, so it is set
        // here during view setup.
        banner = view.findViewById(R.id.banner);
        banner.setImageLoader(new GlideImageLoader());
        btnTypeMale = view.findViewById(R.id.btn_type1);
        btnTypeMale.setImage(R.drawable.ic_type_male);
        btnTypeMale.setTitle(getString(R.string.type_male));

        btnTypeFemale = view.findViewById(R.id.btn_type2);
        btnTypeFemale.setImage(R.drawable.ic_type_femal);
        btnTypeFemale.setTitle(getString(R.string.type_famale));

        btnTypeFree = view.findViewById(R.id.btn_type3);
        btnTypeFree.setImage(R.drawable.ic_type_free);
        btnTypeFree.setTitle(getString(R.string.type_free));

        btnTypeClassify = view.findViewById(R.id.btn_type4);
        btnTypeClassify.setImage(R.drawable.ic_type_more);
        btnTypeClassify.setTitle(getString(R.string.type_more));

        container = view.findViewById(R.id.container);
        // The presenter is created and attached before initEventAndData, because refreshData calls
        // it straight away.
        presenter = new BookStorePresenter();
        presenter.attachView(this);
    }

    @Override
    protected void initEventAndData() {
        super.initEventAndData();

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The position indexes bannerData in the same order the image URLs were built in
                // loadBanner. An item with an empty link opens the book's summary page; otherwise
                // its link opens in the web view as a plain web page.
                BookStoreMainBean.DataBean.ModuleData.ListBean listBean = bannerData.get(position);
                if (StringUtils.isEmpty(listBean.getLink())) {
                    gotoBookSummary(listBean.getBookid());
                } else {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("constant_webview_url", listBean.getLink());
                    intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
                    startActivity(intent);
                }
            }
        });

        btnTypeMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a channel by hand with big id "2" and the channel title, then opens the
                // sub-channel screen with it.
                AllCategoriesBean.DataBean.Channel channel = new AllCategoriesBean.DataBean.Channel();
                channel.setCat_bigid("2");
                channel.setCat_bigname(getString(R.string.channel_man));
                gotoSubChannel(channel);
            }
        });

        btnTypeFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the button above, but with big id "1" and the other channel's title.
                AllCategoriesBean.DataBean.Channel channel = new AllCategoriesBean.DataBean.Channel();
                channel.setCat_bigid("1");
                channel.setCat_bigname(getString(R.string.channel_woman));
                gotoSubChannel(channel);
            }
        });

        btnTypeFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a Category with id -1 and the free type's title, and passes it to the
                // sub-category list.
                Category category = new Category();
                category.setCat_id(-1);
                category.setCat_name(getString(R.string.type_free));
                gotoSubCategory(category);
            }
        });

        btnTypeClassify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCategoriesList();
            }
        });

        // The first load runs here, after all the listeners are in place.
        refreshData();
    }

    @Override
    protected void refreshData() {
        presenter.getData();
    }

    @Override
    public void loadBanner(List<BookStoreMainBean.DataBean.ModuleData.ListBean> data) {
        // Stores the items first so that click positions match them. Then it copies each item's
        // picture name into a parallel URL list, keeping the same order and index, before starting
        // the banner.
        bannerData = data;
        List<String> urlData = new ArrayList<>();
        for (BookStoreMainBean.DataBean.ModuleData.ListBean item : data) {
            urlData.add(item.getPicname());
        }
        banner.setImages(urlData);
        banner.start();
    }

    @Override
    public void loadGridData(BookStoreMainBean.DataBean.ModuleData data) {
        // Adds one module with a three-column grid of books, followed by a divider. Each call
        // appends at the end of the container, so modules show in the order the presenter delivers
        // them.
        SubTypeModuleView subTypeModuleView = new SubTypeModuleView(getContext());
        subTypeModuleView.setBackgroundResource(R.color.white);
        subTypeModuleView.setModuleTitle(data.getSectiontitle());

        View divider = new View(getContext());
        divider.setBackgroundResource(R.color.divider_color);
        // The divider is 1 pixel tall (raw px, not dp) and fills the width, minus a 15dp margin on
        // the left and on the right.
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        dividerLayoutParams.setMargins(ScreenUtils.dpToPx(15), ScreenUtils.dpToPx(0),
                ScreenUtils.dpToPx(15), 0);
        divider.setLayoutParams(dividerLayoutParams);

        // Vertical scrolling is turned off in the grid, so its rows don't scroll inside the module
        // view.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        subTypeModuleView.setRecyclerViewLayoutManager(layoutManager);
        // The grid adapter gets only the module's item list, while the list adapter below gets the
        // whole module.
        BookGridAdapter2 moduleGridAdapter = new BookGridAdapter2(getContext(), data.getList());
        moduleGridAdapter.setBookGridAdapterClick(new BookGridAdapter2.IBookItemClick() {
            @Override
            public void onStoreModuleItemClick(BookStoreMainBean.DataBean.ModuleData.ListBean item) {
                gotoBookSummary(item.getBookid());
            }
        });
        subTypeModuleView.setModuleDataAdapter(moduleGridAdapter);
        container.addView(subTypeModuleView);
        container.addView(divider);
    }

    @Override
    public void loadListData(BookStoreMainBean.DataBean.ModuleData data) {
        // This mirrors loadGridData but uses a single-column linear list. The adapter receives the
        // full module data, not just its list.
        SubTypeModuleView subTypeModuleView = new SubTypeModuleView(getContext());
        subTypeModuleView.setBackgroundResource(R.color.white);
        subTypeModuleView.setModuleTitle(data.getSectiontitle());

        View divider = new View(getContext());
        divider.setBackgroundResource(R.color.divider_color);
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        dividerLayoutParams.setMargins(ScreenUtils.dpToPx(15), ScreenUtils.dpToPx(0),
                ScreenUtils.dpToPx(15), 0);
        divider.setLayoutParams(dividerLayoutParams);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

        };
        subTypeModuleView.setRecyclerViewLayoutManager(layoutManager);
        BookListAdapter2 moduleDataAdapter = new BookListAdapter2(getContext(), data);
        moduleDataAdapter.setBookListItemClick(new BookListAdapter2.IBookListItemClick() {
            @Override
            public void onBookListItemClick(BookStoreMainBean.DataBean.ModuleData.ListBean item) {
                gotoBookSummary(item.getBookid());
            }
        });
        subTypeModuleView.setModuleDataAdapter(moduleDataAdapter);
        container.addView(subTypeModuleView);
        container.addView(divider);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in initView. The null check covers a destroy that happens before
        // the presenter was created.
        if (null != presenter) presenter.detachView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-play is stopped while the fragment is not visible and restarted in onResume. The
        // null check covers a banner that has not been assigned yet.
        if (null != banner) banner.stopAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != banner) banner.startAutoPlay();
    }

    @Override
    public void gotoBookSummary(String bookId) {
        BookSummaryActivity.startActivity(getActivity(), bookId);
    }

    @Override
    public User getUser() {
        // Reads the logged-in user from the application's configuration for this activity.
        return LoginUserManager.getLoginUser(ApplicationController.getConfiguration(getActivity()));
    }

    @Override
    public void gotoCategoriesList() {
        Intent intent = new Intent(getActivity(), AllCategoriesActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void gotoSubCategory(Category category) {
        // The category is passed under the key "category". The other goto methods use the keys
        // "channel" here and "constant_webview_url"/"constant_webview_type" for the web view.
        Intent intent = new Intent(getContext(), SubCategoryListActivity.class);
        intent.putExtra("category", category);
        getActivity().startActivity(intent);
    }

    @Override
    public void gotoSubChannel(AllCategoriesBean.DataBean.Channel channel) {
        Intent intent = new Intent(getActivity(), SubChannelActivity.class);
        intent.putExtra("channel", channel);
        getActivity().startActivity(intent);
    }
}
