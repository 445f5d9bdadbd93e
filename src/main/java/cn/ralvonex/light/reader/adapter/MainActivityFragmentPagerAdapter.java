/*
 * Pager adapter that serves a fixed list of fragments, with titles taken from matching indexes.
 */
package cn.ralvonex.light.reader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the reader's main screen (shelf, store), titled from the given array in the same order.
 */
public class MainActivityFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * The list is kept as given, not copied, so getCount follows its size.
     */
    private final List<Fragment> fragments;
    private final String[] titles;

    public MainActivityFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns null when titles is null or shorter than the list: three fragments and two
        // titles leave the third page without a title.
        return titles != null && position < titles.length ? titles[position] : null;
    }
}
