/*
 * Provides a base screen that pairs a `ViewPager` of fragments with a tab group and keeps the two
 * in step. `onCreate` sets a fixed layout, then `init` builds a `ContentPagerAdapter` from
 * `getBaseFragmentList()` and passes `getTabGroup()` to the tab view. Selecting a tab button moves
 * the pager to that button's index. Selecting a page moves the tab selection to that position.
 * Subclasses override the two getters; the defaults give an empty list (zero pages) and group 0.
 */
package cn.ralvonex.light.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.ralvonex.light.R;
import cn.ralvonex.light.fragment.BaseFragment;
import cn.ralvonex.light.view.ForumButton;
import cn.ralvonex.light.view.ForumTabGroupView;
import cn.ralvonex.light.view.ForumViewPager;

import java.util.ArrayList;

/**
 * viewpage and tab
 */
public class BaseViewpagerAndTabGroupActivity extends ActionBarCenterTitleActivityBase implements ForumTabGroupView.IForumButtonSelectedListener, ViewPager.OnPageChangeListener {
    protected ForumViewPager mViewPager;
    protected ForumTabGroupView mTopTabGroupView;


    /**
     * Called once from `init`. The default is an empty list, which gives an adapter with a count
     * of 0.
     */
    protected ArrayList<BaseFragment> getBaseFragmentList() {
        return new ArrayList<BaseFragment>();
    }

    protected void init() {
        mViewPager = (ForumViewPager) findViewById(R.id.viewPager);
        // The adapter uses this list directly, so the page count equals the list size and page i
        // shows element i.
        ContentPagerAdapter contentPagerAdapter = new ContentPagerAdapter(getSupportFragmentManager(), getBaseFragmentList());
        mViewPager.setAdapter(contentPagerAdapter);
        mTopTabGroupView = (ForumTabGroupView) findViewById(R.id.top_group);
        mTopTabGroupView.setGroup(getTabGroup());
        // The listeners in this line and the next link tabs and pages in both directions.
        mTopTabGroupView.setForumButtonSelectedListener(this);
        mViewPager.setOnPageChangeListener(this);
    }

    protected int getTabGroup() {
        return 0;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        displayActionBack(getSupportActionBar());
    }

    @Override
    public void onButtonSelected(View view, View button, String title, String tag) {
        // Every button in the tab group must be a `ForumButton`. Its index is used directly as the
        // pager position, so tab order must match the fragment list order.
        int index = ((ForumButton) button).getIndex();
        mViewPager.setCurrentItem(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide `viewPager`, `top_group` and `root`, which `init` and
        // `onNightModeChanged` look up.
        setContentView(R.layout.activity_liverewardrankinglist_root);
        init();
        // Must follow `init`, because `onNightModeChanged` calls `mTopTabGroupView`, which `init`
        // assigns.
        onNightModeChanged();
    }

    @Override
    public void onNightModeChanged() {
        applyTheme(false);
        findViewById(R.id.root).setBackgroundColor(getResources().getColor(R.color.application_bg));
        mTopTabGroupView.setOnNightModeChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Guards against a page callback arriving before `init` has assigned the tab view.
        if (mTopTabGroupView != null) {
            mTopTabGroupView.setSelection(position);
        }
    }

    public class ContentPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<BaseFragment> fragmentsList;

        /**
         * Leaves `fragmentsList` unset, and `getCount` and `getItem` dereference it, so they
         * depend on the two-argument constructor.
         */
        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public ContentPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragmentsList) {
            super(fm);
            this.fragmentsList = fragmentsList;

        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Delegates to `FragmentPagerAdapter`'s default behaviour.
            return super.getItemPosition(object);
        }

        @Override
        public BaseFragment getItem(int position) {
            // Returns the list's own fragment instance. `FragmentPagerAdapter` asks for an item
            // only when no fragment is attached for that position.
            return fragmentsList.get(position);
        }
    }
}
