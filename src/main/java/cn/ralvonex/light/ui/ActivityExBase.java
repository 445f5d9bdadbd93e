/*
 * Adds night-mode handling and a dialog-based main menu on top of ActivityBase. onCreate registers
 * the activity with EventHandlerManager and builds the menu dialog, and onDestroy unregisters it.
 * The menu key opens the dialog instead of the system menu. Night-mode cover events lazily create
 * one overlay view with a color_40_black background and hand it, with the window manager, to
 * NightCoverViewUtils. Permission results go to PermissionUtil.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.util.NightCoverViewUtils;
import cn.ralvonex.light.util.PermissionUtil;
import cn.ralvonex.light.widget.MenuDialogHelper;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.module.EventSimpleListener;

import io.reactivex.annotations.NonNull;

/**
 * 有扩展功能的ActivityBase，如昼夜间模式，带有MenuItem的Option Menu等等
 */
public abstract class ActivityExBase extends ActivityBase implements
        EventSimpleListener.OnNightModeChangedEventListener, MenuDialogHelper.OnMenuItemSelectedListener,
        EventSimpleListener.OnNightModeChangedCoverViewEventListener {

    /**
     * Null means no menu: the options item, the dialog and showMainMenu and hideMainMenu all check
     * for it.
     */
    private MenuDialogHelper mMenuDialogHelper; // 用于实现主菜单
    private WindowManager mWindowManager;
    /**
     * Created on the first cover event and reused afterwards.
     */
    private View mNightView;

    @Override
    public void onBrightnessChanged() {

    }

    /**
     * 隐藏主菜单
     */
    protected final void hideMainMenu() {
        // Dismisses only a dialog that exists and is showing.
        if (mMenuDialogHelper != null && mMenuDialogHelper.isShowing()) {
            mMenuDialogHelper.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate; subclasses get night-mode events until onDestroy.
        EventHandlerManager.getInstance().registerEventListener(this);
        mMenuDialogHelper = onCreateMenuDialog();
    }

    /**
     * Default menu from R.xml.menu_common with this as selection listener; override to change it
     * or return null to turn the menu off.
     */
    protected MenuDialogHelper onCreateMenuDialog() {
        return new MenuDialogHelper(this, R.xml.menu_common, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mMenuDialogHelper != null) {
            // The placeholder item exists only so the system offers a menu; onMenuOpened shows the
            // dialog in its place.
            menu.add("menu");
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventHandlerManager.getInstance().unregisterEventListener(this);
    }

    @Override
    public void onMenuItemSelected(int resourceId) {
        // Only the setup item is handled here; other ids are ignored unless a subclass overrides
        // this.
        if (resourceId == R.id.setup) {
            ActivityBuilder.showOptionActivity(this);
        }
    }

    /**
     * 打开选项菜单触发事件
     *
     * @param featureId 标志位图
     * @param menu      选项菜单
     * @return boolean
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Returning false after showing the dialog keeps the system menu from opening.
        if (mMenuDialogHelper != null) {
            mMenuDialogHelper.show();
            return false;
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onNightModeChangedCoverView() {
        if (mNightView == null) {
            mNightView = new TextView(this);
            mNightView.setBackgroundColor(getResources().getColor(R.color.color_40_black));
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }
        NightCoverViewUtils.onNightModeChangedCoverView(this, mWindowManager, mNightView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every permission result is forwarded to PermissionUtil with this activity.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 显示主菜单
     */
    protected final void showMainMenu() {
        // Shows the dialog only when onCreateMenuDialog returned one.
        if (mMenuDialogHelper != null) {
            mMenuDialogHelper.show();
        }
    }
}
