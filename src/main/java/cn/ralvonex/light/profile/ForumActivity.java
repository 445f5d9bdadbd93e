/*
 * Shows a user's forum posts and replies as two fragment pages in a pager, with a tab group above
 * it and an up bar whose first button closes the screen. The user and the start tab come from the
 * constant_user and constant_value intent extras, and the layout differs when that user is the
 * logged-in one. The tab group and the pager keep each other in step: a selected button moves the
 * pager, and a selected page moves the group's selection. getTabFragment makes each fragment once
 * and caches it in a field, and mFragmentList holds both for the pager adapter, which serves them
 * by position.
 */
package cn.ralvonex.light.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.fragment.BaseFragment;
import cn.ralvonex.light.fragment.ForumArticleFragment;
import cn.ralvonex.light.fragment.RalvonexAccountArticleFragment;
import cn.ralvonex.light.fragment.UserProfileReplyListFragment;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.ui.FragmentActivityBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.ForumButton;
import cn.ralvonex.light.view.ForumTabGroupView;
import cn.ralvonex.light.view.ForumViewPager;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import java.util.ArrayList;
import java.util.List;

public class ForumActivity extends FragmentActivityBase implements UpbarSimpleListener.OnUpbarButtonClickListener,
        ForumTabGroupView.IForumButtonSelectedListener {
    private static final String TAG = ForumActivity.class.getSimpleName();
    private final int ISSUE_TYPE = 0;
    private final int REPLY_TYPE = 1;
    private final int MODULE_TYPE = 2;
    private final List<BaseFragment> mFragmentList = new ArrayList<>();
    private FragmentManager mFragmentManager;
    private ForumViewPager mViewPager;
    private ContentPagerAdapter mContentPagerAdapter;
    private ForumTabGroupView mGroupView;
    private UpbarView mUpBarView;
    private Configuration mConfiguration;
    private View mMainView;
    private View mDivider;
    private BaseFragment mForumIssueFragment;
    private BaseFragment mForumReplyFragment;
    private User mUser;
    private boolean mIsLoginUser = false;
    private int tabNumber;
    /**
     * The pager queries this listener through scrollTo and gets back whether the tab group is
     * mid-change. It is registered in initViewPager and unregistered in onDestroy.
     */
    private final ForumViewPager.PagerScrollListener mMainOnTouchListener = new ForumViewPager.PagerScrollListener() {
        @Override
        public boolean scrollTo() {
            return mGroupView.isChanging();
        }
    };

    /**
     * Records a statistics event on every call, then creates the fragment for the given type only
     * if its cached field is null, so repeated calls return the same instance. Any other type,
     * MODULE_TYPE included, gives null.
     */
    private BaseFragment getTabFragment(int type) {
        BaseFragment fragment = null;
        switch (type) {
            case ISSUE_TYPE:
                UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_forum_main);
                if (mForumIssueFragment == null) {
                    mForumIssueFragment = RalvonexAccountArticleFragment.newInstance(mUser);
                }
                fragment = mForumIssueFragment;
                break;

            case REPLY_TYPE:
                UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_forum_reply);
                if (mForumReplyFragment == null) {
                    mForumReplyFragment = UserProfileReplyListFragment.newInstence(mUser);
                }
                fragment = mForumReplyFragment;
                break;

            default:
                break;
        }

        return fragment;
    }

    /**
     * Calls getTabFragment once per tab, so both statistics events fire during onCreate. List
     * order sets page order: 0 for posts and 1 for replies. The network check only shows a toast
     * and does not stop setup.
     */
    private void initFragmentList() {
        mForumIssueFragment = getTabFragment(ISSUE_TYPE);
        mForumReplyFragment = getTabFragment(REPLY_TYPE);
        mFragmentList.add(mForumIssueFragment);
        mFragmentList.add(mForumReplyFragment);
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
        }
    }

    private void initViewPager() {
        mViewPager = (ForumViewPager) findViewById(R.id.content);
        initFragmentList();
        mContentPagerAdapter = new ContentPagerAdapter(mFragmentManager, mFragmentList);
        mViewPager.setAdapter(mContentPagerAdapter);
        mViewPager.setOnPageChangeListener(new ContentOnPageChangeListener());
        // A limit of 3 is more than the two pages need, so neither page is dropped from the pager
        // while the other is shown.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.registerPagerScrollListener(mMainOnTouchListener);
        // The page-change listener is attached above, so a start tab of 1 also moves the group
        // selection. ViewPager clamps values outside 0 to 1 into that range.
        mViewPager.setCurrentItem(tabNumber);
    }

    private void initialView() {
        mUpBarView = (UpbarView) findViewById(R.id.top);
        mGroupView = (ForumTabGroupView) findViewById(R.id.button_group);
        mUpBarView.setUpbarCallbackListener(this);
        mGroupView.setForumButtonSelectedListener(this);
        // Selects the first tab before the pager exists; initViewPager moves the pager to the
        // start tab afterwards.
        mGroupView.setSelection(0);
        mDivider = findViewById(R.id.divider);
        // Runs before initViewPager, so both fragment fields are still null here and the checks in
        // onNightModeChanged skip them.
        onNightModeChanged();
    }

    public User getUser_2() {
        return mUser;
    }

    @Override
    public void onButtonSelected(View group, View view, String filter, String filterName) {
        final ForumButton button = (ForumButton) view;
        final int index = button.getIndex();
        mViewPager.setCurrentItem(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = (User) getIntent().getSerializableExtra("constant_user");
        tabNumber = getIntent().getIntExtra("constant_value", 0);
        mConfiguration = ApplicationController.getConfiguration(this);
        final long loginId = LoginUserManager.getLoginedUserId(mConfiguration);
        // The intent must carry the user, since its login id is read here with no null check. The
        // comparison picks between the own-forum layout and the other-user layout.
        if (loginId == mUser.getLoginId()) {
            mIsLoginUser = true;
        }
        if (mIsLoginUser) {
            setContentView(R.layout.activity_myforum);
        } else {
            setContentView(R.layout.activity_hisforum);
        }
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        mFragmentManager = getSupportFragmentManager();
        mMainView = findViewById(R.id.main);
        initialView();
        initViewPager();
        // Restoration runs after the pager is built, so the fragments were already made from the
        // intent's user; only the mUser field takes the saved value.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewPager.unregisterPagerScrollListener(mMainOnTouchListener);
    }

    @Override
    public void onNightModeChanged() {
        mMainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mUpBarView.onNightModeChanged();
        mGroupView.setOnNightModeChanged();
        mDivider.setBackgroundResource(StyleUtils.getListDivRes(this));
        // isAdded skips fragments that are not yet attached to this activity.
        if (mForumIssueFragment != null && mForumIssueFragment.isAdded()) {
            mForumIssueFragment.onNightModeChanged();
        }
        if (mForumReplyFragment != null && mForumReplyFragment.isAdded()) {
            mForumReplyFragment.onNightModeChanged();
        }

        onNightModeChangedCoverView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before calling super, under the same key that restoreInstanceState reads.
        outState.putSerializable("instance_user_data", mUser);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUpbarButtonClick(View button, int index, String label) {
        if (index == 0) {
            finish();
        }
    }

    protected void restoreInstanceState(Bundle savedInstanceState) {
        mUser = (User) savedInstanceState.getSerializable("instance_user_data");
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
            // Keeps the tab group in step when the user swipes. On the replies page, loadData runs
            // on every selection when that fragment is a ForumArticleFragment.
            mGroupView.setSelection(position);
            if (position == 1 && mForumReplyFragment instanceof ForumArticleFragment) {
                ((ForumArticleFragment) mForumReplyFragment).loadData();
            }
        }

    }

    /**
     * Pages come straight from the prebuilt list, so getItem returns the same fragment objects
     * held in the activity fields rather than new ones.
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
            return fragmentsList.get(position);
        }
    }
}
