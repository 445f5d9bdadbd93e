/*
 * Hosts the four forum pages (follow, primary, secondary, group) in a pager under a header bar
 * with one title per page. The secondary and group fragments are also kept in fields, so header
 * drop-downs can open their classify popups and a rebuilt header can show their chosen classify
 * names. initContentView fills the pager's fragment list, picks the start page by login state and
 * builds the header. resetHeaderBar rebuilds the header and rewires its click and drop-down
 * listeners.
 */
package cn.ralvonex.light.forum;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.forum.fragment.ForumAttentionFragment;
import cn.ralvonex.light.forum.fragment.ForumGroupFragment;
import cn.ralvonex.light.forum.fragment.ForumPrimaryFragment;
import cn.ralvonex.light.forum.fragment.ForumSecondaryFragment;
import cn.ralvonex.light.module.MaskHelper;
import cn.ralvonex.light.ralvonex.MainFragmentBase;
import cn.ralvonex.light.ralvonex.SubFragmentBase;
import cn.ralvonex.light.view.MainActivityHeaderBar;
import cn.ralvonex.log.Log;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

/**
 * 论坛频道翻页的主fragment
 */
public class ForumMainFragment extends MainFragmentBase {
    /**
     * Indexes into mFragmentList, mHeaderBarTitles and mHeaderBarArrows, which must stay in this
     * order; ForumBaseFragment.loadFollow casts index 0 to ForumAttentionFragment.
     */
    public static final int FORUM_ATTENTION = 0;
    public static final int FORUM_PRIMARY = 1;
    public static final int FORUM_SECONDARY = 2;
    public static final int FORUM_GROUP = 3;

    private static final String[] mHeaderBarTitles = {"关注", "主版", "别院", "部落"};
    /**
     * One entry per title; the pages with 1 are exactly those for which onHeaderDropDown opens a
     * classify popup.
     */
    private static final int[] mHeaderBarArrows = {-1, -1, 1, 1};
    private static final String TAG = ForumMainFragment.class.getSimpleName();
    private ForumSecondaryFragment mForumSecondaryFragment;
    private ForumGroupFragment mForumGroupFragment;

    private void onHeaderItemClick(View v, int which, int count) {
        Log.d(TAG, "onClicked: " + which + "/" + count);
        switchTo(which);
    }

    /**
     * The popup is anchored at x 0 and the header bar's bottom edge; drop-downs on other pages do
     * nothing.
     */
    private void onHeaderDropDown(Activity activity, MainActivityHeaderBar headerBar, View v, int which) {
        Log.d(TAG, "setDropDownListener: " + which);
        if (which == FORUM_SECONDARY) {
            mForumSecondaryFragment.showClassifyPopWin(activity, 0, headerBar.getBottom());
        } else if (which == FORUM_GROUP) {
            mForumGroupFragment.showClassifyPopWin(activity, 0, headerBar.getBottom());
        }
    }

    /**
     * Puts each page's selected classify name back onto its header title after the header is
     * rebuilt; an empty name keeps the default title.
     */
    private void recoverHeaderBar(MainActivityHeaderBar headerBar) {
        String classifyName = mForumSecondaryFragment.getClassify();
        Log.d(TAG, "recoverClassify 别院: " + classifyName);
        if (!TextUtils.isEmpty(classifyName)) {
            headerBar.setText(FORUM_SECONDARY, classifyName);
        }
        classifyName = mForumGroupFragment.getClassifyText();
        Log.d(TAG, "recoverClassify 部落: " + classifyName);
        if (!TextUtils.isEmpty(classifyName)) {
            headerBar.setText(FORUM_GROUP, classifyName);
        }
    }

    /**
     * Moves the pager and updates mCurPage together so the two stay in step.
     */
    public void checkoutBBS() {
        mFragmentPager.setCurrentItem(FORUM_SECONDARY);
        mCurPage = FORUM_SECONDARY;
    }

    public void checkoutQA() {
        mFragmentPager.setCurrentItem(FORUM_GROUP);
        mCurPage = FORUM_GROUP;
    }

    /**
     * No bounds check: position must be 0 to 3.
     */
    public SubFragmentBase getFragment(int position) {
        return mFragmentList[position];
    }

    public void showUpdateRedTip() {

    }

    public void showUpdateTextTip() {

    }

    @Override
    protected void initContentView(View rootView, Bundle bundle) {
        super.initContentView(rootView, bundle);

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }
        ConfigurationEx configuration = ApplicationController.getConfiguration(fragmentActivity);

        FrameLayout layout = rootView.findViewById(R.id.main_content);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();

        int statusBarHeight = SystemBarCompatUtils.getStatusBarHeight(fragmentActivity);
        // The top margin clears the status bar plus 56dp; for example, a 72px status bar with 56dp
        // converting to 168px gives 240px.
        layoutParams.topMargin = statusBarHeight + ContextUtils.dip2px(fragmentActivity, 56);
        layout.setLayoutParams(layoutParams);

        MaskHelper.checkFirstVisitAndShowMask(getContext(), configuration,
                "forum_tip", R.layout.mask_forumtab_tips, false, 0, null);

        // These instances are stored both in the fields and in the list, so header callbacks reach
        // the same fragments the pager shows.
        mForumSecondaryFragment = new ForumSecondaryFragment();
        mForumGroupFragment = new ForumGroupFragment();

        mFragmentList[FORUM_ATTENTION] = new ForumAttentionFragment();
        mFragmentList[FORUM_PRIMARY] = new ForumPrimaryFragment();
        mFragmentList[FORUM_SECONDARY] = mForumSecondaryFragment;
        mFragmentList[FORUM_GROUP] = mForumGroupFragment;

        mMainPage = 1;

        // Logged-in users start on the follow page; other users start on the primary page.
        mCurPage = LoginUserManager.isLogined(configuration) ? FORUM_ATTENTION : FORUM_PRIMARY;

        Log.d(TAG, "initialize: " + mCurPage);
        mFragmentPager.setCurrentItem(mCurPage);

        resetHeaderBar();
    }

    @Override
    public void resetHeaderBar() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        MainActivityHeaderBar headerBar = getHeaderBar();
        if (headerBar == null) {
            return;
        }
        // The header is built with mCurPage selected so it matches the pager; classify names are
        // restored only once mInitialized is set.
        headerBar.create(mHeaderBarTitles, mHeaderBarArrows, mCurPage);
        if (mInitialized) {
            recoverHeaderBar(headerBar);
        }
        headerBar.setOnClickListener((v, which, count) -> onHeaderItemClick(v, which, count));

        headerBar.setDropDownListener((v, which) ->
                onHeaderDropDown(activity, headerBar, v, which));
    }
}
