/*
 * Base activity for the app's screens, sharing lifecycle work: a needAlarm flag that lets
 * handleAlarm warn when the screen may have been covered, a banner shown in a view with id
 * id_message, remote errors shown on the UI thread, local notify broadcasts turned into pop-up
 * windows, Weibo share results, and per-screen traffic statistics. The flag is set true in
 * onResume and cleared by finish, startActivity, callBack and checkNeedAlarm. The notify receiver
 * is registered in onStart and unregistered in onStop, while the home-key receiver lives from
 * onCreate to onDestroy. onResume records a start time and resets traffic counters that onPause
 * reads and stores.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.AppTrafficStatisticInfo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.data.TrafficStatisticsDBInsertServer;
import cn.ralvonex.light.HomeWatcherReceiver;
import cn.ralvonex.light.R;
import cn.ralvonex.light.SplashActivity;
import cn.ralvonex.light.module.ApplicationContext;
import cn.ralvonex.light.notify.NotifyPopWindow;
import cn.ralvonex.light.receiver.InnerNotifyReceiver;
import cn.ralvonex.network.TrafficManagerHelper;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public abstract class ActivityBase extends AppCompatActivity implements
        HomeWatcherReceiver.HomeListener {
    /**
     * True while the screen is in front and none of the clearing paths has run since the last
     * onResume; handleAlarm warns only while it holds.
     */
    private boolean needAlarm = true;
    private InnerNotifyReceiver mReceiver;
    private HomeWatcherReceiver mHomeKeyReceiver;
    /**
     * Set in onResume and read in onPause to get time on screen in milliseconds.
     */
    private long appTrafficStartTime;
    /**
     * Created once in onCreate with the class's simple name and a usage count of 1, then refilled
     * and stored on every onPause.
     */
    private AppTrafficStatisticInfo appTrafficStatisticInfo;
    protected RalvonexUserConfiguration mUserConfiguration;
    /**
     * Receives share results routed through onNewIntent; cancel shows the same text as failure.
     */
    private final WbShareCallback mSinaShareCallback = new WbShareCallback() {
        @Override
        public void onWbShareSuccess() {
            ContextUtils.showToast(ActivityBase.this, R.string.share_success);
        }

        @Override
        public void onWbShareFail() {
            ContextUtils.showToast(ActivityBase.this, R.string.share_fail);
        }

        @Override
        public void onWbShareCancel() {
            ContextUtils.showToast(ActivityBase.this, R.string.share_fail);
        }
    };

    /**
     * HomeListener callback from the HomeWatcherReceiver built with this as its listener; clearing
     * the flag keeps handleAlarm silent after that receiver reports.
     */
    @Override
    public void callBack() {
        needAlarm = false;
    }

    /**
     * Subclasses pass key events here; only the first event of a back or home press (repeat count
     * 0) clears the flag, held repeats and other keys change nothing.
     */
    protected void checkNeedAlarm(final int keyCode, final KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
            if (event.getRepeatCount() == 0) {
                needAlarm = false;
            }
        }
    }

    /**
     * Clearing the flag means leaving by the app's own choice never raises the warning.
     */
    @Override
    public void finish() {
        super.finish();
        needAlarm = false;
    }

    /**
     * Warns only if needAlarm is still true and SplashActivity.gGoBrowser is false; the long toast
     * uses the application context so it is not tied to this activity.
     */
    protected void handleAlarm() {
        if (needAlarm) {
            if (!SplashActivity.gGoBrowser) {
                ContextUtils
                        .showToast(this.getApplicationContext(), "当前界面被覆盖，请确认登录环境是否安全", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * 将消息view隐藏
     */
    private void hideMessageView(final TextView messageView) {
        // Plays message_out and sets GONE only when it ends, so the banner stays visible while
        // sliding out.
        Animation animation = AnimationUtils
                .loadAnimation(messageView.getContext(), R.anim.message_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                messageView.setVisibility(View.GONE);
            }
        });
        messageView.startAnimation(animation);
    }

    /**
     * 显示信息，这个View的Id必须为id_message
     *
     * @param messageId 显示信息的内容
     */
    public void show(final int bgdColor, final int textColor, final String messageId) {
        // Does nothing if the layout has no TextView with this id. The parent is brought to the
        // front so the banner draws above its siblings, null or empty text keeps the previous
        // text, and a hide is posted 2000 ms after the slide-in starts.
        View view = findViewById(R.id.id_message);
        if (!(view instanceof TextView)) {
            return;
        }
        final TextView messageView = (TextView) view;
        messageView.setVisibility(View.VISIBLE);
        final ViewGroup parent = ((ViewGroup) messageView.getParent());
        if (parent != null) {
            parent.bringToFront();
        }
        // 背景
        messageView.setBackgroundColor(bgdColor);
        messageView.setGravity(Gravity.CENTER);
        // 字体颜色
        messageView.setTextColor(textColor);
        // 消息内容
        if (!TextUtils.isEmpty(messageId)) {
            messageView.setText(messageId);
        }
        Animation animation = AnimationUtils.loadAnimation(messageView.getContext(), R.anim.message_in);
        messageView.startAnimation(animation);
        messageView.postDelayed(() -> hideMessageView(messageView), 2000);
    }

    public void showErrorMessage(final int messageId) {
        showErrorMessage(this.getString(messageId));
    }

    public void showErrorMessage(final String messageId) {
        // Error banners differ from showMessage only in background colour; both use white text.
        show(0xCCE94F40, Color.WHITE, messageId);
    }

    protected void showInnerNotifyPopWindow(final String message) {
        NotifyPopWindow.get().showPopWindow(this, message);
    }

    public void showMessage(final int messageId) {
        showMessage(this.getString(messageId));
    }

    public void showMessage(final String messageId) {
        show(0x87000000, Color.WHITE, messageId);
    }

    private void showClientErrorOnUi(final ClientRecvObject clientRecvObject) {
        ClientMessageUtils.showErrorMessage(this, clientRecvObject);
    }

    protected void showRemoteError(final ClientRecvObject clientRecvObject) {
        // Compares the current thread's looper with the main one: on the main thread the error
        // shows at once, otherwise it is posted to the UI thread; both paths end in
        // ClientMessageUtils.showErrorMessage.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ClientMessageUtils.showErrorMessage(this, clientRecvObject);
        } else {
            this.runOnUiThread(() -> showClientErrorOnUi(clientRecvObject));
        }
    }

    @Override
    public void startActivity(final Intent intent) {
        super.startActivity(intent);
        // Cleared after the launch so opening another screen, including the SMS composer, gives no
        // warning.
        needAlarm = false;
    }

    private void registeNotifyBroadcast() {
        // LocalBroadcastManager limits delivery to broadcasts sent inside this process with this
        // action; registered in onStart and removed in onStop.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralvonex.light.NOTIFY_ACTION");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(mReceiver, filter);
    }

    /**
     * 使用系统默认配置（如字体大小）
     */
    private void resetConfiguration() {
        // Runs from onCreate before a subclass calls setContentView, so layouts inflate with
        // default values.
        Resources res = getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * 初始化配置
     */
    protected void initConfiguration() {
        // Reloaded on every onCreate; protected so subclasses can reload it or rely on
        // mUserConfiguration being set after super.onCreate.
        mUserConfiguration = (RalvonexUserConfiguration) UserConfigurationUtils
                .loadUserConfig(getApplicationContext(),
                        RalvonexUserConfigurationImpl.class);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configuration is reset first; the notify receiver is created here but only registered in
        // onStart.
        resetConfiguration();
        initConfiguration();
        registerHomeKeyReceiver(this);
        // Forwards to the overridable showInnerNotifyPopWindow, so subclasses can change how a
        // notice appears.
        mReceiver = new InnerNotifyReceiver() {
            @Override
            public void showInnerNotifyWindow(String message) {
                ActivityBase.this.showInnerNotifyPopWindow(message);
            }
        };
        appTrafficStatisticInfo = new AppTrafficStatisticInfo(getClass().getSimpleName());
        appTrafficStatisticInfo.setUsageCount(1L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterHomeKeyReceiver(this);
        // Tells the shared NotifyPopWindow this activity is gone; onResume and onStop bracket its
        // visible period.
        NotifyPopWindow.get().onDestory(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        final Bundle bundle = intent.getExtras();
        // Intents carrying "_weibo_resp_errcode" are share results handed to WbShareHandler and
        // never reach super.onNewIntent; all others get default handling.
        if (bundle != null && bundle.containsKey("_weibo_resp_errcode")) {
            // 分享回调
            WbShareHandler shareHandler = new WbShareHandler(this);
            shareHandler.doResultIntent(intent, mSinaShareCallback);
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 统计流量使用
        appTrafficStatisticInfo.setUseTime((System.currentTimeMillis() - appTrafficStartTime));
        appTrafficStatisticInfo.setAllUpStream(TrafficManagerHelper.getUpStream());
        appTrafficStatisticInfo.setAllDownStream(TrafficManagerHelper.getDownStream());
        TrafficStatisticsDBInsertServer.insertAppTrafficInfo(appTrafficStatisticInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-armed on every resume, so each visible period starts watching again.
        needAlarm = true;
        NotifyPopWindow.get().onResume(this);
        appTrafficStartTime = System.currentTimeMillis();
        TrafficManagerHelper.resetStatistics();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // ApplicationContext records this as the current activity while started; onStop removes
        // it.
        ApplicationContext.setCurrentActivity(this);
        registeNotifyBroadcast();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationContext.removeCurrentActivity(this);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(mReceiver);
        NotifyPopWindow.get().onPause(this);
    }

    public void registerHomeKeyReceiver(Context context) {
        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS on the given context, with this activity as the
        // receiver's listener.
        mHomeKeyReceiver = new HomeWatcherReceiver(this);
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    public void unregisterHomeKeyReceiver(Context context) {
        // The null check only covers registration never having run.
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }

}
