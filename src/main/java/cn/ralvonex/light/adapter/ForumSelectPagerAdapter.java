/*
 * Serves a fixed list of prebuilt page views to a ViewPager, one view per page, with tab titles
 * read from a parallel string list at the same index. The pager calls instantiateItem to attach a
 * page's view and destroyItem to detach it. The view itself is the page key, so isViewFromObject
 * is a plain identity check. saveState returns null and restoreState is empty, so the adapter
 * keeps no page state of its own.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.light.view.ForumViewPager;

import java.util.List;

/**
 * ViewPager适配器,每页对应一个预先创建的View
 */
public class ForumSelectPagerAdapter extends PagerAdapter {

    public List<View> mPageAdapters;
    /**
     * Must hold at least as many titles as there are pages, because getPageTitle indexes it with
     * pager positions and has no bounds check.
     */
    private List<String> mTab;

    public ForumSelectPagerAdapter(List<View> pageAdapters, List<String> resTab, Context context) {
        this.mPageAdapters = pageAdapters;
        this.mTab = resTab;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // Positions outside the list are ignored instead of throwing.
        if (position >= 0 && position < mPageAdapters.size()) {
            container.removeView(mPageAdapters.get(position));
        }
    }

    @Override
    public void finishUpdate(final View container) {
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return mTab.get(position);
    }

    @Override
    public int getCount() {
        return mPageAdapters.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        if (position >= 0 && position < mPageAdapters.size()) {
            final View view = mPageAdapters.get(position);
            // A view can have only one parent, so it is first removed from whatever holds it; that
            // parent is cast to ForumViewPager, so it must be one.
            if (view.getParent() != null) {
                ((ForumViewPager) view.getParent()).removeView(view);
            }
            container.addView(view, 0);
            // The returned key is the view itself, which is what isViewFromObject compares
            // against.
            return mPageAdapters.get(position);
        }

        // Out-of-range positions get no view and a null key.
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void restoreState(final Parcelable state, final ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(final View container) {
    }
}
