/*
 * Hosts a four-slot ViewPager of sub-fragments under a shared header bar and reports page start
 * and end events to StatService as the user moves between sub-pages. mMainPage picks the row of
 * the statistics label table and mCurPage the column. onViewCreated builds the pager and sets
 * mInitialized, and onDestroyView clears it. Visibility changes, pause/resume and page selection
 * each pass an entering page and a leaving page to reportToStatistics, with -1 meaning none.
 */
package cn.ralvonex.light.ralvonex;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.light.Global;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.ForumViewPager;
import cn.ralvonex.light.view.MainActivityHeaderBar;
import cn.ralvonex.log.Log;

import com.baidu.mobstat.StatService;

import org.jetbrains.annotations.NotNull;

public abstract class MainFragmentBase extends Fragment {
    private final static String TAG = MainFragmentBase.class.getSimpleName();

    /**
     * Fixed at four slots, so the pager always reports four pages, whatever the array holds.
     */
    protected final SubFragmentBase[] mFragmentList = new SubFragmentBase[4];
    protected ForumViewPager mFragmentPager;
    /**
     * Must be a valid row of TY_FORUM_LABEL before any report with a page other than -1, since -1
     * would index out of range.
     */
    protected int mMainPage = -1;                     // 主页下标
    /**
     * Stays -1 until a page is selected; setUserVisibleHint skips night mode and statistics while
     * it is -1.
     */
    protected int mCurPage = -1;                      // 子页下标
    private boolean mNightMode = false;
    protected boolean mInitialized = false;
    private View mRootView;

    private void onNightModeChanged() {
        Log.d(TAG, "onNightModeChanged", getClass(), "" + mNightMode);
        mRootView.setBackgroundColor(StyleUtils.getAppBackgroundColor(getContext(), mNightMode));
    }

    protected MainActivityHeaderBar getHeaderBar() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null)
            return null;
        return activity.getHeaderBar();
    }


    protected void initContentView(View root, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }
        mFragmentPager = (ForumViewPager) root.findViewById(R.id.pager_content);
        // Child fragment manager is used because the pages are nested inside this fragment.
        mFragmentPager.setAdapter(new ContentPagerAdapter(getChildFragmentManager()));
        mFragmentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected", TYMainFragment.class, position + "/" + mCurPage);
                setHeaderBarSelection(position);

                // Runs before mCurPage is updated so the page being left can still be ended;
                // selecting 2 from 0 starts label 2 and ends label 0.
                reportToStatistics(position, mCurPage);

                mCurPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept and returned again when the fragment's view is recreated, so
        // the pager and background survive onDestroyView.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutResId(), container, false);
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps resetHeaderBar from being called by setUserVisibleHint while no view exists;
        // onViewCreated sets it back after the pager is built.
        mInitialized = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause@" + getClass().getSimpleName() + ": " + mCurPage);
        // Only a visible fragment ends its page here, matching the start sent by onResume or
        // setUserVisibleHint(true).
        if (getUserVisibleHint()) {
            reportToStatistics(-1, mCurPage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume@" + getClass().getSimpleName() + ": " + mCurPage);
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

    protected void reportToStatistics(int position, int curPage) {
        Log.e(TAG, "reportToStatistics", getClass(), position + "/" + curPage);
        // Equal values, including both -1, send nothing, so reselecting the same page or reporting
        // with no page does not create empty events.
        if (position == curPage) return;
        if (position != -1)
            StatService.onPageStart(getActivity(), Global.statistics.TY_FORUM_LABEL[mMainPage][position]);
        if (curPage != -1)
            StatService.onPageEnd(getActivity(), Global.statistics.TY_FORUM_LABEL[mMainPage][curPage]);
    }

    protected void setHeaderBarSelection(int position) {
        MainActivityHeaderBar headerBar = getHeaderBar();
        if (headerBar == null) {
            return;
        }
        headerBar.setSelection(position);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint@" + getClass().getSimpleName() + ": "+ isVisibleToUser + "/" + mCurPage);

        if (mInitialized)
            resetHeaderBar();

        if (mCurPage == -1) {
            return;
        }
        // Night mode is checked only when visibility changes, so the background is repainted the
        // next time this fragment is shown or hidden after the global setting changes.
        if (mNightMode != Global.UserInfo.NightMode) {
            mNightMode = Global.UserInfo.NightMode;
            onNightModeChanged();
        }

        // Becoming visible starts the current page's event; being hidden ends it.
        if (isVisibleToUser) {
            reportToStatistics(mCurPage, -1);
        } else {
            reportToStatistics(-1, mCurPage);
        }
    }


    protected abstract void resetHeaderBar();

    public void switchTo(int index) {
        // Selecting a different index triggers onPageSelected, which updates the header and
        // statistics.
        mFragmentPager.setCurrentItem(index);
    }

    protected int getLayoutResId() {
        return R.layout.fragment_forum_tab_main;
    }

    protected class ContentPagerAdapter extends FragmentPagerAdapter {
        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragmentList.length;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList[position];
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Falls back to the FragmentPagerAdapter default, which treats every page as
            // unchanged, so notifyDataSetChanged does not replace existing page fragments.
            return super.getItemPosition(object);
        }
    }
}
