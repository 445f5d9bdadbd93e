/*
 * Hosts the four bottom tabs and moves between them by hiding and showing the fragments in
 * mTabFragments, creating each one the first time it is shown. switchTo is the one place that
 * changes the visible tab, the selected tab buttons and the top menu item. Other screens reach the
 * activity through public methods such as refreshTopMenuItem and onNewEventsHappen. The top menu
 * item opens a ChoosePopupWindow, and that popup's permission requests come back through
 * onRequestPermissionsResult. The activity registers itself with ApplicationContext in initViews
 * and onResume, and clears that registration in onDestroy.
 */
package cn.ralvonex.light;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.ralvonex.config.SwitchConfig;
import cn.ralvonex.light.forum.ForumMainFragment;
import cn.ralvonex.light.module.ApplicationContext;
import cn.ralvonex.light.my.MyFragment;
import cn.ralvonex.light.ralvonex.TYMainFragment;
import cn.ralvonex.light.tab.FragmentTabActivityBase;
import cn.ralvonex.light.tab.ITabFragment;
import cn.ralvonex.light.tab.MoreTabFragment;
import cn.ralvonex.light.ui.ChoosePopupWindow;
import cn.ralvonex.light.ui.ForumSearchActivity;
import cn.ralvonex.light.ui.IssueImageActivity;
import cn.ralvonex.light.util.PermissionUtil;
import cn.ralvonex.light.view.MainActivityHeaderBar;

/**
 * 主界面：底部四个 tab（首页、论坛、我的、发现），上方为首页与论坛共用的 header bar。
 * Tab 下标：0 首页（TYMainFragment），1 论坛（ForumMainFragment），2 我的（MyFragment），3 发现（MoreTabFragment）。
 */
public class MainActivity extends FragmentTabActivityBase implements MoreTabFragment.MoreTabSearchListener {

    /**
     * Intent extra holding the tab index to open; initViews and onNewIntent read it, and any value
     * outside 0 to 3 ends on tab 0.
     */
    public static final String EXTRA_TAB_INDEX = "tab_index";

    private static final int TAB_COUNT = 4;

