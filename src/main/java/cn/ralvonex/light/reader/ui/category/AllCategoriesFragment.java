/*
 * Builds the all-categories page from a list of channels that the AllCategoriesPresenter delivers
 * through loadData. initView creates and attaches the presenter, and initEventAndData then asks it
 * for the channel list, so the presenter must exist before refreshData runs. For each channel,
 * loadData adds a coloured header row and a three-column grid of its categories to a vertical
 * container. Tapping a category opens the filtered sub-category screen for it. The presenter is
 * detached when the fragment is destroyed.
 */
package cn.ralvonex.light.reader.ui.category;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.reader.adapter.CategoriesGridAdapter;
import cn.ralvonex.light.reader.base.BaseFragment;
import cn.ralvonex.light.reader.base.contract.AllCategoriesContract;
import cn.ralvonex.light.reader.model.bean.AllCategoriesBean;
import cn.ralvonex.light.reader.model.bean.Category;
import cn.ralvonex.light.reader.presenter.category.AllCategoriesPresenter;
import cn.ralvonex.light.reader.utils.ScreenUtils;
import cn.ralvonex.user.LoginUserManager;

import java.util.List;

public class AllCategoriesFragment extends BaseFragment
        implements AllCategoriesContract.View {
    private AllCategoriesContract.Presenter presenter;

    private LinearLayout llContainer;

    @Override
    protected void initEventAndData() {
        super.initEventAndData();

        refreshData();
    }

    @Override
    protected void initView(View view) {
        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);

        // A new presenter is created each time the view is initialised and attached to this
        // fragment. It stays attached until onDestroy.
        presenter = new AllCategoriesPresenter();
        presenter.attachView(this);
    }

    @Override
    protected void refreshData() {
        presenter.getChannelList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_categories;
    }

    @Override
    public void loadData(List<AllCategoriesBean.DataBean.Channel> list) {
        // Clears rows from any earlier load, so repeated calls replace the page instead of adding
        // duplicate channel blocks.
        llContainer.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            // 第 1 行
            LinearLayout ll1 = new LinearLayout(getContext());
            ll1.setOrientation(LinearLayout.HORIZONTAL);

            // The label takes all width left over after the fixed 100dp image (weight 1 with zero
            // width) and has a 20dp left margin.
            TextView tvGender = new TextView(getContext());
            tvGender.setTextColor(getResources().getColor(R.color.reader_text_white));
            tvGender.setTextSize(18F);
            tvGender.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams tvGenderLp =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1F);
            tvGenderLp.setMargins(ScreenUtils.dpToPx(20F), 0, 0, 0);
            tvGender.setLayoutParams(tvGenderLp);
            ll1.addView(tvGender);

            ImageView imgGender = new ImageView(getContext());
            imgGender.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams imgGenderLp =
                    new LinearLayout.LayoutParams(ScreenUtils.dpToPx(100F), ViewGroup.LayoutParams.MATCH_PARENT);
            imgGender.setLayoutParams(imgGenderLp);
            ll1.addView(imgGender);

            // Only the exact string "1" selects this branch. Any other value, including null,
            // which equals() handles without throwing, falls through to the other branch.
            if ("1".equals(list.get(i).getCat_bigid())) { // 女生频道
                ll1.setBackgroundResource(R.drawable.shape_book_channel_header1);
                tvGender.setText(getResources().getString(R.string.channel_woman_title));
                imgGender.setImageResource(R.drawable.img_channel_woman);
            } else { // 男生频道
                ll1.setBackgroundResource(R.drawable.shape_book_channel_header2);
                tvGender.setText(getResources().getString(R.string.channel_man_title));
                imgGender.setImageResource(R.drawable.img_channel_man);
            }

            // The header row is 55dp tall with 15dp margins on all sides.
            LinearLayout.LayoutParams ll1Lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(55F));
            ll1Lp.setMargins(ScreenUtils.dpToPx(15F), ScreenUtils.dpToPx(15F), ScreenUtils.dpToPx(15F), ScreenUtils.dpToPx(15F));
            ll1.setLayoutParams(ll1Lp);
            llContainer.addView(ll1);

            // 第 2 行（数量不固定）
            RecyclerView recyclerView = new RecyclerView(getContext());
            // Three categories per row. Vertical scrolling is turned off, so this grid does not
            // scroll by itself inside the container.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // Each channel gets its own adapter over that channel's category list. A click on any
            // item is routed to gotoSubCategoryList.
            CategoriesGridAdapter adapter = new CategoriesGridAdapter(getContext(), list.get(i).getList());
            adapter.setCategaryItemClick(new CategoriesGridAdapter.ICategaryItemClick() {
                @Override
                public void onTypeItemClick(Category categary) {
                    gotoSubCategoryList(categary);
                }
            });
            recyclerView.setAdapter(adapter);
            LinearLayout.LayoutParams ll2Lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll2Lp.setMargins(ScreenUtils.dpToPx(15F), 0, 0, ScreenUtils.dpToPx(5F));
            recyclerView.setLayoutParams(ll2Lp);
            llContainer.addView(recyclerView);
        }
    }

    @Override
    public void gotoSubCategoryList(Category category) {
        // The "category" key matches SubCategoryListFilterActivity.EXTRA_CATEGORY. That activity
        // reads the category with getSerializableExtra and finishes at once if it is absent.
        Intent intent = new Intent(getActivity(), SubCategoryListFilterActivity.class);
        intent.putExtra("category", category);
        getActivity().startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public User getUser() {
        // Resolves the logged-in user from the application configuration of the host activity. The
        // presenter uses this user for its requests.
        return LoginUserManager.getLoginUser(ApplicationController.getConfiguration(this.getActivity()));
    }
}
