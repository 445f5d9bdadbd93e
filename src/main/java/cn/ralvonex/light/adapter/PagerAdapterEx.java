/*
 * Fragment pager adapter base that also makes each subclass build a tab view for every page
 * position.
 */
package cn.ralvonex.light.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

/**
 * 扩展ViewPager增加显示TabView
 */

public abstract class PagerAdapterEx extends FragmentPagerAdapter {

    public PagerAdapterEx(FragmentManager fm) {
        super(fm);
    }

    public abstract View getTabView(int position);
}
