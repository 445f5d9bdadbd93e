/*
 * Serves a fixed list of prebuilt page views to a ViewPager, taking each position's page title
 * from a parallel list of date strings. Pages are the views themselves, added to and removed from
 * the container directly, and no pager state is saved. removeItem drops a date and its matching
 * page by the same index.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.light.view.ClassicalView;
import cn.ralvonex.light.view.ForumViewPager;

import java.util.Calendar;
import java.util.List;

public class PreferSelectPagerAdapter extends PagerAdapter {
    public List<View> mPageAdapters;
    private List<String> dates;
    private Calendar calendar;


    public PreferSelectPagerAdapter(List<View> listViews, List<String> dates, Context mContext) {
        this.mPageAdapters = listViews;
        calendar = Calendar.getInstance();
        this.dates = dates;
    }

    @Override
    public int getCount() {
        return mPageAdapters.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public CharSequence getPageTitle(int position) {
        return dates.get(position);
    }

    /**
     * Out-of-range positions yield null. A view still attached to a parent is detached first,
     * which requires that parent to be a ForumViewPager. The view is then added at index 0 and
     * returned as its own key, matching the identity check in isViewFromObject.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < 0 || position >= mPageAdapters.size()) {
            return null;
        }

        View view = mPageAdapters.get(position);
        // 初始化的时候，先解绑当前view和parent之间的关联
        if (view.getParent() != null) {
            ((ForumViewPager) view.getParent()).removeView(view);

        }
        container.addView(view, 0);

        return mPageAdapters.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position < 0 || position >= mPageAdapters.size()) {
            return;
        }

        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    /**
     * With dates a, b, c, removing b finds index 1 and removes that date. The view at index 1 is
     * removed only if it is a ClassicalView whose date field equals b. An unknown date changes
     * nothing.
     */
    public void removeItem(String date) {
        if (dates != null) {
            int position = dates.indexOf(date);
            if (position == -1) {
                return;
            } else {
                String currentDate = dates.remove(position);

                if (mPageAdapters != null && mPageAdapters.get(position) instanceof ClassicalView
                        && currentDate.equals(((ClassicalView) mPageAdapters
                        .get(position)).date)) {
                    mPageAdapters.remove(position);
                }
                notifyDataSetChanged();
            }
        }

    }

}
