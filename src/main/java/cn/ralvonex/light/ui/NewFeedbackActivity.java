/*
 * Hosts a two-page pager holding a customer feedback fragment and a common problems fragment, with
 * a tab group kept in step with the pager. onCreate stores the fragment manager before
 * initialView, which binds the views, builds the pager and applies night-mode styling. Fragments
 * the manager has already restored are found by tag and reused instead of being created again. Tab
 * taps move the pager, and page changes update the tab selection and currentIndex. Key presses and
 * non-zero activity results are passed on to the feedback fragment.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.fragment.BaseFragment;
import cn.ralvonex.light.fragment.CommonProblemsFragment;
import cn.ralvonex.light.fragment.CustomerFeedbackFragment;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.ForumButton;
import cn.ralvonex.light.view.ForumTabGroupView;
import cn.ralvonex.light.view.ForumViewPager;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.util.SystemBarCompatUtils;

import java.util.ArrayList;
import java.util.List;

public class NewFeedbackActivity extends FragmentActivityBase implements UpbarSimpleListener.OnUpbarButtonClickListener, ForumTabGroupView.IForumButtonSelectedListener {

	private CustomerFeedbackFragment mCustomerFeedbackFragment;
	private CommonProblemsFragment mCommonProblemsFragment;
    private ConfigurationEx mConfiguration;
    /**
     * Pager pages in order: index 0 is feedback and index 1 is common problems; the adapter reads
     * this same list.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
    private ContentPagerAdapter mContentPagerAdapter;
    private FragmentManager mFragmentManager;
    private UpbarView mUpbarView;
    private ForumTabGroupView mGroupView;
    private View mDivider;
    private View mMainView;
    private ForumViewPager mViewPager;
    /**
     * Page last reported by onPageSelected; onKeyDown forwards keys only while it is 0.
     */
    private int currentIndex = 0 ;

    public NewFeedbackActivity() {

    }

    private void initFramgentList() {
        // Must run after mViewPager is found, because the lookup tag uses its view id.
        mCustomerFeedbackFragment = (CustomerFeedbackFragment) findPagerFragment(0);
        if (mCustomerFeedbackFragment == null) {
            mCustomerFeedbackFragment = new CustomerFeedbackFragment();
        }
		mCommonProblemsFragment = (CommonProblemsFragment) findPagerFragment(1);
		if (mCommonProblemsFragment == null) {
			mCommonProblemsFragment = new CommonProblemsFragment();
		}
        mFragmentList.add(mCustomerFeedbackFragment);
        mFragmentList.add(mCommonProblemsFragment);
    }

    /**
     * Returns the fragment the pager adapter restored for this page, or null if none exists.
     */
    private BaseFragment findPagerFragment(int position) {
        // The tag follows FragmentPagerAdapter's naming, e.g. pager id 42 and position 1 give
        // "android:switcher:42:1"; the cast assumes that any fragment stored there is a
        // BaseFragment.
        return (BaseFragment) mFragmentManager.findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + position);
    }

    private void initViewPager() {

        // Looked up before initFramgentList, because findPagerFragment reads its id.
        mViewPager = (ForumViewPager) findViewById(R.id.content);
        initFramgentList();
        mContentPagerAdapter = new ContentPagerAdapter(mFragmentManager, mFragmentList);
        mViewPager.setAdapter(mContentPagerAdapter);
        mViewPager.setOnPageChangeListener(new ContentOnPageChangeListener());
        // With only two pages, a limit of 3 keeps both fragments alive while switching.
        mViewPager.setOffscreenPageLimit(3);//设置缓存的页面数量
        // Lets the pager ask, through scrollTo below, whether the tab group is in the middle of a
        // change.
        mViewPager.registerPagerScrollListener(mMainOnTouchListener);

    }

    private void initialView() {
        mMainView = findViewById(R.id.main);
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);
        mGroupView = (ForumTabGroupView) findViewById(R.id.button_group);
        mGroupView.setForumButtonSelectedListener(this);
        mDivider = findViewById(R.id.divider);
        initViewPager();
        onNightModeChanged();
    }

    public CustomerFeedbackFragment getCustomerFeedbackFragment() {
        return mCustomerFeedbackFragment;
    }

    public ViewPager getParentViewPager() {
        return mViewPager;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded only while the fragment is attached and the result is not 0, which is
        // RESULT_CANCELED; the activity's own super method is not called.
        if (mCustomerFeedbackFragment != null && mCustomerFeedbackFragment.isAdded()) {
            if (resultCode != 0) {
                mCustomerFeedbackFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onButtonSelected(View parentView, View selectedView, String tag, String name) {
        // The tab's own index chooses the page, so tab order must match the order of
        // mFragmentList.
        int index = ((ForumButton) selectedView).getIndex();
        mViewPager.setCurrentItem(index);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_feedback);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        // Set before initialView, which needs it to find restored fragments.
        mFragmentManager = getSupportFragmentManager();
        mConfiguration = ApplicationController.getConfiguration(this);
        initialView();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment's return value is ignored, and the default key handling always runs
        // afterwards.
        if (currentIndex == 0) {
			if (mCustomerFeedbackFragment!= null) {
				mCustomerFeedbackFragment.onKeyDown(keyCode,event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    public void onNightModeChanged() {
        onNightModeChangedCoverView();
        mDivider.setBackgroundResource(StyleUtils.getSectionLine(this));
    }

    @Override
    public void onUpbarButtonClick(View button, int index, String title) {
        // Only the upbar button at index 0 does anything, and it closes the screen.
        if (index == 0) {
            finish();
        }

    }

    /**
     * Serves pages straight from the shared fragment list; getCount is the list size, which is 2
     * here.
     */
    public class ContentPagerAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> fragmentsList;

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public ContentPagerAdapter(FragmentManager fm, List<BaseFragment> fragmentsList) {
            super(fm);
            this.fragmentsList = fragmentsList;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Uses the default, so existing pages keep their positions when the data set changes.
            return super.getItemPosition(object);
        }

        @Override
        public BaseFragment getItem(int position) {
            return fragmentsList.get(position);
        }
    }

    public class ContentOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        }

        public void onPageSelected(int index) {
            // Keeps the tab group and currentIndex in step with swipes as well as with tab taps.
            mGroupView.setSelection(index);
            currentIndex = index ;
            Log.e("hhhh---- index", String.valueOf(currentIndex));
        }
    }

	/**
	 * The pager asks this during scrolling; it returns the tab group's isChanging state.
	 */
	private final ForumViewPager.PagerScrollListener mMainOnTouchListener = new ForumViewPager.PagerScrollListener() {

        public boolean scrollTo() {
            return mGroupView.isChanging();
        }
    };

}
