/*
 * Base class for fragment activities that adds shared behavior to the lifecycle. It registers with
 * EventHandlerManager for night-mode events between onCreate and onDestroy. It records itself as
 * the current activity between onStart and onStop and reports pause and resume to Baidu
 * statistics. A menu dialog takes the place of the system options menu, Weibo share results
 * arriving through onNewIntent become toasts, and remote errors are shown on the UI thread.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.ApplicationContext;
import cn.ralvonex.light.util.NightCoverViewUtils;
import cn.ralvonex.light.widget.MenuDialogHelper;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import com.baidu.mobstat.StatService;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public abstract class FragmentActivityBase extends FragmentActivity implements
        EventSimpleListener.OnNightModeChangedEventListener,
        MenuDialogHelper.OnMenuItemSelectedListener,
        EventSimpleListener.OnNightModeChangedCoverViewEventListener {
    private WindowManager mWindowManager;
    private View mNightView;
    private MenuDialogHelper menuDialog;
    /**
     * Cancelling a share shows the same failure toast as a failed share.
     */
    private WbShareCallback mSinaShareCallback = new WbShareCallback() {

        @Override
        public void onWbShareSuccess() {
            ContextUtils.showToast(FragmentActivityBase.this, R.string.share_success);
        }

        @Override
        public void onWbShareFail() {
            ContextUtils.showToast(FragmentActivityBase.this, R.string.share_fail);
        }

        @Override
        public void onWbShareCancel() {
            ContextUtils.showToast(FragmentActivityBase.this, R.string.share_fail);
        }
    };

    @Override
    public void onNightModeChanged() {

    }

    @Override
    public void onBrightnessChanged() {

    }

    /**
     * Creates the dimming overlay and the window manager once, then reuses them on every later
     * toggle.
     */
    @Override
    public void onNightModeChangedCoverView() {
        if (mNightView == null) {
            mNightView = new TextView(this);
            mNightView.setBackgroundColor(getResources().getColor(
                    R.color.color_40_black));
            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }
        NightCoverViewUtils.onNightModeChangedCoverView(this, mWindowManager, mNightView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventHandlerManager.getInstance().registerEventListener(this);
        menuDialog = onCreateMenuDialog();
    }

    /**
     * Subclasses may return null to keep the system menu; onCreateOptionsMenu and onMenuOpened
     * both check for that.
     */
    protected MenuDialogHelper onCreateMenuDialog() {
        return new MenuDialogHelper(this, R.xml.menu_common, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A placeholder item is added so the system has a menu to open, which onMenuOpened then
        // intercepts.
        if (menuDialog != null)
            menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventHandlerManager.getInstance().unregisterEventListener(this);
    }

    @Override
    public void onMenuItemSelected(int menuItemId) {
        if (menuItemId == R.id.setup) {
            ActivityBuilder.showOptionActivity(this);
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menuDialog != null) {
            menuDialog.show();
            // Returning false stops the system menu from showing after the dialog appears.
            return false;
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        final Bundle extras = intent.getExtras();
        // Only intents carrying the Weibo response code go to the share handler; all others take
        // the normal path.
        if (extras != null && extras.containsKey("_weibo_resp_errcode")) {  //分享返回
            WbShareHandler shareHandler = new WbShareHandler(this);
            shareHandler.doResultIntent(intent, mSinaShareCallback);
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 统计
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 统计
        StatService.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationContext.setCurrentActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationContext.removeCurrentActivity(this);
    }

    /**
     * Callable from any thread: on the main thread the message is shown at once, otherwise it is
     * posted to the UI thread.
     */
    protected void showRemoteError(final ClientRecvObject clientObject) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ClientMessageUtils.showErrorMessage(this, clientObject);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClientMessageUtils.showErrorMessage(FragmentActivityBase.this, clientObject);
                }
            });
        }
    }
}
