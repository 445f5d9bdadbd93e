/*
 * Hosts a paged forum screen of four views (mark, main forum, teach and group) inside a ViewPager,
 * and picks the starting page from the login state. onCreate registers with EventHandlerManager
 * and EventBus and builds the action-bar controller. initContentView builds the pages and the
 * pager only when the fragment is visible and not yet set up, and setUserVisibleHint reruns that
 * path when the fragment becomes visible later. Login and refresh events reach all four views, and
 * mCurrentTab follows every path that moves the pager. mIsInit guards the lazy setup and is
 * cleared when the view or fragment is destroyed.
 */
package cn.ralvonex.light.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.RefreshPreferViewEvent;
import cn.ralvonex.light.bo.TabGroupSelectedEvent;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ForumActionBarController;
import cn.ralvonex.light.module.MaskHelper;
import cn.ralvonex.light.module.OnForumViewPagerListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.ForumBaseView;
import cn.ralvonex.light.view.ForumView;
import cn.ralvonex.light.view.ForumViewPager;
import cn.ralvonex.light.view.GroupView;
import cn.ralvonex.light.view.MainForumView;
import cn.ralvonex.light.view.MarkView;
import cn.ralvonex.light.view.TabButtonGroupView;
import cn.ralvonex.light.view.TeachView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ForumTabFragment extends TabFragmentBase implements EventSimpleListener.OnDataChangedEventListener, ForumBaseView.OnListViewFirstVisibleItemChangedListener {

    /**
     * Page positions in mViewList: 0 is the mark view, 1 the main forum view and 2 the teach view;
     * the group view sits at 3 with no constant. INDEX_HOT_ARTICLE_VIEW also equals 1, and is
     * compared with a TabGroupSelectedEvent's source tab rather than used as a page position.
     */
    public static final int INDEX_PREFER_VIEW = 0;
    public static final int INDEX_HOT_ARTICLE_VIEW = 1;
    public static final int INDEX_MAIN_VIEW = 1;
    public static final int INDEX_BBS_VIEW = 2;
    private static final String TAG = ForumTabFragment.class.getSimpleName();
    /**
     * Pages given to the pager adapter, in page order; initTabViews clears and refills it, so a
     * second setup does not add duplicates.
     */
    private final List<View> mViewList = new ArrayList<>();
    private ConfigurationEx mConfiguration;
    private View mRoot;
    /**
     * The saved state and the root view are kept so that setUserVisibleHint can rerun
     * initContentView later with the same arguments.
     */
    private Bundle mSavedInstanceState;
    private ForumActionBarController mForumActionBarController;
    private View mMainView;
    private ForumViewPager mViewPager;
    private MarkView mMarkView;
    private MainForumView mMainForumView;
    private TeachView mTeachView;
    private GroupView mGroupView;
    /**
     * True once the pages and the pager exist; onPause, onResume and setUserVisibleHint check it,
     * and onDestroyView and onDestroy clear it so the next view is rebuilt.
     */
    private boolean mIsInit = false;
    /**
     * Set in onAttach only if the host context implements OnForumViewPagerListener; while it is
     * null, page selections are not forwarded.
     */
    private OnForumViewPagerListener onForumViewPagerListener = null;
    private FragmentActivity mActivity;
    /**
     * Recorded by changeTabButtonImage; setTabText and resetTabSelection act on it only once it is
     * non-null.
     */
    private TabButtonGroupView mCurrentTabGroupView;
    /**
     * Position of the selected page, written by the initial pick, by swipes, by
     * TabGroupSelectedEvent, and by checkoutQA and checkoutBBS.
     */
    private int mCurrentTab = INDEX_PREFER_VIEW;

    /**
     * Passes the label to the action-bar controller together with the last recorded tab group
     * view; does nothing while the controller is null.
     */
    public void setTabText(int index, String text) {
        if (null != mForumActionBarController) {
            mForumActionBarController.setTabText(index, text, mCurrentTabGroupView);
        }
    }

    /**
     * GroupView tab-change callback: it always selects item 0 of the recorded tab group.
     */
    private void resetTabSelection(int selectedTab) {
        if (null != mCurrentTabGroupView) {
            mCurrentTabGroupView.setSelection(0);
        }
    }

    public void setSelectImage(int selectedTab, TabButtonGroupView currentTabGroupView) {
        if (null != mForumActionBarController) {
            mForumActionBarController.setSelectImage(selectedTab, currentTabGroupView);
        }
    }

    @Override
    protected TabEnum getTab() {
        return TabEnum.FORUM;
    }

    /**
     * 初始化各个TAB视图
     */
    private void initTabViews() {
        // Each page is built with mActivity, so onCreate must have set it before this runs.
        mMarkView = new MarkView(mActivity);
        mMainForumView = new MainForumView(mActivity);
        mTeachView = new TeachView(mActivity);
        mGroupView = new GroupView(mActivity);
        // Only the group view reports tab changes here, and only the teach view reports
        // first-visible-item changes to this fragment.
        mGroupView.setOnTabChangeListener(this::resetTabSelection);
        mTeachView.setOnListViewFirstVisibleItemChangedListener(this);
        // Clearing first keeps the page order fixed (mark, main forum, teach, group) when setup
        // runs again after the view was destroyed.
        mViewList.clear();
        mViewList.add(mMarkView);
        mViewList.add(mMainForumView);
        mViewList.add(mTeachView);
        mViewList.add(mGroupView);
        // The teach and group views get grid-view changes from the action bar, so selections made
        // there reach those pages.
        mForumActionBarController.addOnGridViewChangedEventListener(mTeachView);
        mForumActionBarController.addOnGridViewChangedEventListener(mGroupView);
    }

    /**
     * 初始化视图分页
     */
    private void initViewPager() {
        // The pager is looked up under mMainView, so initContentView must find mMainView before
        // calling this.
        mViewPager = mMainView.findViewById(R.id.pager_content);
        ForumView.ForumTabPagerAdapter pagerAdapter = new ForumView.ForumTabPagerAdapter(mViewList);
        mViewPager.setAdapter(pagerAdapter);

        // Logged-in users start on page 0 (mark view) and others on page 1 (main forum view); a
        // statistics event is recorded for whichever start page is chosen.
        if (LoginUserManager.isLogined(mConfiguration)) {
            mCurrentTab = INDEX_PREFER_VIEW;
            UserEventStatistics.stateBaiduEvent(getContext(), R.string.mark_forum);
        } else {
            mCurrentTab = INDEX_MAIN_VIEW;
            UserEventStatistics.stateBaiduEvent(getContext(), R.string.mian_forum);
        }
        mViewPager.setCurrentItem(mCurrentTab);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (onForumViewPagerListener != null) {
                    onForumViewPagerListener.pageSelected(position);
                }
                if (mForumActionBarController != null) {
                    mForumActionBarController.setFirstClick(true);
                }
                mCurrentTab = position;
                showPreferUpdateTextTip();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initContentView(View root, Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        mRoot = root;
        FrameLayout contentLayout = root.findViewById(R.id.main_content);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        params.topMargin = SystemBarCompatUtils.getStatusBarHeight(mActivity) + ContextUtils.dip2px(mActivity, 56);
        contentLayout.setLayoutParams(params);
        // The rest of setup waits until the fragment is visible. onNightModeChanged must come
        // after initTabViews because it touches mMainView and all four pages.
        if (getUserVisibleHint() && !mIsInit) {
            View emptyView = root.findViewById(android.R.id.empty);
            mMainView = root.findViewById(R.id.main);
            initTabViews();
            initViewPager();
            EmptyViewHelper emptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
            emptyViewHelper.setViewEnabled(false);
            onNightModeChanged();
            mIsInit = true;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_forum_tab_main;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes login state on all four pages only for request code 109; other results are
        // ignored.
        if (requestCode == 109) {
            mMarkView.onLoginStatusChanged();
            mMainForumView.onLoginStatusChanged();
            mTeachView.onLoginStatusChanged();
            mGroupView.onLoginStatusChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the listener, the cast failure is printed and swallowed,
        // and the listener stays null.
        try {
            onForumViewPagerListener = (OnForumViewPagerListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the action-bar image first, then records the group view that setTabText and
     * resetTabSelection will use later.
     */
    public void changeTabButtonImage(int id, TabButtonGroupView currentTabGroupView) {
        if (null != mForumActionBarController) {
            mForumActionBarController.changeTabButtonImage(id, currentTabGroupView, false);
        }
        mCurrentTabGroupView = currentTabGroupView;
    }

    @Override
    public void onChanged(int from, String whereMessage) {
        setTabText(from, whereMessage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both registrations are undone together in onDestroy.
        EventHandlerManager.getInstance().registerEventListener(this);
        EventBus.getDefault().register(this);
        // The activity and configuration are cached here because the page views and the controller
        // are built from them later.
        mActivity = getActivity();
        mConfiguration = ApplicationController.getConfiguration(mActivity);
        mForumActionBarController = new ForumActionBarController(mActivity, mConfiguration);
        MaskHelper.checkFirstVisitAndShowMask(getContext(), mConfiguration, "furm_tab_tips", R.layout.mask_forumtab_tips, false, 0, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both unregister calls depend on EventBus still holding this fragment, so they never run
        // twice for one registration.
        if (EventBus.getDefault().isRegistered(this)) {
            EventHandlerManager.getInstance().unregisterEventListener(this);
            EventBus.getDefault().unregister(this);
        }
        mIsInit = false;
        mForumActionBarController.onDestory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag forces the next view creation to rebuild the pages, since the old ones
        // belonged to the destroyed view hierarchy.
        mIsInit = false;
    }

    /**
     * Called on the main thread for each posted User; a null mMarkView means the pages are not
     * built yet, because all four are created together.
     */
    public void onEventMainThread(User user) {
        if (mMarkView == null) {
            return;
        }
        mMarkView.onLoginStatusChanged();
        mMainForumView.onLoginStatusChanged();
        mTeachView.onLoginStatusChanged();
        mGroupView.onLoginStatusChanged();
    }

    @Override
    public void onNightModeChanged() {
        // Needs mMainView and all four pages, so it works only after initTabViews has run.
        int appBackgroundColor = StyleUtils.getAppBackgroundColor(mActivity);
        mMainView.setBackgroundColor(appBackgroundColor);
        mMarkView.onNightModeChanged();
        mMainForumView.onNightModeChanged();
        mTeachView.onNightModeChanged();
        mGroupView.onNightModeChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsInit) {
            stopAdScroll();
        }
    }

    public void stopAdScroll() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume work runs only after setup: it refreshes the action bar, and activates the tab
        // once the pager exists.
        if (mIsInit) {
            if (null != mForumActionBarController) {
                mForumActionBarController.onResume(mActivity);
            }
            if (mViewPager != null) {
                onTabActive();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs the deferred setup when the fragment first becomes visible and a root exists, then
        // calls onResume by hand so the resume work also happens for a fragment that was resumed
        // while hidden.
        if (isVisibleToUser && !mIsInit && getRoot() != null) {
            initContentView(mRoot, mSavedInstanceState);
            mIsInit = true;
            onResume();
        }
    }

    public void setVisibleHint(boolean isVisibleHint) {
    }

    public void onTabActive() {

    }

    public void onEventMainThread(TabGroupSelectedEvent event) {
        // Handles only events whose source tab is 1. It moves the pager to the event's index and
        // records a statistic with the old key for every position above 0.
        if (mViewPager != null && event.getSourceTab() == INDEX_HOT_ARTICLE_VIEW) {
            int position = event.getIndex();
            String key = event.getOldKey();
            mViewPager.setCurrentItem(position);
            mCurrentTab = position;
            showPreferUpdateTextTip();
            if (position > 0) {
                UserEventStatistics.stateForumEvent(mActivity, mActivity.getString(R.string.stat_forum_top_tab, key));
            }
        }
    }

    public void showUpdateTextTip() {

    }

    public void showUpdateRedTip() {

    }

    private void showPreferUpdateTextTip() {

    }

    public void refreshPrefer() {

    }


    @Override
    public void onDataChanged(int adid) {
    }

    /**
     * Jumps to page 1 (main forum view); mViewPager is dereferenced, so call this only after
     * setup.
     */
    public void checkoutQA() {
        mViewPager.setCurrentItem(INDEX_MAIN_VIEW);
        mCurrentTab = INDEX_MAIN_VIEW;
    }

    public void checkoutBBS() {
        // Jumps to page 2, the teach view in mViewList order.
        mViewPager.setCurrentItem(INDEX_BBS_VIEW);
        mCurrentTab = INDEX_BBS_VIEW;
    }

    /**
     * Refreshes login state on all four pages, using the same guard as the User event.
     */
    public void onEventMainThread(RefreshPreferViewEvent event) {
        if (mMarkView == null) {
            return;
        }
        mMarkView.onLoginStatusChanged();
        mMainForumView.onLoginStatusChanged();
        mTeachView.onLoginStatusChanged();
        mGroupView.onLoginStatusChanged();

    }

}
