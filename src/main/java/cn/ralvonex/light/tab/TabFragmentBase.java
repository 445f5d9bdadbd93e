/*
 * Abstract base for a top-level tab fragment that can host up to four child pages. Its lifecycle
 * hooks register it with EventHandlerManager and TabUtil, build the root view once, and then hand
 * the view to the subclass's initContentView. Resume, pause and visibility changes are turned into
 * page-statistics calls for the current child page. Subclasses supply the layout, set mMainPage
 * and mCurPage, and fill mFragmentList, and ContentPagerAdapter can serve such an array to a
 * ViewPager.
 */
package cn.ralvonex.light.tab;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.light.Global;
import cn.ralvonex.light.ralvonex.SubFragmentBase;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventHandlerManager;

import com.baidu.mobstat.StatService;

import org.jetbrains.annotations.NotNull;

public abstract class TabFragmentBase extends Fragment implements ITabFragment {

    private static final String TAG = TabFragmentBase.class.getSimpleName();
    /**
     * Child pages indexed by mCurPage. Entries stay null until a subclass fills them, which is why
     * setUserVisibleHint checks before forwarding.
     */
    protected final SubFragmentBase[] mFragmentList = new SubFragmentBase[4];
    /**
     * Row of the statistics label table. reportToStatistics indexes with it whenever from or to is
     * not -1, so a subclass must set it before such a call.
     */
    protected int mMainPage = -1;
    /**
     * Index of the shown child page, or -1 for none. With -1, setUserVisibleHint returns early,
     * and onResume and onPause pass (-1, -1), which reportToStatistics ignores.
     */
    protected int mCurPage = -1;
    /**
     * Set after initContentView, so that a visibility hint arriving before the view exists skips
     * resetHeaderBar.
     */
    protected boolean mInitialized = false;
    private View mRootView;

    public TabFragmentBase() {
    }

    public View getRoot() {
        return mRootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs on every view creation, before the cached-view check; onDestroy undoes it.
        EventHandlerManager.getInstance().registerEventListener(this);
        TabUtil.addTabActivityToList(this);
        // The root view is inflated once and cached, so initialize runs only once. onViewCreated,
        // and with it initContentView, runs on each creation.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutResId(), container, false);
            initialize();
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHandlerManager.getInstance().unregisterEventListener(this);
        TabUtil.removeTabActivityFromList(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause@" + this.getClass().getSimpleName() + ": " + mCurPage);
        // Only the tab the user sees reports, since a pager also keeps off-screen tabs resumed.
        if (getUserVisibleHint()) {
            reportToStatistics(-1, mCurPage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TabUtil.setTabActivity(this);
        Log.d(TAG, "onResume@" + this.getClass().getSimpleName() + ": " + mCurPage);
        if (getUserVisibleHint()) {
            reportToStatistics(mCurPage, -1);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initContentView(view, savedInstanceState);
        mInitialized = true;
    }

    /**
     * Example with mMainPage 0: (2, -1) calls onPageStart with label [0][2]; (-1, 2) calls
     * onPageEnd with the same label; equal arguments do nothing.
     */
    protected void reportToStatistics(int from, int to) {
        Log.e(TAG, "reportToStatistics", this.getClass(), from + "/" + to);
        if (from == to) {
            return;
        }
        if (from != -1) {
            StatService.onPageStart(getActivity(), Global.statistics.TY_FORUM_LABEL[mMainPage][from]);
        }
        if (to != -1) {
            StatService.onPageEnd(getActivity(), Global.statistics.TY_FORUM_LABEL[mMainPage][to]);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint@" + this.getClass().getSimpleName() + ": " + isVisibleToUser + "/" + mCurPage);
        // Pagers can send this hint before the view exists.
        if (mInitialized) {
            resetHeaderBar();
        }
        if (mCurPage == -1) {
            return;
        }

        // Passes on the fragment's resulting hint, so the current child page's visibility follows
        // its tab.
        if (mFragmentList[mCurPage] != null) {
            mFragmentList[mCurPage].setUserVisibleHint(getUserVisibleHint());
        }
        if (isVisibleToUser) {
            reportToStatistics(mCurPage, -1);
        } else {
            reportToStatistics(-1, mCurPage);
        }
    }

    protected abstract int getLayoutResId();

    @Override
    public void onTabDisplay() {

    }

    protected abstract TabEnum getTab();

    protected abstract void initContentView(View rootView, Bundle savedInstanceState);

    protected void initialize() {
    }

    protected void resetHeaderBar() {
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onBrightnessChanged() {

    }

    /**
     * Holds the given array by reference and uses its length as the page count.
     */
    protected static class ContentPagerAdapter extends FragmentPagerAdapter {

        private final Fragment[] fragmentsList;

        public ContentPagerAdapter(FragmentManager fm, Fragment[] fragmentsList) {
            super(fm);
            this.fragmentsList = fragmentsList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList[position];
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Keeps the default answer that positions are unchanged, so notifyDataSetChanged does
            // not replace existing pages.
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return fragmentsList.length;
        }
    }
}
