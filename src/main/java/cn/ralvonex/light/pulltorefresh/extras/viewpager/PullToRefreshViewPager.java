/*
 * Makes a horizontally pulled container around a ViewPagerFixed, where a pull can start only from
 * the pager's edges. The base class asks isReadyForPullStart and isReadyForPullEnd, and both
 * depend on the current item and the adapter's count. Without an adapter, neither edge accepts a
 * pull.
 */
package cn.ralvonex.light.pulltorefresh.extras.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.view.ViewPagerFixed;

/**
 * ViewPager that can be pulled sideways: past the first page to refresh, past the last page to load more.
 */
public class PullToRefreshViewPager extends PullToRefreshBase<ViewPagerFixed> {

    public PullToRefreshViewPager(Context context) {
        super(context);
    }

    public PullToRefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        // Fixed to HORIZONTAL, so pulls are read sideways along the paging axis.
        return Orientation.HORIZONTAL;
    }

    @Override
    protected ViewPagerFixed createRefreshableView(Context context, AttributeSet attrs) {
        ViewPagerFixed viewPager = new ViewPagerFixed(context, attrs);
        // Gives the pager a fixed id, which Android uses to save and restore its view state, such
        // as the current page.
        viewPager.setId(cn.ralvonex.light.R.id.viewpager);
        return viewPager;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ViewPagerFixed refreshableView = getRefreshableView();
        PagerAdapter adapter = refreshableView.getAdapter();
        if (null != adapter) {
            // Ready to pull past the start only while the first page is showing.
            return refreshableView.getCurrentItem() == 0;
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ViewPagerFixed refreshableView = getRefreshableView();
        PagerAdapter adapter = refreshableView.getAdapter();
        if (null != adapter) {
            // Ready to pull past the end only on the last page: with 5 pages, only when the
            // current item is 4.
            return refreshableView.getCurrentItem() == adapter.getCount() - 1;
        }
        return false;
    }
}
