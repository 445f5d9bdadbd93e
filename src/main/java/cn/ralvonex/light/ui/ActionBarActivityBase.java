/*
 * Base activity that ties lifecycle callbacks to shared app services. onCreate loads the user
 * configuration, styles the action bar, registers for night-mode events, asks the subclass hook
 * for an optional menu dialog, and builds the notify receiver and a traffic record. onStart and
 * onStop pair the current-activity registration with the local broadcast receiver, so notify
 * pop-ups arrive only while the screen is visible. onResume and onPause bracket one
 * traffic-measurement window that is written out on each pause. onDestroy undoes the event
 * registration and disposes tracked observers.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ralvonex.bo.AppTrafficStatisticInfo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.data.TrafficStatisticsDBInsertServer;
import cn.ralvonex.light.AdapterPhoneConfig;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.ApplicationContext;
import cn.ralvonex.light.notify.NotifyPopWindow;
import cn.ralvonex.light.receiver.InnerNotifyReceiver;
import cn.ralvonex.light.util.NightCoverViewUtils;
import cn.ralvonex.light.util.PermissionUtil;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.widget.MenuDialogHelper;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.network.TrafficManagerHelper;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import com.baidu.mobstat.StatService;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/**
 * 带有夜间模式处理的基类
 */
public class ActionBarActivityBase extends AppCompatActivity implements
        EventSimpleListener.OnNightModeChangedEventListener, MenuDialogHelper.OnMenuItemSelectedListener,
        EventSimpleListener.OnNightModeChangedCoverViewEventListener {
    /**
     * Loaded once in onCreate; the theme methods below read a fresh copy from storage instead of
     * this field.
     */
    protected RalvonexUserConfiguration mUserConfiguration;
    /**
     * Null unless a subclass overrides onCreateMenuDialog; every use checks for null first.
     */
    private MenuDialogHelper mMenuDialogHelper;
    private Menu mOptionMenu;
    /**
     * Id of the extra action item added in onCreateOptionsMenu; it stays 0 when that item was not
     * added.
     */
    private int mMenuId;
    protected CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Built in onCreate, registered in onStart and unregistered in onStop, so it receives
     * broadcasts only between those calls.
     */
    private InnerNotifyReceiver mReceiver;
    private WindowManager mWindowManager;
    /**
     * Created lazily on the first night-mode cover change that happens while night mode is on; it
     * is reused after that.
     */
    private View mNightView;

    private long appTrafficStartTime;
    /**
     * One record per activity instance, labelled with the concrete subclass name and a usage count
     * of 1, and inserted again on every pause.
     */
    private AppTrafficStatisticInfo appTrafficStatisticInfo;

    /**
     * Receives the Weibo share result passed on from onNewIntent; a cancelled share shows the same
     * toast as a failed one.
     */
    private WbShareCallback mSinaShareCallback = new WbShareCallback() {
        @Override
        public void onWbShareSuccess() {
            ContextUtils.showToast(ActionBarActivityBase.this, R.string.share_success);
        }

        @Override
        public void onWbShareCancel() {
            ContextUtils.showToast(ActionBarActivityBase.this, R.string.share_fail);
        }

        @Override
        public void onWbShareFail() {
            ContextUtils.showToast(ActionBarActivityBase.this, R.string.share_fail);
        }
    };

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this process with this action
     * reach the receiver.
     */
    private void registeNotifyBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralvonex.light.NOTIFY_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    /**
     * Replaces the resource configuration with defaults, so a system font scale of 1.3, for
     * example, goes back to 1.0 for this activity's resources.
     */
    private void resetConfiguration() {
        Resources resources = getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Observers added here are disposed when mDisposables is cleared in onDestroy.
     */
    public void addDisposableObserver(DisposableObserver disposableObserver) {
        mDisposables.add(disposableObserver);
    }

    /**
     * Does nothing without an action bar; otherwise it sets the upbar drawable and forces a redraw
     * through refreshCompatActionBar.
     */
    public void applyTheme(boolean isNight) {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            Drawable upbarDrawable = StyleUtils.getUpbarWhiteDrawable(this);
            actionbar.setBackgroundDrawable(upbarDrawable);
            refreshCompatActionBar(actionbar);
        }
    }

    /**
     * Reads the night flag from stored configuration on every call, so it reflects changes made
     * after onCreate.
     */
    public void applyThemeWithConfigArg() {
        RalvonexUserConfiguration userConfig = (RalvonexUserConfiguration) UserConfigurationUtils
                .loadUserConfig(this, RalvonexUserConfigurationImpl.class);
        boolean isNight = userConfig.isNightMode();
        applyTheme(isNight);
    }

    /**
     * Always shows the up arrow; the home icon is hidden only when the brand check passes.
     */
    protected void displayActionBack(ActionBar actionBar) {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (AdapterPhoneConfig.isNeedBrand("meizuxxxx")) {
            actionBar.setDisplayShowHomeEnabled(false);
        } else {
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    protected Menu getOptionMenu() {
        return mOptionMenu;
    }

    public MenuDialogHelper getMenuDialogHelper() {
        return mMenuDialogHelper;
    }

    protected void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    protected void initActionBar() {
        // When the theme has no action bar, getSupportActionBar returns null; the resulting
        // NullPointerException is caught and logged so the activity still starts.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setIcon(null);

            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            actionBar.setHomeAsUpIndicator(StyleUtils.getTopDrawableOnMode(this, R.drawable.title_back));
            actionBar.setBackgroundDrawable(colorDrawable);
            // Zero elevation removes the bar shadow; it is applied only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
        } catch (NullPointerException e) {
            Log.i("ActivityBase", "====warning!null actionbar!");
        }
    }

    protected void initConfiguration() {
        mUserConfiguration = (RalvonexUserConfiguration) UserConfigurationUtils
                .loadUserConfig(this, RalvonexUserConfigurationImpl.class);
    }

    protected final void hideMainMenu() {
        if (mMenuDialogHelper != null && mMenuDialogHelper.isShowing()) {
            mMenuDialogHelper.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses call this first and set their content view afterwards, as
        // AccountKillRemindActivity does, so the action bar is styled before their layout exists.
        super.onCreate(savedInstanceState);
        this.initConfiguration();
        this.initActionBar();
        // Undone in onDestroy; without that step a destroyed activity would keep getting
        // night-mode callbacks.
        EventHandlerManager.getInstance().registerEventListener(this);
        mMenuDialogHelper = onCreateMenuDialog();
        // Runs after the menu hook, so subclass work in onCreateMenuDialog still sees the system
        // configuration.
        resetConfiguration();
        mReceiver = new InnerNotifyReceiver() {
            @Override
            public void showInnerNotifyWindow(String message) {
                ActionBarActivityBase.this.showInnerNotifyPopWindow(message);
            }
        };
        // The record is keyed by the runtime subclass name, so each screen is counted separately.
        appTrafficStatisticInfo = new AppTrafficStatisticInfo(getClass().getSimpleName());
        appTrafficStatisticInfo.setUsageCount(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The always-visible "menu" action is added only when a menu dialog exists and the brand
        // check passes; its id is kept for onOptionsItemSelected.
        if (mMenuDialogHelper != null && AdapterPhoneConfig.isNeedBrand("meizuxxxx")) {
            MenuItem menuItemSubmit = menu.add("menu");
            menuItemSubmit.setIcon(R.drawable.microbbs_more);
            menuItemSubmit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mMenuId = menuItemSubmit.getItemId();
        }
        this.mOptionMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        EventHandlerManager.getInstance().unregisterEventListener(this);
        NotifyPopWindow.get().onDestory(this);
        mDisposables.clear();
        super.onDestroy();
    }

    /**
     * Every press of the menu key logs a statistics event. Below Ice Cream Sandwich it also tries
     * to run the main_menu_more item and consumes the key if that succeeds.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (KeyEvent.ACTION_DOWN == event.getAction()) {
                if (Build.VERSION.SDK_INT < (Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                    UserEventStatistics.stateBaiduEvent(this, R.string.stat_menu_all);
                    if (getOptionMenu() != null && getOptionMenu().performIdentifierAction(R.id.main_menu_more, 0)) {
                        return true;
                    }
                } else {
                    UserEventStatistics.stateBaiduEvent(this, R.string.stat_menu_all);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With a menu dialog present, releasing the menu key opens the dialog and consumes the
        // event.
        if (mMenuDialogHelper != null && keyCode == KeyEvent.KEYCODE_MENU) {
            mMenuDialogHelper.show();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onMenuItemSelected(int menuId) {
        if (menuId == R.id.setup) {
            ActivityBuilder.showOptionActivity(this);
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // If the menu contains main_menu_more and running it succeeds, the event is consumed and
        // the system menu panel is not shown.
        if (menu != null && menu.performIdentifierAction(R.id.main_menu_more, 0)) {
            return true;
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents carrying "_weibo_resp_errcode" are Weibo share results; they go to
        // WbShareHandler, and super.onNewIntent is not called for them.
        if (intent.getExtras() == null || !intent.getExtras().containsKey("_weibo_resp_errcode")) {
            super.onNewIntent(intent);
        } else {
            WbShareHandler shareHandler = new WbShareHandler(this);
            shareHandler.doResultIntent(intent, mSinaShareCallback);
        }
    }

    @Override
    public void onNightModeChanged() {
        applyThemeWithConfigArg();
    }

    @Override
    public void onNightModeChangedCoverView() {
        RalvonexUserConfiguration userConfiguration = (RalvonexUserConfiguration) UserConfigurationUtils
                .loadUserConfig(this, RalvonexUserConfigurationImpl.class);
        // The cover view and window manager are created once, the first time this runs while night
        // mode is on; if night mode was off on every earlier call, both are still null when passed
        // on.
        if (mNightView == null && userConfiguration.isNightMode()) {
            mNightView = new TextView(this);
            mNightView.setBackgroundColor(getResources().getColor(R.color.color_40_black));
            mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        }
        // Exceptions from adding or removing the cover window are printed rather than allowed to
        // crash the activity.
        try {
            NightCoverViewUtils.onNightModeChangedCoverView(this, mWindowManager, mNightView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the menu dialog for the brand-specific action item and returns false; other items
        // go to the default handling.
        if (item.getItemId() == mMenuId && AdapterPhoneConfig.isNeedBrand("meizuxxxx")) {
            showMainMenu();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Use time is the pause time minus the resume time; for example, resumed at 10000 ms and
        // paused at 25000 ms gives 15000 ms.
        appTrafficStatisticInfo.setUseTime(System.currentTimeMillis() - appTrafficStartTime);
        // Upstream and downstream counts cover traffic since resetStatistics was called in
        // onResume.
        appTrafficStatisticInfo.setAllUpStream(TrafficManagerHelper.getUpStream());
        appTrafficStatisticInfo.setAllDownStream(TrafficManagerHelper.getDownStream());
        TrafficStatisticsDBInsertServer.insertAppTrafficInfo(appTrafficStatisticInfo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        NotifyPopWindow.get().onResume(this);
        // Starts the measurement window that onPause closes.
        appTrafficStartTime = System.currentTimeMillis();
        TrafficManagerHelper.resetStatistics();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationContext.setCurrentActivity(this);
        registeNotifyBroadcast();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must mirror onStart; registering in onStart and unregistering here keeps each receiver
        // registration balanced.
        ApplicationContext.removeCurrentActivity(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        NotifyPopWindow.get().onPause(this);
    }

    @Override
    public void onBrightnessChanged() {
    }

    /**
     * Hook for subclasses. Returning a dialog enables the menu-key dialog, the brand-specific
     * action item and showMainMenu.
     */
    protected MenuDialogHelper onCreateMenuDialog() {
        return null;
    }

    /**
     * 处理actionbar图标更换一次，用于刷新。
     */
    protected void refreshCompatActionBar(ActionBar actionBar) {
        // Switching the display options to a different value and back forces the bar to redraw. If
        // the options equal DISPLAY_HOME_AS_UP, they switch briefly to DISPLAY_SHOW_CUSTOM;
        // otherwise they switch to DISPLAY_HOME_AS_UP. The back indicator is set again afterwards.
        if (actionBar.isShowing()) {
            int displayOptions = actionBar.getDisplayOptions();
            actionBar.setDisplayOptions(displayOptions == ActionBar.DISPLAY_HOME_AS_UP ? ActionBar.DISPLAY_SHOW_CUSTOM
                    : ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setDisplayOptions(displayOptions);
            actionBar.setHomeAsUpIndicator(StyleUtils.getTopDrawableOnMode(this, R.drawable.title_back));
        }
    }

    protected void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    protected void showBackDependBrand(ActionBar actionBar, boolean enable) {
        // Passing false always hides the home icon; passing true hides it only when the brand
        // check passes.
        if (enable) {
            if (AdapterPhoneConfig.isNeedBrand("meizuxxxx")) {
                actionBar.setDisplayShowHomeEnabled(false);
            } else {
                actionBar.setDisplayShowHomeEnabled(true);
            }
        } else {
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    protected void showInnerNotifyPopWindow(String title) {
        NotifyPopWindow.get().showPopWindow(this, title);
    }

    protected final void showMainMenu() {
        if (mMenuDialogHelper != null) {
            mMenuDialogHelper.show();
        }
    }

    protected void showRemoteError(final ClientRecvObject clientObject) {
        // Error messages touch views, so calls from a background thread are posted to the UI
        // thread and calls on the main looper run directly.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ClientMessageUtils.showErrorMessage(this, clientObject);
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClientMessageUtils.showErrorMessage(ActionBarActivityBase.this, clientObject);
                }
            });
        }
    }
}