    /**
     * Button ids in tab index order; this array and TAB_BADGE_IDS must each hold TAB_COUNT
     * entries, because the loops index them from 0 to TAB_COUNT - 1.
     */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_forum, R.id.tab_my, R.id.tab_more};

    private static final int[] TAB_BADGE_IDS = {R.id.tab_home_badge, R.id.tab_forum_badge, R.id.tab_my_badge,
            R.id.tab_more_badge};

    /**
     * Slot i holds the fragment of tab i; it stays null until that tab is first shown or a
     * restored fragment tagged i is found.
     */
    private final Fragment[] mTabFragments = new Fragment[TAB_COUNT];

    /**
     * Per tab: whether its top menu item is shown (refreshTopMenuItem).
     */
    private final boolean[] mTopMenuItemShown = new boolean[TAB_COUNT];

    private MainActivityHeaderBar mHeaderBar;

    private View mTopMenuItem;

    /**
     * The publish menu the top menu item opens; it asks this activity for permissions and hands the results back.
     */
    private ChoosePopupWindow mChoosePopupWindow;

    /**
     * -1 means no tab has been shown yet, so the first switchTo never takes its early return.
     */
    private int mCurrentPage = -1;

    private boolean mMoyouShiJieEnabled;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_tab;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ApplicationContext.setMainActivity(this);
        // Read once here; ismMoyouShiJieEnabled returns this cached value rather than the switch's
        // current state.
        mMoyouShiJieEnabled = SwitchConfig.get().isMoyouShiJieEnabled();
        mHeaderBar = findViewById(R.id.main_header_bar);
        mTopMenuItem = findViewById(R.id.main_top_menu_item);
        mTopMenuItem.setOnClickListener(v -> showChoosePopupWindow());
        for (int i = 0; i < TAB_COUNT; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(v -> switchTo(index));
        }
        // After the activity is recreated, the fragment manager has already restored the tab
        // fragments; they are found again by tag and hidden so that only the one switchTo picks
        // becomes visible.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAB_COUNT; i++) {
            mTabFragments[i] = manager.findFragmentByTag(tabTag(i));
            if (mTabFragments[i] != null) {
                transaction.hide(mTabFragments[i]);
            }
        }
        // Committed at once so the hides take effect before switchTo starts its own transaction.
        transaction.commitNowAllowingStateLoss();
        switchTo(getIntent().getIntExtra(EXTRA_TAB_INDEX, 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest intent; when the extra is absent, the current
        // tab stays as it is.
        setIntent(intent);
        if (intent.hasExtra(EXTRA_TAB_INDEX)) {
            switchTo(intent.getIntExtra(EXTRA_TAB_INDEX, 0));
        }
    }

    private void showChoosePopupWindow() {
        // Created on first use and reused afterwards; onRequestPermissionsResult depends on this
        // same instance.
        if (mChoosePopupWindow == null) {
            mChoosePopupWindow = new ChoosePopupWindow(this);
        }
        mChoosePopupWindow.showPopupWindow();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Nothing happens unless the popup exists and PermissionUtil returns true for this result;
        // the request code then picks which popup action to run again.
        if (mChoosePopupWindow == null
                || !PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this)) {
            return;
        }
        if (requestCode == ChoosePopupWindow.REQUESTCODE_VIDEO) {
            mChoosePopupWindow.clickVideo();
        } else if (requestCode == ChoosePopupWindow.REQUESTCODE_LIVE) {
            mChoosePopupWindow.clickLive();
        } else if (requestCode == ChoosePopupWindow.REQUESTCODE_IMAGE) {
            mChoosePopupWindow.clickImage();
        }
    }

    /**
     * The publish menu's pictures (the gallery answers 3026) go on to the image post screen, as the profile screen
     * hands them on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than 0, the value of RESULT_CANCELED, is forwarded; the request
        // code, the result code and the returned intent travel to IssueImageActivity in the
        // bundle.
        if (requestCode == 3026 && resultCode != 0) {
            Intent intent = new Intent(this, IssueImageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("requestcode", requestCode);
            bundle.putInt("resultcode", resultCode);
            bundle.putParcelable("pictureview_data", data);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume, so ApplicationContext points at this instance after
        // another screen has been on top.
        ApplicationContext.setMainActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy runs.
        ApplicationContext.clearMainActivity(this);
        super.onDestroy();
    }

    /**
     * Tags are "0" to "3"; they must stay stable, because initViews finds restored fragments by
     * these tags.
     */
    private static String tabTag(int index) {
        return String.valueOf(index);
    }

    private Fragment createTabFragment(int index) {
        switch (index) {
            case 0:
                return new TYMainFragment();
            case 1:
                return new ForumMainFragment();
            case 2:
                return new MyFragment();
            // Index 3 and any other value land here; switchTo only ever passes 0 to 3.
            default:
                return new MoreTabFragment();
        }
    }

    public MainActivityHeaderBar getHeaderBar() {
        return mHeaderBar;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public boolean ismMoyouShiJieEnabled() {
        return mMoyouShiJieEnabled;
    }

    /**
     * 切换到第 index 个 tab；越界的下标按 0 处理。
     */
    public void switchTo(int index) {
        // For example, switchTo(7) and switchTo(-1) both select tab 0; if tab 0 is already
        // current, nothing changes.
        if (index < 0 || index >= TAB_COUNT) {
            index = 0;
        }
        if (index == mCurrentPage) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The old tab gets a false visible hint before it is hidden, so it knows it has lost
        // focus.
        if (mCurrentPage >= 0 && mTabFragments[mCurrentPage] != null) {
            mTabFragments[mCurrentPage].setUserVisibleHint(false);
            transaction.hide(mTabFragments[mCurrentPage]);
        }
        Fragment fragment = mTabFragments[index];
        // The fragment is created and added under its tag the first time; later switches only show
        // it.
        if (fragment == null) {
            fragment = createTabFragment(index);
            mTabFragments[index] = fragment;
            transaction.add(R.id.main_tab_content, fragment, tabTag(index));
        } else {
            transaction.show(fragment);
        }
        mCurrentPage = index;
        // Committed synchronously so the new fragment is attached before it gets the visible hint
        // and onTabDisplay below.
        transaction.commitNowAllowingStateLoss();
        // 首页与论坛自己建 header bar，其他 tab 不用它
        mHeaderBar.setVisibility(index <= 1 ? View.VISIBLE : View.GONE);
        fragment.setUserVisibleHint(true);
        if (fragment instanceof ITabFragment) {
            ((ITabFragment) fragment).onTabDisplay();
        }
        // Leaves exactly one tab button selected.
        for (int i = 0; i < TAB_COUNT; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        // Restores the top menu state that refreshTopMenuItem stored for this tab, so each tab
        // keeps its own setting.
        mTopMenuItem.setVisibility(mTopMenuItemShown[index] ? View.VISIBLE : View.GONE);
    }

    /**
     * 刷新第 index 个 tab 的顶部菜单项：show 为 true 时显示。
     */
    public void refreshTopMenuItem(int index, boolean show) {
        if (index < 0 || index >= TAB_COUNT) {
            return;
        }
        // The flag is stored for every tab but applied to the view only for the current one. For
        // example, refreshTopMenuItem(2, true) while tab 0 is shown leaves the item unchanged
        // until tab 2 is opened.
        mTopMenuItemShown[index] = show;
        if (index == mCurrentPage) {
            mTopMenuItem.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 第 index 个 tab 有新消息：count 为 -1 时隐藏标记，0 时只显示红点，大于 0 时显示数目。
     */
    public void onNewEventsHappen(int index, int count) {
        if (index < 0 || index >= TAB_COUNT) {
            return;
        }
        TextView badge = findViewById(TAB_BADGE_IDS[index]);
        // Any negative count hides the badge, not only -1.
        if (count < 0) {
            badge.setVisibility(View.GONE);
            return;
        }
        // There is no upper cap here: a count of 120 shows as "120", unlike the "99+" used in the
        // message lists.
        badge.setText(count > 0 ? String.valueOf(count) : "");
        badge.setVisibility(View.VISIBLE);
    }

    public void onSearchItemClick() {
        startActivity(new Intent(this, ForumSearchActivity.class));
    }

    /** The Discover tab's search row. */
    @Override
    public void clickSearch() {
        // Does the same as onSearchItemClick and opens ForumSearchActivity.
        onSearchItemClick();
    }
}
