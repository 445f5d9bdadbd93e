/*
 * Runs the launch screen: it sets up SDKs and the layout, then drives a message-based timeline on
 * mHandler in which a splash ad is requested at once, shown from the one-second mark if it has
 * loaded, and given up at the three-second mark. Meanwhile a background batch loads configuration
 * and splash images and, when needed, logs the user in. The two state fields, mTimeState for the
 * timeline stage and mAdState for the ad, are written only in handleMessage and read by
 * tryToClose, which decides whether to leave early. forceToClose ends the screen by opening the
 * main page for a logged-in user or the login page otherwise.
 */
package cn.ralvonex.light;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.ad.admanager.SplashAdManager;
import cn.ralvonex.ad.common.AdPartner;
import cn.ralvonex.ad.cy.CYAdManager;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.ad.cy.SplashAdListener;
import cn.ralvonex.ad.kuaishou.KSAdManager;
import cn.ralvonex.ad.toutiao.ToutiaoAdManager;
import cn.ralvonex.bo.Advertisement;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.config.SysConfig;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.data.TrafficStatisticsDBInsertServer;
import cn.ralvonex.facade.util.UncaughtExceptionHandlerEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.advertisement.bo.AdCloseBo;
import cn.ralvonex.light.animation.utils.AnimLoadUtil;
import cn.ralvonex.light.async.BackgroundTasks;
import cn.ralvonex.light.async.MyHandler;
import cn.ralvonex.light.cache.ReadCache;
import cn.ralvonex.light.cyadvertisement.tt.TouTiaoAdManager;
import cn.ralvonex.light.helper.SplashHelper;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.ui.LoginActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.user.MyUserManager;
import cn.ralvonex.light.util.FenUtil;
import cn.ralvonex.light.util.PermissionUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.NetWorkErrorReporter;
import cn.ralvonex.network.TrafficManagerHelper;
import cn.ralvonex.util.ApplicationVersionUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import com.baidu.mobstat.StatService;
import com.qq.e.comm.managers.GDTADManager;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;

import de.greenrobot.event.EventBus;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.Locale;

/**
 * Implements Handler.Callback so that mHandler, which is built with this activity, delivers every
 * timer, ad result and close request to handleMessage on one queue. This keeps the state changes
 * in order.
 */
public class SplashActivity extends ActivityExBase implements Handler.Callback {
    public static boolean gGoBrowser = false;
    /**
     * The suffix keeps this tag apart from any other log tag built from the bare class name.
     */
    private static final String TAG = SplashActivity.class.getSimpleName() + "_1";
    private static final int TIME_TO_START_LOAD = 100; // 开始加载广告的时机
    private static final int TIME_TO_SHOW_AD = 200; // 显示广告的时机
    private static final int TIME_TO_END_LOAD = 300; // 关闭广告的时机
    /**
     * Parallel to TIMER_POINTS: startSplashPlan posts TIMER_MESSAGES[i] after TIMER_POINTS[i] ms,
     * so the stages fire at 0, 1000 and 3000 ms.
     */
    private static final int[] TIMER_MESSAGES = {TIME_TO_START_LOAD, TIME_TO_SHOW_AD, TIME_TO_END_LOAD};
    /**
     * Message codes must stay distinct from every other constant used as msg.what, including
     * AD_STATE_FAILED (-1) and AD_STATE_LOADED (1), which serve both as states and as message
     * codes.
     */
    private static final int START_BG_THREAD = 10;
    private static final int MIN_SPLASH_MILLIS = 1000;
    private static final int MAX_AD_LOAD_MILLIS = 3000;
    private static final int MAX_AD_SHOW_MILLIS = 5000;
    private static final int[] TIMER_POINTS = {0, MIN_SPLASH_MILLIS, MAX_AD_LOAD_MILLIS};
    private static final int LOADING_DELAY_MILLIS = 500;
    private static final int CLOSE_ACTIVITY = 12;
    /**
     * Used both as the value of mAdState and as a message code, and also compared against the
     * partner id passed to onFailed.
     */
    private static final int AD_STATE_FAILED = -1;
    private static final int REQUEST_CODE_TO_WEB = 1000;
    private static final int AD_IS_CLICKED = 11;
    private static final int ACTION_DELAY_MILLIS = 200;
    /**
     * 广告加载状态
     */
    private static final int AD_STATE_UNLOAD = 0; // 广告未加载
    private static final int AD_STATE_LOADED = 1; // 广告已加载
    private static final int AD_STATE_SHOWING = 2; // 广告已显示
    /**
     * Callback for removeAdShade, run after the fade-out animation has finished and the shade is
     * hidden.
     */
    private interface AnimationListener {
        void onAnimationEnd();
    }
    private ConfigurationEx mConfiguration;
    private FrameLayout mSplashAdLayout;
    private RelativeLayout mSplashTYLayout;
    private TextView mSkipBtn;
    /**
     * Only the first third-party load is forwarded, so later partners that finish do not schedule
     * a second AD_STATE_LOADED.
     */
    private boolean mIsFirstThirdAdLoaded = false; // 是否已有第三方广告加载好
    private int mAdState = AD_STATE_UNLOAD;
    /**
     * Only handleMessage moves this field forward. closeByAd and tryToClose read it to decide
     * whether an early close counts as a failure or as the normal end.
     */
    private int mTimeState = TIME_TO_START_LOAD; // 当前所处的时机
    private CYAdvertisement mCyAd;
    /**
     * Captured when the activity object is built; spendTime measures from here.
     */
    private final long mCurTime = System.currentTimeMillis();
    /**
     * While true, canClose returns false, so timers and failures cannot end the screen while the
     * user is on an ad page.
     */
    private boolean mIsAdClicked = false; // 广告是否被点击过
    private boolean mIsAdOpened = false; // 广告页面是否被打开过
    private boolean mIsActivityClosed = false; // Activity是否已关闭

