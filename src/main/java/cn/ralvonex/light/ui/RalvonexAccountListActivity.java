/*
 * Shows two pages, followed accounts and recommended accounts, in a ViewPager under a tab group,
 * and keeps the two in step both ways. Tab clicks move the pager, and page changes move the tab
 * highlight and record a statistic. The follow fragment can ask to jump to the recommended page.
 * Night-mode changes recolor the views and are passed on to both fragments once they are added.
 */
package cn.ralvonex.light.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.ralvonex.light.R;
import cn.ralvonex.light.fragment.BaseFragment;
import cn.ralvonex.light.fragment.RalvonexAccountFollowFragment;
import cn.ralvonex.light.fragment.RalvonexAccountRecFragment;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.ForumButton;
import cn.ralvonex.light.view.ForumTabGroupView;
import cn.ralvonex.light.view.ForumViewPager;
import cn.ralvonex.light.view.UpbarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注公众号列表
 *
 */

public class RalvonexAccountListActivity extends FragmentActivityBase implements UpbarSimpleListener.OnUpbarButtonClickListener,
        ForumTabGroupView.IForumButtonSelectedListener, RalvonexAccountFollowFragment.OnChangePageListener {
    private ContentPagerAdapter mContentPagerAdapter;
    private View mMainView;
    private UpbarView mUpbarView;
    private ForumTabGroupView mGroupView;
    private View mDivider;
    /**
     * The order of this list sets the page positions: follow is 0 and recommend is 1, matching
     * FOLLOW and RECOMMEND.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
    private FragmentManager mFragmentManager;
    private ForumViewPager mViewPager;
    private RalvonexAccountFollowFragment fFollow;
    private RalvonexAccountRecFragment fRecommend;
    private static final int FOLLOW = 0;
    private static final int RECOMMEND = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ralvonex_account_list);
        initialView();
        // Applies the current theme once all the views have been looked up.
        onNightModeChanged();
    }

    private void initialView() {
        mMainView = findViewById(R.id.main);
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);

        mGroupView = (ForumTabGroupView) findViewById(R.id.button_group);
        mGroupView.setForumButtonSelectedListener(this);

        mDivider = findViewById(R.id.divider);

        // The pages are built before the first tab and page are selected.
        initViewPager();
        mGroupView.setSelection(0);
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0);
        }
    }

    private void initViewPager() {
        initFragmentList();
        mFragmentManager = getSupportFragmentManager();

        mContentPagerAdapter = new ContentPagerAdapter(mFragmentManager, mFragmentList);
        mViewPager = (ForumViewPager) findViewById(R.id.content);
        mViewPager.setAdapter(mContentPagerAdapter);
        mViewPager.setOnPageChangeListener(new ContentOnPageChangeListener());
        // With only two pages, this limit keeps both fragments alive while the user switches.
        mViewPager.setOffscreenPageLimit(3);
        // Unregistered in onDestroy.
        mViewPager.registerPagerScrollListener(mMainOnTouchListener);
    }

    private void initFragmentList() {
        fFollow = RalvonexAccountFollowFragment.newInstance();
        fFollow.setOnChangePageListener(this);
        fRecommend = RalvonexAccountRecFragment.newInstance();
        mFragmentList.add(fFollow);
        mFragmentList.add(fRecommend);
    }

    @Override
    public void onUpbarButtonClick(View sender, int index, String tag) {
        switch (index) {
            // Only the left button is handled, and it closes the screen.
            case TOPBUTTONINDEX_LEFTBUTTON: {
                finish();
                break;
            }
        }
    }

    @Override
    public void onNightModeChanged() {
        onNightModeChangedCoverView();

        mMainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mUpbarView.onNightModeChanged();
        mGroupView.setOnNightModeChanged();
        mDivider.setBackgroundResource(StyleUtils.getListDivRes(this));
        // Fragments that are not attached yet are skipped.
        if (fRecommend != null && fRecommend.isAdded()) {
            fRecommend.onNightModeChanged();
        }
        if (fFollow != null && fFollow.isAdded()) {
            fFollow.onNightModeChanged();
        }

    }

    @Override
    public void onButtonSelected(View sender, View selectedView, String tag, String log) {

        // The button's index is used directly as the page position, so tab order must match the
        // fragment list.
        int index = ((ForumButton) selectedView).getIndex();
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onChangePageClick() {
        if (mViewPager != null) {
            // Position 1 is the recommended page.
            mViewPager.setCurrentItem(1);
        }
    }

    private final ForumViewPager.PagerScrollListener mMainOnTouchListener = new ForumViewPager.PagerScrollListener() {

        @Override
        public boolean scrollTo() {
            // Reports whether the tab group is in the middle of changing.
            return mGroupView.isChanging();
        }
    };

    /**
     * 适配器
     */
    public class ContentPagerAdapter extends FragmentPagerAdapter {
        /**
         * The activity's own list, used as given, so getCount and getItem follow it. Only the
         * two-argument constructor fills it.
         */
        private List<BaseFragment> fragmentsList;

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public ContentPagerAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
            super(fm);
            fragmentsList = fragmentList;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public BaseFragment getItem(int position) {
            return fragmentsList.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mViewPager != null) {
            mViewPager.unregisterPagerScrollListener(mMainOnTouchListener);
        }
    }
    public class ContentOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Swiping to a page records its statistic and then moves the tab highlight, so the
            // tabs also follow swipes.
            if (position == FOLLOW) {
                UserEventStatistics.stateRalvonexAccountEvent(RalvonexAccountListActivity.this, R.string.stat_ralvonex_account_follow_list);
            } else if (position == RECOMMEND) {
                UserEventStatistics.stateRalvonexAccountEvent(RalvonexAccountListActivity.this, R.string.stat_ralvonex_account_recommend_list);
            }
            mGroupView.setSelection(position);
        }
    }

}
