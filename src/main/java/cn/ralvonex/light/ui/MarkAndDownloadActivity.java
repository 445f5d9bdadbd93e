/*
 * Hosts two pages in a ForumViewPager tied to a ForumTabGroupView tab bar: marked notes
 * (MarkupNoteFragment, page 0) and downloads (DownloadListFragment, page 1). Tapping a tab moves
 * the pager through onButtonSelected. A page change reaches ContentOnPageChangeListener, which
 * selects the matching tab, stores currentIndex and logs a statistics event. initViewPager must
 * find the pager before building the fragment list, because the tags used to find restored
 * fragments contain the pager's id.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.fragment.BaseFragment;
import cn.ralvonex.light.fragment.DownloadListFragment;
import cn.ralvonex.light.fragment.MarkupNoteFragment;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.ForumButton;
import cn.ralvonex.light.view.ForumTabGroupView;
import cn.ralvonex.light.view.ForumViewPager;
import cn.ralvonex.util.SystemBarCompatUtils;

import java.util.ArrayList;
import java.util.List;

public class MarkAndDownloadActivity extends ActionBarActivityBase
		implements ForumTabGroupView.IForumButtonSelectedListener {

    private FragmentManager mFragmentManager;
	private DownloadListFragment mDownloadListFragment;
	private MarkupNoteFragment mMarkupNoteFragment;
	private ContentPagerAdapter mContentPagerAdapter;
	private List<BaseFragment> mFragmentList;
	private int currentIndex = 0;
	private ConfigurationEx mConfiguration;
	private View mMainView;
	private ForumTabGroupView mGroupView;
	private ForumViewPager mViewPager;
	private View mDivider;
	/**
	 * The pager consults this listener, which answers with whether the tab group is in the middle
	 * of changing.
	 */
	private final ForumViewPager.PagerScrollListener mMainOnTouchListener = new ForumViewPager.PagerScrollListener() {
		@Override
		public boolean scrollTo() {
			return mGroupView.isChanging();
		}
	};

	/**
	 * The list is created here so initFramgentList can append to it during onCreate.
	 */
	public MarkAndDownloadActivity() {
		mFragmentList = new ArrayList<>();
	}

	/**
	 * Reuses the fragments the FragmentManager restored, found by the tags FragmentPagerAdapter
	 * gives its pages. Without this, the fields would point at new instances the adapter never
	 * shows, because it skips getItem when a tagged fragment exists. The add order fixes the page
	 * order.
	 */
	private void initFramgentList() {
		Fragment restoredMark = mFragmentManager.findFragmentByTag(makePagerTag(0));
		Fragment restoredDownload = mFragmentManager.findFragmentByTag(makePagerTag(1));
		mMarkupNoteFragment = restoredMark instanceof MarkupNoteFragment
				? (MarkupNoteFragment) restoredMark : new MarkupNoteFragment();
		mDownloadListFragment = restoredDownload instanceof DownloadListFragment
				? (DownloadListFragment) restoredDownload : new DownloadListFragment();
		mFragmentList.add(mMarkupNoteFragment);
		mFragmentList.add(mDownloadListFragment);
	}

	/**
	 * Builds FragmentPagerAdapter's page tag; for position 1 it yields "android:switcher:" plus
	 * the pager id plus ":1".
	 */
	private String makePagerTag(int position) {
		return "android:switcher:" + mViewPager.getId() + ":" + position;
	}

	private void initViewPager() {
		mViewPager = (ForumViewPager) findViewById(R.id.content);
		initFramgentList();
        mContentPagerAdapter = new ContentPagerAdapter(mFragmentManager, mFragmentList);
		mViewPager.setAdapter(mContentPagerAdapter);
		mViewPager.setOnPageChangeListener(new ContentOnPageChangeListener());

		// A limit of 3 exceeds the two pages, so both fragments are kept alive while switching.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.registerPagerScrollListener(mMainOnTouchListener);
	}

	/**
	 * The tab group and divider are looked up before onNightModeChanged runs, because it restyles
	 * both.
	 */
	private void initialView() {
		mMainView = findViewById(R.id.main);
		this.mGroupView = (ForumTabGroupView) findViewById(R.id.button_group);
		mGroupView.setForumButtonSelectedListener(this);
		mDivider = findViewById(R.id.divider);
		initViewPager();
		onNightModeChanged();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		// 显示actionbar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.profile_mark_download));
		// 显示返回按钮
		displayActionBack(actionBar);
	}

	/**
	 * Results other than RESULT_OK are dropped without calling the superclass. Only the
	 * marked-notes fragment receives the rest.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		if (mMarkupNoteFragment != null) {
			// Pass through the activity result
			mMarkupNoteFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The button's index is the page index. Moving the pager triggers onPageSelected, which keeps
	 * the tab and currentIndex in step.
	 */
	@Override
	public void onButtonSelected(View view, View buttonView, String groupTag, String buttonTag) {
		ForumButton forumButton = (ForumButton) buttonView;
		int index = forumButton.getIndex();
		mViewPager.setCurrentItem(index);
	}

	/**
	 * The FragmentManager is stored before initialView, since fragment lookup needs it. The mark
	 * event is logged here for the first page shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyThemeWithConfigArg();
		setContentView(R.layout.activity_mark_download);
		SystemBarCompatUtils.setActionBarActivityTranslucent(this);
		mFragmentManager = getSupportFragmentManager();
		mConfiguration = ApplicationController.getConfiguration(this);
		initialView();
		// 收藏
		UserEventStatistics.stateMyEvent(this, R.string.stat_profile_mark);

	}

	public class ContentOnPageChangeListener
			implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Page 0 logs the mark event; any other page logs the download event.
		 */
		@Override
		public void onPageSelected(int position) {
			mGroupView.setSelection(position);
			currentIndex = position;
			if (currentIndex == 0) {
				// 收藏
				UserEventStatistics.stateMyEvent(getApplicationContext(), R.string.stat_profile_mark);
			} else {
				// 下载
				UserEventStatistics.stateMyEvent(getApplicationContext(), R.string.stat_profile_download);
			}
		}
	}

	/**
	 * Page count and order come straight from the given list; getItem casts each entry to
	 * BaseFragment.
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
			return super.getItemPosition(object);
		}

		@Override
		public BaseFragment getItem(int position) {
			Fragment fragment = fragmentsList.get(position);
			return (BaseFragment) fragment;
		}

	}

	/**
	 * Re-applies the theme and restyles the cover, tab group and divider line; it relies on
	 * mGroupView and mDivider being found first.
	 */
	@Override
	public void onNightModeChanged() {
		applyThemeWithConfigArg();
		onNightModeChangedCoverView();
		mGroupView.setOnNightModeChanged();
		mDivider.setBackgroundResource(StyleUtils.getSectionLine(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (this.getOptionMenu() != null) {
			getOptionMenu().close();
		}
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

}