    /**
     * Counts failure callbacks, not distinct partners, and is compared with
     * SplashAdManager.getPartners().length in onLoadFailed.
     */
    private int mLoadFailedCount = 0; // 广告加载失败的数量
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Compares the installed version code with the stored one. Both recommend and quit configs end
     * up null, whatever the version check found.
     */
    private void checkAdOutOfDate() {
        ApplicationVersionUtils.ClientVersionInfo info = ApplicationVersionUtils.getApplicationVersionInfo(this);
        int curVersion = info.getVersionCode();
        if (mConfiguration.getCurrentVersionCode() != curVersion) {
            mConfiguration.setRecommandApksConfig(new Advertisement());
        }
        // 清理无用数据
        mConfiguration.setRecommandApksConfig(null);
        mConfiguration.setQuitApksConfig(null);
    }

    /**
     * Called when an ad reports it has closed. Before the three-second mark, the close is handed
     * to AD_STATE_FAILED, so tryToClose applies its login-result rule. At the end stage it closes
     * right away.
     */
    private void closeByAd() {
        Log.d(TAG, "closeByAd(): 1 " + spendTime());

        if (!canClose()) {
            return;
        }
        Log.d(TAG, "closeByAd(): 2 " + mTimeState + "/" + spendTime());

        switch (mTimeState) {
            case TIME_TO_START_LOAD:
            case TIME_TO_SHOW_AD:
                // 还未到结束时机，按加载失败处理
                mHandler.sendMessage(AD_STATE_FAILED);
                break;
            case TIME_TO_END_LOAD:
                // 说明此时广告已加载或加载失败
                mHandler.sendMessage(CLOSE_ACTIVITY);
                break;
        }
    }

    /**
     * True only while the screen is still open and no ad has been clicked.
     */
    private boolean canClose() {
        return !mIsActivityClosed && !mIsAdClicked;
    }

