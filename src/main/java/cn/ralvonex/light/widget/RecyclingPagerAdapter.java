/*
 * Adapts list-style getView code to ViewPager. instantiateItem adds the view that getView returns
 * and uses the view itself as the page key. destroyItem removes that view and files it by view
 * type, and the next page of that type receives it as convertView.
 */
package cn.ralvonex.light.widget;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter that builds its pages from views, like a list adapter, and hands removed page views
 * back as convertView for later pages.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * Removed page views waiting for reuse, keyed by view type.
     */
    private final SparseArray<List<View>> mScrapViews = new SparseArray<List<View>>();

    @Override
    public void notifyDataSetChanged() {
        // Emptied on each data change, so pages built afterwards start from fresh views.
        mScrapViews.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        View convertView = null;
        List<View> scrap = mScrapViews.get(viewType);
        if (scrap != null && !scrap.isEmpty()) {
            // Takes the most recently removed view of the same type.
            convertView = scrap.remove(scrap.size() - 1);
        }
        View view = getViewInternal(position, convertView, container);
        if (view == null) {
            // A null from getView becomes an empty view, so the pager always has a page to show
            // and later destroy.
            view = new View(container.getContext());
        }
        // The type is stored on the view itself because destroyItem receives only the view.
        view.setTag(cn.ralvonex.light.R.id.pager_item_view_type, viewType);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        Object type = view.getTag(cn.ralvonex.light.R.id.pager_item_view_type);
        // A view without the tag is filed under type 0.
        int viewType = type instanceof Integer ? (Integer) type : 0;
        List<View> scrap = mScrapViews.get(viewType);
        if (scrap == null) {
            scrap = new ArrayList<View>();
            mScrapViews.put(viewType, scrap);
        }
        scrap.add(view);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    /** Builds the view of the page at position; convertView is an old page view to reuse, or null. */
    protected View getViewInternal(int position, View convertView, ViewGroup container) {
        return getView(position, convertView, container);
    }

    public abstract View getView(int position, View convertView, ViewGroup container);
}
