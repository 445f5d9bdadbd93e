/*
 * Shows a pager of year pages, one ClassicalView per year for the latest 19 calendar years, with a
 * tab indicator above it and an up bar whose first button closes the screen. onCreate builds these
 * in order: the year list, then the page views, then the adapter. It also registers the activity
 * with EventHandlerManager and the EventBus, and onDestroy undoes both. Night-mode changes and
 * onResume are passed on to every page view in mViewList. A User event on the main thread
 * refreshes login state and returns the pager to page 0.
 */
package cn.ralvonex.light.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.PreferSelectPagerAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.OnForumViewPagerListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.ui.FragmentActivityBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.ClassicalView;
import cn.ralvonex.light.view.ForumView;
import cn.ralvonex.light.view.ForumViewPager;
import cn.ralvonex.light.view.OftenTabView;
import cn.ralvonex.light.view.TabPageIndicator;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.module.EventSimpleListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClassicalActivity extends FragmentActivityBase
        implements EventSimpleListener.OnDataChangedEventListener, UpbarSimpleListener.OnUpbarButtonClickListener {
    public static final int INDEX_PREFER_VIEW = 0;
    public static final int INDEX_FORUM_VIEW = 1;

    private static final String TAG = "ForumTabFragment";

    public TabPageIndicator mTabIndicator;

    /**
     * Page views in the same order as mYears, so page i shows year mYears.get(i). The adapter, the
     * resume loop and the night-mode loop all read this list.
     */
    private final List<View> mViewList = new ArrayList<>();

    private FragmentActivity mActivity;
    /**
     * Reassigned by the resume and night-mode loops, so after either of them runs it refers to the
     * last page, the oldest year.
     */
    private ClassicalView mClassicalView;
    private ForumViewPager mViewPager;
    public PreferSelectPagerAdapter adapter;
    /**
     * Applies the indicator mode and the selected and normal text colors from StyleUtils.
     * onNightModeChanged repeats the color part so the tabs follow the current theme.
     */
    private void setTabPagerIndicator() {
        mTabIndicator.setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_NOWEIGHT_EXPAND_NOSAME);
        mTabIndicator.setTextColorSelected(StyleUtils.getTabCircleColor(this));
        mTabIndicator.setTextColor(StyleUtils.getTabTextColor(this));
    }

    private OftenTabView mOftenTabView;
    private ForumView mForumView;
    private EmptyViewHelper mEmptyViewHelper;
    private View mMainView;
    private UpbarView upbarView;
    private Calendar calendar;
    private int mLatestYear;
    private List<String> mYears = new ArrayList<String>();
    /**
     * Appends the years newest first as strings. It needs calendar set first and would add
     * duplicates if run twice. Example: if calendar reports year Y, mYears becomes Y, Y-1 and so
     * on down to Y-18, so page 0 is the current year, and the post-decrement leaves mLatestYear at
     * Y-19.
     */
    private void initPrefer() {
        mLatestYear = calendar.get(Calendar.YEAR);
        for (int i = 0; i < 19; i++) {
            mYears.add("" + mLatestYear--);
        }
    }

    private OnForumViewPagerListener onForumViewPagerListener = null;
    private int current_tab = 0;
    private boolean updateTipFlag = false;

    private ConfigurationEx configuration;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("oncreate -----","oncreate classicalActivity");

        // Registered here and unregistered in onDestroy, and the EventBus registration below
        // follows the same pairing, so both must move together.
        EventHandlerManager.getInstance().registerEventListener(this);
        calendar = Calendar.getInstance();
        // build the list of the latest 19 years, one page per year
        initPrefer();
        setContentView(R.layout.activity_prefer_classical);
        this.mTabIndicator = (TabPageIndicator) findViewById(R.id.tp_prefer_select);
        mTabIndicator.setLine(false);
        mTabIndicator.setBackgroundResource(StyleUtils.getListItemBgRes(this));
        upbarView = (UpbarView) findViewById(R.id.top);
        mViewPager = (ForumViewPager) findViewById(R.id.pager_content);
        // One view per year, built after setContentView and before the adapter, because the
        // adapter receives this list together with mYears.
        for (int i = 0; i < mYears.size(); i++) {
            ClassicalView view = new ClassicalView(this, mYears.get(i), true);
            mViewList.add(view);
        }
        adapter = new PreferSelectPagerAdapter(mViewList, mYears, this.getApplicationContext());
        mViewPager.setAdapter(adapter);
        // The indicator is attached only after the pager has its adapter, so it sees the full set
        // of year pages.
        mTabIndicator.setViewPager(mViewPager);
        setTabPagerIndicator();
        upbarView.setUpbarCallbackListener(this);

        // Registering lets EventBus deliver posted User objects to onEventMainThread on the main
        // thread.
        EventBus.getDefault().register(this);
        configuration = ApplicationController.getConfiguration(this);
        onNightModeChangedCoverView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHandlerManager.getInstance().unregisterEventListener(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus when a User object is posted. Each view field is null-checked before use,
     * and the pager then moves to the first page, the current year, with current_tab reset to
     * match.
     */
    public void onEventMainThread(User user) {
        if (mOftenTabView != null) {
            mOftenTabView.onLoginStatusChanged();
        }
        if (mClassicalView != null) {
            mClassicalView.onLoginStatusChanged();
        }
        if (mForumView != null) {
            mForumView.onLoginStatusChanged();
        }
        // 切换到推荐
        if (this.mViewPager != null) {
            this.mViewPager.setCurrentItem(0);
            current_tab = 0;
        }
    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        onNightModeChangedCoverView();
        mTabIndicator.setTextColorSelected(StyleUtils.getTabCircleColor(this));
        mTabIndicator.setTextColor(StyleUtils.getTabTextColor(this));
        mTabIndicator.setBackgroundResource(StyleUtils.getListItemBgRes(this));
        for (int i = 0; i < this.mViewList.size(); i++) {
            this.mClassicalView = (ClassicalView) this.mViewList.get(i);
            this.mClassicalView.onNightModeChanged();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each year page gets onResume first, then the indicator refreshes through onResumeUpdate.
        for (int i = 0; i < this.mViewList.size(); i++) {
            this.mClassicalView = (ClassicalView) this.mViewList.get(i);
            this.mClassicalView.onResume();
        }
        this.mTabIndicator.onResumeUpdate();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUpbarButtonClick(View button, int index, String label) {
        // Index 0 closes the activity and index 1 goes to createMicrobbs; any other index does
        // nothing.
        if (index == 1) {
            createMicrobbs();
        } else if (index == 0) {
            finish();
        }
    }

    private void createMicrobbs() {
    }

    @Override
    public void onDataChanged(int type) {
    }
}