    /**
     * Broadcasts the launcher's install-shortcut intent for this activity with duplicates
     * disallowed, then records "install_shortcut" in the default preferences so deleteShortCut can
     * run first on the next version change.
     */
    private void createShortcut() {
        // com.android.launcher.permission.INSTALL_SHORTCUT
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                R.drawable.logo);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        shortcutIntent.putExtra("duplicate", false);
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName component = new ComponentName(this.getPackageName(), getClass().getName());
        launchIntent.setComponent(component);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        sendBroadcast(shortcutIntent);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("install_shortcut", true);
        editor.apply();
    }

    /**
     * Mirror of createShortcut: uninstalls the launcher shortcut that has the same name and
     * target, then clears the preference flag.
     */
    private void deleteShortCut() {
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

        Intent intent = new Intent();
        ComponentName component = new ComponentName(this, getClass());
        intent.setComponent(component);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        sendBroadcast(shortcut);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("install_shortcut", false);
        editor.apply();
    }

    /**
     * Skipping bypasses the timeline, but it still goes through CLOSE_ACTIVITY, so it is ignored
     * if the screen has already closed.
     */
    private void onSkipClicked(View view) {
        Log.d(TAG, "skip");
        UserEventStatistics.stateAdEvent(SplashActivity.this, R.string.stat_ad_splash_skip);
        mHandler.sendMessage(CLOSE_ACTIVITY);
    }

    /**
     * Sets mIsActivityClosed before starting the next activity, so any queued message that arrives
     * afterwards stops at its closed check.
     */
    private void forceToClose() {
        Log.d(TAG, "forceToClose(): " + spendTime() + "/" + MyUserManager.isLogined());
        mIsActivityClosed = true;
        if (MyUserManager.isLogined()) {
            startMainActivity();
        } else {
            startLoginActivity();
        }
        finish();
    }

    private void showSkipButton() {
        mSkipBtn.setVisibility(View.VISIBLE);
    }

    private String getPartnerName(int partner) {
        return AdPartner.getPartnerName(partner);
    }

    /**
     * Walks the partner containers: the first one whose tag is non-null becomes the winner and
     * stays, and every other container is removed from mSplashAdLayout. For tags [null, 2, 4], the
     * first is removed, 2 is kept and returned, and the third is removed. Returns -1 when no tag
     * is set. A tag must be an Integer for the cast to succeed.
     */
    private int getWinner() {
        int winner = -1;
        FrameLayout[] containers = SplashAdManager.getContainers();
        for (FrameLayout container : containers) {
            if (winner == -1) {
                Object tag = container.getTag();
                winner = tag != null ? (int) tag : -1;
                if (winner != -1) {
                    continue;
                }
            }
            mSplashAdLayout.removeView(container);
        }
        return winner;
    }

    /**
     * Setting the click flag first stops the timers from closing the screen while the web page
     * opens.
     */
    private void onAdLinkClicked(String link, View view) {
        mIsAdClicked = true;
        openCyAd(link);
    }

    /**
     * Runs inside the background batch from startBgThread. mConfiguration must be assigned first,
     * because checkAdOutOfDate and checkAppNew read it at the end.
     */
    private void initData() {
        mConfiguration = ((LightApplication) getApplication()).getConfiguration();
        new UncaughtExceptionHandlerEx(getApplicationContext(), false);
        // Sets up crash reporting, then tags the reports with the channel and, if a login user is
        // stored, that user's id.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        CrashReport.setAppChannel(this, ((LightApplication) this.getApplication()).getApplicationChannel());
        User user = mConfiguration.getLoginUser();
        if (user != null) {
            CrashReport.setUserId(this, String.valueOf(user.getLoginId()));
            CrashReport.setUserId(String.valueOf(user.getLoginId()));
        }
        AnimLoadUtil.init(this);
        AnimLoadUtil.getInstance().load();
        NetWorkErrorReporter.reportLocal(this);
        TrafficManagerHelper.initTrafficStatistics(getApplicationInfo().uid);
        TrafficStatisticsDBInsertServer.reportAppTrafficInfo();

        String serviceUrl = ConfigurationFactory.getSetting(this).getServiceUrl();
        if (serviceUrl.equalsIgnoreCase("http://uphonetest.forum.example/v/")) {
            startService(new Intent(this, FloatWindowsService.class));
        }
        // RxJava errors that have nowhere to go are printed instead of being passed to the
        // thread's uncaught-exception handler, which is RxJava's default.
        RxJavaPlugins.setErrorHandler(Throwable::printStackTrace);
        StatService.setAuthorizedState(this, true);
        StatService.setAppChannel(this, VersionUtils.getChannel(this), true);
        FenUtil.checkFen((LightApplication) getApplication());
        FileUtils.initPermissionUtil(PermissionUtil.getInstance());
        initConfiguration();
        checkAdOutOfDate();
        checkAppNew();
    }

    /**
     * Called from onCreate before the layout is set, so the ad SDKs are ready before loadAd runs
     * from the zero-delay timer.
     */
    private void initSDK() {
        Context context = getApplicationContext();
        TouTiaoAdManager.initAd(context); // 初始化穿山甲广告
        ToutiaoAdManager.initialize(context); // 初始化头条广告
        GDTADManager.getInstance().initWith(getApplicationContext(), "YOUR_GDT_APP_ID"); // 初始化优量汇广告
        KSAdManager.initSDK(context); // 初始化快手广告
        WbSdk.install(getApplicationContext(), new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://passport.forum.example/login" +
                "/sinaweibo.do", "email,direct_messages_read,direct_messages_write,friendships_groups_read," +
                "friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," +
                "invitation_write")); // 初始化分享微博sdk
        MMKV.initialize(context);
        // 第三方库
        ImageLoaderUtils.initImageLoader(context);
        // Clears the read cache each time the app launches.
        ReadCache.clear(getApplicationContext());
    }

    private void initView() {
        mSplashAdLayout = findViewById(R.id.ad_splash_layout);
        mSplashTYLayout = findViewById(R.id.ty_splash_layout);
        mSkipBtn = findViewById(R.id.skipBtn);
        mSkipBtn.setOnClickListener(v -> onSkipClicked(v));
    }

    private boolean isInstallShortcut() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean("install_shortcut", false);
    }

    /**
     * Reads the "splash_ad_config" index (default -1) and starts the load. The listener turns each
     * SDK callback into a handler message, so results are applied in queue order alongside the
     * timers.
     */
    private void loadAd() {
        int index = SysConfig.get(this, "splash_ad_config", -1);
        Log.d(TAG, "onCreate: " + index + "/" + spendTime());
        SplashAdManager.loadSplashAd(this, mSplashAdLayout, index, new SplashAdListener() {
            @Override
            public void onClicked() {
                mIsAdClicked = true;
            }

            @Override
            public void onClosed() {
                Log.e(TAG, "onAdClosed@loadAd");
                closeByAd();
            }

            @Override
            public void onFailed(int partner) {
                Log.e(TAG, "onFailed@loadAd: " + getPartnerName(partner) + "/" + spendTime());
                // Once an ad is on screen, later failures from other partners must not mark the ad
                // as failed.
                if (mAdState == AD_STATE_SHOWING) {
                    return;
                }
                // A partner value of -1 means the whole load failed, so it skips per-partner
                // counting.
                if (partner == AD_STATE_FAILED) {
                    mHandler.sendMessage(AD_STATE_FAILED);
                } else {
                    onLoadFailed(partner);
                }
            }

            @Override
            public void onLoaded(int partner) {
                Log.e(TAG, "onLoaded@loadAd: " + getPartnerName(partner) + "/" + spendTime());
                if (mIsFirstThirdAdLoaded) {
                    return;
                }
                mIsFirstThirdAdLoaded = true;
                // The 500 ms delay gives the partner view time before it is shown. If the show
                // stage has already started, it will appear about half a second after the load.
                mHandler.sendMessageDelayed(AD_STATE_LOADED, LOADING_DELAY_MILLIS);
            }

            @Override
            public void onLoaded(CYAdvertisement advertisement) {
                Log.e(TAG, "onLoaded@loadAd: " + (advertisement != null ? getPartnerName(advertisement.getPartner())
                        : null));
                // No first-only guard here. A null advertisement still sends AD_STATE_LOADED, and
                // showAd then falls back to the partner containers.
                mCyAd = advertisement;
                mHandler.sendMessage(AD_STATE_LOADED);
            }
        });
    }

    /**
     * Partner 0 fails the load at once. Any other partner only adds to the count, and the load
     * fails when the count reaches the number of configured partners. With three partners, the
     * third failure callback sends AD_STATE_FAILED.
     */
    private void onLoadFailed(int partner) {
        String name = getPartnerName(partner);
        Log.v(TAG, "onLoadFailed: " + name);
        if (partner == 0) {
            mHandler.sendMessage(AD_STATE_FAILED);
        } else {
            mLoadFailedCount++;
            int[] partners = SplashAdManager.getPartners();
            if (mLoadFailedCount == partners.length) {
                // 所有广告都失败了
                mHandler.sendMessage(AD_STATE_FAILED);
            }
        }
    }

    /**
     * Returns without doing anything when no CY ad is stored. Otherwise it reports the click and,
     * 200 ms later, AD_IS_CLICKED checks whether the screen is still in front.
     */
    private void openAd(@NonNull final View view) {
        if (mCyAd == null || !(mCyAd instanceof CYAdvertisement)) {
            return;
        }
        CYAdvertisement advertisement = mCyAd;
        CYAdManager.clickEvent(this, advertisement, view, "openApp");
        mHandler.sendMessageDelayed(AD_IS_CLICKED, ACTION_DELAY_MILLIS);
    }

    private void openCyAd(@NonNull String url) {
        Log.d(TAG, "openCyAd: " + url);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("constant_webview_url", url);
        intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
        // The result comes back through onActivityResult, which closes only for
        // REQUEST_CODE_TO_WEB.
        startActivityForResult(intent, 500);
    }

    /**
     * Fades the shade layout from opaque to transparent over 300 ms, then hides it with GONE and
     * runs the optional listener. A null listener only hides the shade.
     */
    private void removeAdShade(@Nullable AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(1, 0.0f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSplashTYLayout.clearAnimation();
                mSplashTYLayout.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mSplashTYLayout.startAnimation(animation);
    }

    /**
     * A stored CY ad takes priority over partner containers. Every path that shows something
     * schedules CLOSE_ACTIVITY after MAX_AD_SHOW_MILLIS (5000 ms).
     */
    private void showAd() {
        if (mCyAd != null) {
            Log.e(TAG, "showAd: " + (getPartnerName(mCyAd.getPartner())));
            mSplashAdLayout.removeAllViews();
            showCyAd();
            removeAdShade(null); // 如果用合作的广告必须去掉阴影
            mHandler.sendMessageDelayed(CLOSE_ACTIVITY, MAX_AD_SHOW_MILLIS);
            return;
        }

        int winner = getWinner();
        if (winner == -1) {
            mHandler.sendMessage(AD_STATE_FAILED);
            return;
        }
        showPartners();
        Log.e(TAG, "showAd: " + getPartnerName(winner));
        // Partner 2 reveals the skip button only after the shade has faded. Partners 1, 4 and 8
        // just drop the shade. Any other winner returns before the 5-second close is scheduled.
        switch (winner) {
            case 1:
                removeAdShade(null);
                break;
            case 2:
                removeAdShade(() -> showSkipButton());
                break;
            case 4:
            case 8:
                removeAdShade(null);
                break;
            default:
                return;
        }
        mHandler.sendMessageDelayed(CLOSE_ACTIVITY, MAX_AD_SHOW_MILLIS);
    }

    /**
     * Decodes the stored local picture as the layout background and shows the skip button. The
     * layout becomes clickable only when the ad has a link.
     */
    private void showCyAd() {
        Log.e(TAG, "showCyAd: " + mCyAd.getLocalPicFileName() + "/" + spendTime());
        BitmapDrawable background = new BitmapDrawable(getResources(),
                BitmapFactory.decodeFile(mCyAd.getLocalPicFileName()));
        mSplashAdLayout.setBackground(background);
        mSkipBtn.setVisibility(View.VISIBLE);

        String link = mCyAd.getLink();
        if (link == null) {
            return;
        }

        mSplashAdLayout.setOnClickListener(v -> onAdLinkClicked(link, v));
    }

    private void showPartners() {
        int[] partners = SplashAdManager.getPartners();
        for (int i = 0; i < partners.length; i++) {
            Log.d(TAG, i + ": " + (getPartnerName(partners[i])));
        }
    }

    /**
     * Maps a partner code to a readable ad-source label and shows it as a long toast. Unknown
     * codes show nothing.
     */
    private void showToast(int partner) {
        String hint;
        switch (partner) {
            case 0:
                hint = "传漾广告";
                break;
            case 1:
                hint = "快手广告";
                break;
            case 2:
                hint = "头条广告";
                break;
            case 4:
                hint = "优量汇广告";
                break;
            case 8:
                hint = "贝兹广告";
                break;
            default:
                return;
        }
        Toast.makeText(this, hint, Toast.LENGTH_LONG).show();
    }

    /**
     * Seconds since construction, with two decimals in the default locale. For example, 1234 ms
     * gives "1.23s". Used only in log lines.
     */
    private String spendTime() {
        float sec = (System.currentTimeMillis() - mCurTime) / 1000f;
        String time = String.format(Locale.getDefault(), "%.2f", sec);
        return time + "s";
    }

    /**
     * Queues init, an optional login, the ad config and the splash images on one BackgroundTasks
     * instance, then starts it.
     */
    private void startBgThread() {
        BackgroundTasks executor = new BackgroundTasks();
        BackgroundTasks.Task bgTask = executor.new Task(this) {
            @Override
            public void onPostExecute(Object o) {
                Log.d(TAG, "Background init data: " + o);
            }

            @Override
            public Object doInBackground(Object context) {
                initData();
                return null;
            }
        };
        executor.put(bgTask, false);
        BackgroundTasks.Task adTask = executor.new Task(this) {
            @Override
            public void onPostExecute(Object o) {
                Log.d(TAG, "Background load ad config: " + o);
            }

            @Override
            public Object doInBackground(Object context) {
                return SplashHelper.loadSplashAdConfig((Context) context);
            }
        };
        BackgroundTasks.Task splashTask = executor.new Task(this) {
            @Override
            public void onPostExecute(Object o) {
                Log.d(TAG, "Background load splash pic: " + o);
            }

            @Override
            public Object doInBackground(Object context) {
                return SplashHelper.loadSlashImages((Activity) context);
            }
        };
        // Only a user who is not logged in gets a login task. Its result re-runs tryToClose,
        // because the show-stage close depends on MyUserManager.getLoginResult.
        if (!MyUserManager.isLogined()) {
            BackgroundTasks.Task loginTask = executor.new Task(this) {
                @Override
                public void onPostExecute(Object o) {
                    Log.d(TAG, "Background login: " + o + "/" + mAdState + "/" + spendTime());
                    tryToClose();
                }

                @Override
                public Object doInBackground(Object context) {
                    return MyUserManager.login((Context) context);
                }
            };
            executor.put(loginTask, false);
        }
        executor.put(adTask, false).put(splashTask, false).start();
    }

    /**
     * Shows a toast chosen by login result: -203 and 0 show the server message, -201 and -100 show
     * fixed strings, -2 shows nothing, and any other code shows the relogin hint. It then opens
     * the login page with show_login_type 1.
     */
    private void startLoginActivity() {
        int loginResult = MyUserManager.getLoginResult();
        Log.d(TAG, "startLoginActivity: " + Global.UserInfo.CurrentUser + "/" + loginResult);
        switch (loginResult) {
            case -203:
                ContextUtils.showToast(SplashActivity.this, MyUserManager.getLoginMessage());
                break;
            case -201:
                ContextUtils.showToast(SplashActivity.this, R.string.secure_relogin);
                break;
            case -100:
                ContextUtils.showToast(SplashActivity.this, R.string.noconnection);
                break;
            case -2:
                break;
            case 0:
                ContextUtils.showToast(SplashActivity.this, MyUserManager.getLoginMessage());
                break;
            default:
                ContextUtils.showToast(SplashActivity.this, R.string.relogin);
                break;
        }
        Intent login = new Intent(SplashActivity.this, LoginActivity.class);
        login.putExtra("show_login_type", 1);
        startActivity(login);
    }

    private void startMainActivity() {
        Log.d(TAG, "openMainActivity: " + Global.UserInfo.CurrentUser);
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_bottom_fast, R.anim.slide_out);
    }

    /**
     * Posts TIME_TO_START_LOAD at 0 ms, TIME_TO_SHOW_AD at 1000 ms and TIME_TO_END_LOAD at 3000
     * ms, all measured from this call.
     */
    private void startSplashPlan() {
        for (int i = 0; i < TIMER_POINTS.length; i++) {
            mHandler.sendMessageDelayed(TIMER_MESSAGES[i], TIMER_POINTS[i]);
        }
    }

    /**
     * In the show stage, a failed ad closes the screen only when the login result is neither 1 nor
     * -100; otherwise it waits for the end stage. In the end stage, anything except a showing ad
     * closes the screen. In the start stage, nothing closes.
     */
    private void tryToClose() {
        Log.d(TAG, "tryToClose(): " + spendTime());
        if (!canClose()) {
            return;
        }
        if (mTimeState == TIME_TO_SHOW_AD) {
            if (mAdState == AD_STATE_FAILED) {
                if (MyUserManager.getLoginResult() != 1
                        && MyUserManager.getLoginResult() != -100) {
                    forceToClose();
                }
            }
        }
        if (mTimeState == TIME_TO_END_LOAD && mAdState != AD_STATE_SHOWING) {
            forceToClose();
        }
    }

    /**
     * Runs its body only on first run or when the version code changes, and stores the new code,
     * so the body runs once per installed version.
     */
    void checkAppNew() { // 首次运行或版本更新时重置部分配置
        ApplicationVersionUtils.ClientVersionInfo info = ApplicationVersionUtils.getApplicationVersionInfo(this);
        int curVersion = info.getVersionCode();
        if (mConfiguration.isApplicationFirstRun() || curVersion != mConfiguration.getCurrentVersionCode()) {
            Log.d(TAG, "checkNewApp: " + curVersion + "/" + mConfiguration.getCurrentVersionCode());
            mConfiguration.setCurrentVersionCode(info.getVersionCode());
            mConfiguration.setApplicationFirstRun(false);
            // 一些设置重置一下
            mConfiguration.setFirstVisitPage("firstinto_pagenote", true);
            mConfiguration.setFirstVisitPage("firstinto_pagenote_share", true);
            mConfiguration.setFirstVisitPage("firstinto_bottom_toolbar", true);
            mConfiguration.setFirstVisitPage("FirstRefreshSub", true);
            mConfiguration.setFirstVisitPage("FirstVisitStock", true); // 首次进入股票页，显示提示
            mConfiguration.setFirstVisitPage("MainActivity", true); // 首次进入首页，显示提示
            UserConfiguration userConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
            userConfig.resetForNewVersion();
            int originFontSize = userConfig.getFontSize();
            // Migrates two old font sizes, 16 to 17 and 22 to 20. Other sizes are left as they
            // are.
            if (originFontSize == 16) {
                UserConfigurationUtils.saveConfig(this, "notefontsize", String.valueOf(17));
            } else if (originFontSize == 22) {
                UserConfigurationUtils.saveConfig(this, "notefontsize", String.valueOf(20));
            }
            // Removes an existing shortcut before creating a new one, so the launcher keeps one
            // entry.
            if (isInstallShortcut()) {
                deleteShortCut();
            }
            createShortcut();
            startService(new Intent(this, ArrangeDataService.class));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every timeline branch checks mIsActivityClosed first, so messages still queued after
        // forceToClose do nothing.
        switch (msg.what) {
            case START_BG_THREAD:
                Log.d(TAG, "START_BACKGROUND_TASK: " + spendTime());
                startBgThread();
                break;
            case TIME_TO_START_LOAD:
                Log.d(TAG, "TIME_TO_START_LOAD: " + spendTime());
                if (mIsActivityClosed) {
                    break;
                }
                mTimeState = TIME_TO_START_LOAD;
                loadAd();
                break;
            case TIME_TO_SHOW_AD:
                Log.d(TAG, "TIME_TO_SHOW_AD: " + spendTime());
                if (mIsActivityClosed) {
                    break;
                }
                mTimeState = TIME_TO_SHOW_AD;
                // If the ad loaded before the one-second mark, it is shown now. Otherwise
                // tryToClose decides whether to leave early or keep waiting until 3000 ms.
                if (mAdState == AD_STATE_LOADED) {
                    mAdState = AD_STATE_SHOWING;
                    showAd();
                } else {
                    tryToClose();
                }
                break;
            case TIME_TO_END_LOAD:
                Log.d(TAG, "TIME_TO_END_LOAD: " + spendTime());
                if (mIsActivityClosed) {
                    break;
                }
                mTimeState = TIME_TO_END_LOAD;
                tryToClose();
                break;
            case AD_STATE_FAILED:
                Log.d(TAG, "AD_LOAD_FAILED: " + spendTime());
                if (mIsActivityClosed) {
                    break;
                }
                mAdState = AD_STATE_FAILED;
                tryToClose();
                break;
            case AD_STATE_LOADED:
                Log.d(TAG, "AD_STATE_LOADED: " + spendTime());
                if (mIsActivityClosed) {
                    break;
                }
                // An ad that loads during the show stage is shown at once. One that loads earlier
                // is stored as LOADED for TIME_TO_SHOW_AD to pick up.
                if (mTimeState == TIME_TO_SHOW_AD) {
                    mAdState = AD_STATE_SHOWING;
                    showAd();
                } else {
                    mAdState = AD_STATE_LOADED;
                }
                break;
            case CLOSE_ACTIVITY:
                Log.d(TAG, "CLOSE_ACTIVITY: " + spendTime());
                if (mIsActivityClosed) {
                    break;
                }
                forceToClose();
                break;
            case AD_IS_CLICKED:
                Log.d(TAG, "AD_IS_CLICKED: " + spendTime());
                // Closes only when the ad was clicked but the screen was never paused, and the top
                // task's activity is still this class, meaning no ad page was opened.
                if (mIsAdClicked && !mIsAdOpened) {
                    ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
                    ComponentName cName = runningTaskInfo.topActivity;
                    String className = SplashActivity.class.getSimpleName();
                    if (cName != null && cName.getClassName().contains(className)) {
                        mHandler.sendEmptyMessage(CLOSE_ACTIVITY);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void initConfiguration() {
        UserConfigurationUtils.loadUserConfig(getApplicationContext(),
                RalvonexUserConfigurationImpl.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored here, so returning from a page started with a different
        // code relies on onResume and mIsAdOpened to close.
        if (requestCode == REQUEST_CODE_TO_WEB) {
            mHandler.sendMessage(CLOSE_ACTIVITY);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the helper check fails, nothing is set up and no timers are posted.
        if (!ActivityHelper.check(this)) {
            return;
        }
        initSDK();
        setContentView(R.layout.activity_splash);
        SystemBarCompatUtils.setFullScreenImmerse(this);
        initView();
        // Without a network, the ad timeline is skipped and the screen closes after
        // MIN_SPLASH_MILLIS (1000 ms).
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(SplashActivity.this, R.string.noconnection);
            mHandler.sendMessageDelayed(CLOSE_ACTIVITY, TIMER_POINTS[1]);
            return;
        }
        // Background work starts 200 ms in, after the zero-delay TIME_TO_START_LOAD posted by
        // startSplashPlan.
        mHandler.sendMessageDelayed(START_BG_THREAD, 200);
        startSplashPlan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Tells other listeners the splash is gone, then drops every pending timer so none can
        // fire after destruction.
        EventBus.getDefault().post(new AdCloseBo(1));
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        mIsActivityClosed = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        checkNeedAlarm(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Leaving the screen after a click means an ad page opened. Any pending close is cancelled
        // so the screen stays while the user is on it.
        if (mIsAdClicked) {
            mIsAdOpened = true;
            mHandler.removeMessages(CLOSE_ACTIVITY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Coming back from an opened ad page closes the screen after 200 ms.
        if (mIsAdOpened) {
            mHandler.sendMessageDelayed(CLOSE_ACTIVITY, ACTION_DELAY_MILLIS);
        }
    }
    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return true;
    }

    @Override
    public void onNightModeChanged() {
    }
}
