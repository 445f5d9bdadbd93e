/*
 * Fetches a splash ad bid for a placement and shows it in the host's container in one of three
 * ways: it hands off to the com.qq.e splash SDK for ext type 101, plays a locally cached video for
 * type 5, or renders an image-style SplashView for any other type. The constructor only stores its
 * arguments and posts loadAD to the container, so the request starts when the container's message
 * queue runs it. The bid callback then fills the shared URL and tracking fields, which the click
 * handlers, video listeners and countdown read later. Video playback drives a one-second skip
 * countdown and a 50 ms poll that sends start, midpoint and end trackings, and countDestroy and
 * releaseMediaPlayer tear down the timers and the player. Results go to the SplashADListener: 1000
 * means no ad, 2005 means missing permission and 2006 means the delegated SDK class is absent.
 */
package com.by.kp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.by.kp.request.AdRequester;
import com.by.kp.e.Bid;
import com.by.kp.e.BidExt;
import com.by.kp.e.BidResponse;
import com.by.kp.e.SeatBid;
import com.by.kp.e.Tracking;
import com.by.kp.e.TouchMacros;
import com.by.kp.listener.AbstractMediaListener;
import com.by.kp.listener.AbstractSurfaceCallBack;
import com.by.kp.listener.SplashADListener;
import com.ads.sdk.util.BitmapLoader;
import com.ads.sdk.util.ClassChecker;
import com.ads.sdk.util.ClickReporter;
import com.ads.sdk.util.DensityUtil;
import com.ads.sdk.util.Logger;
import com.ads.sdk.util.ResourceUtil;
import com.qq.e.ads.cfg.GDTAD;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashAD extends BaseAD
{
    /**
     * Read once when the class loads. Cached splash videos are stored directly under this external
     * storage root and looked up there on later launches.
     */
    private static String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final int SPLASH_AD_NO_BRAND = 1;
    public static final int SPLASH_AD_HAS_BRAND = 2;
    private Activity activity;
    private ViewGroup adContainer;
    private View skipContainer;
    /**
     * Video length in milliseconds from the prepared player. It stays zero until onPrepared, and
     * the midpoint poll skips its check while it is zero.
     */
    private long duration;
    private String pid;
    private SplashADListener adListener;
    /**
     * Passed unchanged both to AdRequester.request and to the delegated SDK splash constructor.
     */
    private int fetchDelay;
    private SplashView splashView;
    /**
     * The bid whose ext was accepted; showAD hands it to SplashView to render.
     */
    private Bid bid;

    /**
     * Attached to the click intent only if it is set before the click happens.
     */
    private PendingIntent mPendingIntent;

    private RelativeLayout adVideoContainer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private AbstractMediaListener mediaListener;
    private AbstractSurfaceCallBack surfaceCallBack;

    /**
     * These are filled from the accepted bid's ext. cmUrls are trackings sent on each click. aUrls
     * must be non-empty for video and image ads, and its first entry is the video address. cUrls
     * is the click target passed to ClickReporter and to AppActivity.
     */
    private String[] cmUrls;
    private String[] aUrls;
    private String cUrls;
    /**
     * Indexed by position: entry 0 is sent when playback starts, entry 1 at the midpoint and entry
     * 2 on completion. A shorter list skips the stages it lacks.
     */
    private List<Tracking> tracking_value;

    /**
     * Shared macro values (touch coordinates and location) passed along with every tracking and
     * click report this instance sends.
     */
    private TouchMacros macros;

    /**
     * Latches after the midpoint tracking is sent, so the 50 ms poll reports it once per instance.
     */
    private boolean middle_report = false;
    private boolean ad_clicked = false; //针对页面广告的跳转和关闭

    /**
     * Separate from timer: this one polls playback progress, while timer drives the one-second
     * skip countdown.
     */
    private Timer mediaplayer_time;
    private Timer timer;
    private TextView tv_time_count_splash;
    /**
     * Milliseconds left on the countdown. The default 5000 is replaced by the video duration in
     * onPrepared, and each countdown tick takes 1000 off it.
     */
    private int count_time = 5 * 1000;
    private SplashView.TimeCountListener timeCountListener;

    /**
     * Instance of the delegated SDK splash ad, created for type 101 bids.
     */
    com.qq.e.ads.splash.SplashAD spa;

    /**
     * 拉取开屏广告，成功后自动展示在 SplashAD 的 adContainer 中。
     *
     * @param activity      Activity 对象
     * @param adContainer   广告展示容器
     * @param pid           广告位 id
     * @param adListener    广告监听器
     */
    public SplashAD(final Activity activity, final ViewGroup adContainer, String pid, final SplashADListener adListener) {
        // Delegates with fetchDelay 0. Through the next overload it also passes a null
        // skipContainer, so video ads get the default countdown label.
        this(activity, adContainer, pid, adListener, 0);
    }

    /**
     * 拉取开屏广告，成功后自动展示在 SplashAD 的 adContainer 中。
     *
     * @param activity      Activity 对象
     * @param adContainer   广告展示容器
     * @param pid           广告位 id
     * @param adListener    广告监听器
     * @param fetchDelay    广告拉取超时时长
     */
    public SplashAD(final Activity activity, final ViewGroup adContainer, String pid, final SplashADListener adListener, int fetchDelay) {
        // A null skipContainer makes initTimeCount build the default countdown label instead of
        // wiring a caller-supplied control.
        this(activity, adContainer, null, pid, adListener, fetchDelay);
    }

    /**
     * 拉取开屏广告，成功后自动展示在 SplashAD 的 adContainer 中。
     *
     * @param activity      Activity 对象
     * @param adContainer   广告展示容器
     * @param skipContainer 跳过按钮容器
     * @param pid           广告位 id
     * @param adListener    广告监听器
     */
    public SplashAD(final Activity activity, final ViewGroup adContainer, View skipContainer, String pid, final SplashADListener adListener) {
        // Same as the full constructor with a fetch timeout of 0.
        this(activity, adContainer, skipContainer, pid, adListener, 0);
    }

    /**
     * 拉取开屏广告，成功后自动展示在 SplashAD 的 adContainer 中。
     *
     * @param activity      Activity 对象
     * @param adContainer   广告展示容器
     * @param pid           广告位 id
     * @param adListener    广告监听器
     * @param fetchDelay    广告拉取超时时长
     * @param skipContainer 用户自己定义的跳过控件
     */
    public SplashAD(final Activity activity, final ViewGroup adContainer, View skipContainer, final String pid, final SplashADListener adListener, final int fetchDelay) {
        // Only stores state here; no network or view work happens until the posted runnable below
        // runs.
        this.activity = activity;
        this.adContainer = adContainer;
        this.pid = pid;
        this.fetchDelay = fetchDelay;
        this.adListener = adListener;
        this.skipContainer = skipContainer;
        this.macros = new TouchMacros();
        // The video surface and the default countdown label go into this full-size layout. The
        // layout itself is added to adContainer only when a video ad is set up.
        this.adVideoContainer = new RelativeLayout(activity);
        this.adVideoContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Posting defers the permission check and the request until the container's message queue
        // runs them, after the constructor has returned. Without permission, the listener gets
        // 2005 and nothing is requested.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                if (hasPermission(activity)) {
                    loadAD();
                } else {
                    if (adListener != null) {
                        adListener.onADLoadFail(2005);
                    }
                }
            }
        });
    }

    /**
     * Builds the default skip label near the top right: leftMargin is screen width minus 200 px,
     * so on a 1080 px wide screen it starts at x=880. It stays hidden until the first tick, and
     * each tick is posted to the label so count_time changes on the UI thread.
     */
    private void initCountViewDefault(Context activity) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = width - 200;
        params.topMargin = 20;
        tv_time_count_splash = new TextView(activity);
        tv_time_count_splash.setPadding(DensityUtil.dp2px(activity,10), DensityUtil.dp2px(activity,5), DensityUtil.dp2px(activity,10), DensityUtil.dp2px(activity,5));
        tv_time_count_splash.setLayoutParams(params);
        tv_time_count_splash.setGravity(Gravity.CENTER);
        tv_time_count_splash.setTextColor(Color.WHITE);
        tv_time_count_splash.setBackgroundResource(ResourceUtil.getDrawableId(activity, "ad_max_count_corner_bg_white"));
        tv_time_count_splash.setEllipsize(TextUtils.TruncateAt.END);
        tv_time_count_splash.setVisibility(View.GONE);
        // Tapping the default label dismisses the ad and tears down playback and timers through
        // countDestroy.
        tv_time_count_splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onADDismissed();
                }
                countDestroy();
            }
        });
        adVideoContainer.addView(tv_time_count_splash);
        // Runs immediately and then once a second. With count_time 5300, the label reads 5, 4, 3,
        // 2, 1, 0 as the value falls to 300. The value then reaches -700, which fails the check,
        // so countDestroy runs on the seventh tick.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tv_time_count_splash.post(new Runnable() {
                    @Override
                    public void run() {
                        if (count_time >= 0) {
                            tv_time_count_splash.setVisibility(View.VISIBLE);
                            tv_time_count_splash.setText((count_time / 1000) + "  跳过");
                            count_time -= 1000;
                        } else {
                            countDestroy();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Plays only videos already cached under SAVE_PATH. An uncached address is downloaded in the
     * background for a later launch, and this launch ends in onADDismissed. An empty url skips the
     * cache lookup and goes straight to the player.
     */
    private void initSplahVideo(String url) {
        if (!TextUtils.isEmpty(url)) {
            String fileName = url.substring(url.lastIndexOf("/"));
            Logger.log("KG_SDK_TAG", "fileName=" + fileName);
            if (!TextUtils.isEmpty(fileName)) {
                final String filePath = SAVE_PATH + "/" + fileName;
                File file = new File(filePath);
                Logger.log("KG_SDK_TAG", "video info " + file.getAbsolutePath());
                if (!file.exists()) {
                    // not cached yet: download it for a later launch and skip the ad this time
                    final String videoUrl = url;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the UI thread so the download does not block the splash
                            // screen. Its result is only picked up by the file.exists check on a
                            // later call.
                            BitmapLoader.download(videoUrl, new File(filePath), null, 1);
                        }
                    }).start();
                    if (adListener != null) {
                        adListener.onADDismissed();
                    }
                    return;
                } else {
                    // From here on, the player reads the local file instead of the remote address.
                    url = filePath;
                }
            }
        }
        try {
            // Any exception while building the view or setting the data source, such as an
            // unreadable file, is caught below, which releases the player and ends with
            // onADDismissed.
            surfaceView = new SurfaceView(activity);
            surfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Video clicks mirror the image click handler: they mark the ad clicked, report the
            // click and dismissal, and add the last known location to the macros. They then send
            // click trackings and open AppActivity with cUrls. The surface has no touch listener,
            // so the macros keep whatever touch coordinates they already hold.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad_clicked = true;
                    if (adListener != null) {
                        adListener.onADClicked();
                        adListener.onADDismissed();
                    }
                    if (LocationHelper.lastLocation != null) {
                        macros.setLat(LocationHelper.lastLocation.getLat());
                        macros.setLon(LocationHelper.lastLocation.getLon());
                    }
                    ClickReporter.report(cUrls, macros);
                    if (cmUrls != null && cmUrls.length > 0) {
                        AdRequester.sendTrackings(cmUrls, macros);
                    }
                    Intent intent = new Intent(activity, AppActivity.class);
                    intent.setAction("action.ad.splash");
                    intent.putExtra("extra_ad_url", cUrls);
                    if (mPendingIntent != null) {
                        intent.putExtra("notification_pending_intent", mPendingIntent);
                    }
                    activity.startActivity(intent);
                }
            });
            surfaceHolder = surfaceView.getHolder();
            surfaceCallBack = new AbstractSurfaceCallBack() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    if (mediaPlayer != null) {
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setDisplay(holder);
                        }
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                    if (mediaplayer_time != null) {
                        mediaplayer_time.purge();
                        mediaplayer_time.cancel();
                    }
                }
            };
            surfaceHolder.addCallback(surfaceCallBack);
            // Created before the surface callback can fire, because the SurfaceView is only
            // attached to the container at the end of this block.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(activity, Uri.parse(url));
            // One listener object handles completion, error, preparation and the other player
            // events registered below.
            mediaListener = new AbstractMediaListener(){
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On normal completion, the player is released, the host is told the ad is
                    // over, and the end tracking (entry 2) is sent.
                    super.onCompletion(mp);
                    releaseMediaPlayer();
                    if (adListener != null) {
                        adListener.onADDismissed();
                    }
                    if (tracking_value != null) {
                        if (tracking_value.size() >= 3) {
                            AdRequester.sendTrackings(tracking_value.get(2).getTracking_value(), macros);
                            Logger.debug("end report");
                        }
                    }
                }

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (adListener != null) {
                        adListener.onADDismissed();
                    }
                    boolean handled = super.onError(mp, what, extra);
                    releaseMediaPlayer();
                    return handled;
                }

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    duration = mediaPlayer.getDuration();
                    count_time = (int) duration;
                    initTimeCount(activity);
                    if (adListener != null) {
                        adListener.onADPresent();
                    }
                    if (tracking_value != null) {
                        if (tracking_value.size() >= 1) {
                            AdRequester.sendTrackings(tracking_value.get(0).getTracking_value(), macros);
                            Logger.debug("start report");
                        }
                    }
                }
            };
            // Polls every 50 ms on the timer's own thread. With duration 15000, the midpoint
            // tracking goes out on the first poll at or after 7500 ms, and middle_report stops any
            // repeat. While duration is still 0 before onPrepared, the poll checks nothing.
            mediaplayer_time = new Timer();
            mediaplayer_time.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        long current = mediaPlayer.getCurrentPosition();
                        if (duration != 0 && ((current >= (duration / 2)) && !middle_report)) {
                            if (tracking_value != null) {
                                if (tracking_value.size() >= 2) {
                                    AdRequester.sendTrackings(tracking_value.get(1).getTracking_value(), macros);
                                    middle_report = true;
                                    Logger.debug("mid report");
                                }
                            }
                        }
                    }
                }
            }, 0, 50);
            // All listeners are registered before the views are attached, so the player is fully
            // configured before surfaceCreated can call prepareAsync.
            mediaPlayer.setOnCompletionListener(mediaListener);
            mediaPlayer.setOnInfoListener(mediaListener);
            mediaPlayer.setOnErrorListener(mediaListener);
            mediaPlayer.setOnSeekCompleteListener(mediaListener);
            mediaPlayer.setOnPreparedListener(mediaListener);
            mediaPlayer.setOnVideoSizeChangedListener(mediaListener);
            // Attaching the surface here starts the chain: surface created, then prepareAsync,
            // then onPrepared, then playback.
            adVideoContainer.addView(surfaceView);
            adContainer.addView(adVideoContainer);
        } catch (Exception e) {
            e.printStackTrace();
            releaseMediaPlayer();
            if (adListener != null) {
                adListener.onADDismissed();
            }
        }
    }

    /**
     * Called from onPrepared, so the countdown starts with playback. timer is created fresh on
     * each call, and countDestroy cancels it and clears the field.
     */
    private void initTimeCount(final Context activity) {
        timer = new Timer();
        if (skipContainer == null) {
            initCountViewDefault(activity);
        } else {
            initUserSkip(activity);
        }
    }

    /**
     * Drives a caller-supplied skip control instead of the default label. Tapping it dismisses the
     * ad and tears down playback, and each second's tick is posted to the control.
     */
    private void initUserSkip(final Context activity) {
        skipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeCountListener != null) {
                    timeCountListener.onTimeClick();
                }
                if (adListener != null) {
                    adListener.onADDismissed();
                }
                countDestroy();
            }
        });
        // Decrements before reporting, so with count_time 5300 the ticks report 4300, 3300, 2300,
        // 1300, 300 and -700. The next tick finds -700 is not above 0 and calls countDestroy.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                skipContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (count_time > 0) {
                            count_time -= 1000;
                            if (timeCountListener != null) {
                                timeCountListener.onTimeCount(count_time);
                            }
                        } else {
                            countDestroy();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Builds the image-style SplashView sized to the measured container and wires its click, touch
     * and countdown callbacks. showAD must run after this.
     */
    private void initViews() {
        splashView = new SplashView(activity, DensityUtil.measureContainer(activity, adContainer), skipContainer);
        // A click marks the ad as clicked, reports it, then opens AppActivity with the click
        // address and any pending intent.
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad_clicked = true;
                if (adListener != null) {
                    adListener.onADClicked();
                    adListener.onADDismissed();
                }
                // Location is copied into the macros only when one has been recorded; otherwise
                // click reports carry the macros' earlier values.
                if (LocationHelper.lastLocation != null) {
                    macros.setLat(LocationHelper.lastLocation.getLat());
                    macros.setLon(LocationHelper.lastLocation.getLon());
                }
                ClickReporter.report(cUrls, macros);
                if (cmUrls != null && cmUrls.length > 0) {
                    AdRequester.sendTrackings(cmUrls, macros);
                }
                Intent intent = new Intent(activity, AppActivity.class);
                intent.setAction("action.ad.splash");
                intent.putExtra("extra_ad_url", cUrls);
                if (mPendingIntent != null) {
                    intent.putExtra("notification_pending_intent", mPendingIntent);
                }
                activity.startActivity(intent);
            }
        });
        // Records the raw screen coordinates of press and release for the click macros. Returning
        // false leaves the event unconsumed, so the click listener above still fires.
        splashView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        macros.setDown_x(event.getRawX());
                        macros.setDown_y(event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                        macros.setUp_x(event.getRawX());
                        macros.setUp_y(event.getRawY());
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // ad_clicked suppresses these dismiss calls, because the click handler has already sent
        // onADDismissed.
        splashView.setTimeCountListener(new SplashView.TimeCountListener() {
            @Override
            public void onTimeCount(long count_time) {
                adListener.onADTick(count_time);
            }

            @Override
            public void onTimeCountFinish() {
                if (adListener != null && !ad_clicked) {
                    adListener.onADDismissed();
                }
            }

            @Override
            public void onTimeClick() {
                if (adListener != null && !ad_clicked) {
                    adListener.onADDismissed();
                }
            }
        });
    }

    /**
     * Checks permission again at request time. On success, the handling below picks one bid and
     * routes it by its ext type.
     */
    private void loadAD() {
        if (hasPermission(activity)) {
            AdRequester.request(activity, pid, new AdRequester.BidCallback<BidResponse>() {
                @Override
                public void onSuccess(BidResponse result) {
                    // Walks the seat bids in order. After each seat bid whose bids all lack an
                    // ext, onNoAD(1000) is reported before the next seat bid is tried. A null list
                    // reports it once.
                    List<SeatBid> seatBids = result.getSeatbid();
                    if (seatBids != null) {
                        for (SeatBid sb : seatBids) {
                            List<Bid> bids = sb.getBid();
                            // only the first bid carrying an ext is used
                            for (Bid b : bids) {
                                BidExt adBidExt = b.getExt();
                                if (adBidExt != null) {
                                    cUrls = adBidExt.getCurl();
                                    cmUrls = adBidExt.getCmurl();
                                    aUrls = adBidExt.getAurl();
                                    String[] murls = adBidExt.getMurl();
                                    tracking_value = adBidExt.getTrackings();
                                    // Impression trackings are sent as soon as the bid is
                                    // accepted, before any view is shown.
                                    if (murls.length > 0) {
                                        AdRequester.sendTrackings(murls, macros);
                                    }
                                    bid = b;
                                    // Type 101 hands off to the com.qq.e splash SDK, type 5 plays
                                    // a cached video, and any other type renders through
                                    // SplashView.
                                    int type = adBidExt.getType();
                                    if (type == 101) {
                                        // The delegated SDK is optional at runtime; if its class
                                        // is absent, the load fails with 2006.
                                        if (!ClassChecker.hasClass("com.qq.e.ads.splash.SplashAD")) {
                                            adListener.onADLoadFail(2006);
                                            return;
                                        }
                                        final String appId = adBidExt.getAppid();
                                        final String posId = adBidExt.getPosid();
                                        final String appName = adBidExt.getAppName();
                                        String pkgName = adBidExt.getPkgName();
                                        // GDTAD's app and package names are filled from the bid
                                        // only if three things hold: both fields exist, at least
                                        // one is still empty, and the bid supplies both values.
                                        // Values already set in both fields are left alone.
                                        if (ClassChecker.hasField("com.qq.e.ads.cfg.GDTAD", "APP_NAME") && ClassChecker.hasField("com.qq.e.ads.cfg.GDTAD", "PKG_NAME")){
                                            if (TextUtils.isEmpty(GDTAD.APP_NAME) || TextUtils.isEmpty(GDTAD.PKG_NAME)) {
                                                if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(pkgName)){
                                                    GDTAD.APP_NAME = appName;
                                                    GDTAD.PKG_NAME = pkgName;
                                                }
                                            }
                                        }
                                        // The delegated ad is built on the UI thread, and the
                                        // anonymous listener below relays its events to
                                        // adListener. If either id is missing, the bid ends in
                                        // onNoAD(1000).
                                        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(posId)) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    spa = new com.qq.e.ads.splash.SplashAD(activity, adContainer, skipContainer, appId, posId, new com.qq.e.ads.splash.SplashADListener() {

                                                        @Override
                                                        public void onADDismissed() {
                                                            if (adListener != null) {
                                                                adListener.onADDismissed();
                                                            }
                                                        }

                                                        @Override
                                                        public void onNoAD(AdError adError) {
                                                            if (adListener != null) {
                                                                adListener.onNoAD(adError.getErrorCode());
                                                            }
                                                        }

                                                        @Override
                                                        public void onADPresent() {
                                                            if (adListener != null) {
                                                                adListener.onADPresent();
                                                            }
                                                        }

                                                        // Clicks on the delegated ad still send this bid's
                                                        // click trackings before the host is told.
                                                        @Override
                                                        public void onADClicked() {
                                                            if (cmUrls != null && cmUrls.length > 0) {
                                                                AdRequester.sendTrackings(cmUrls, macros);
                                                            }
                                                            if (adListener != null) {
                                                                adListener.onADClicked();
                                                            }
                                                        }

                                                        @Override
                                                        public void onADTick(long millisUntilFinished) {
                                                            if (adListener != null) {
                                                                adListener.onADTick(millisUntilFinished);
                                                            }

                                                        }

                                                        public void a() {
                                                            if (adListener != null) {
                                                                adListener.onADExposure();
                                                            }

                                                        }
                                                    }, fetchDelay);
                                                }
                                            });
                                        } else {
                                            adListener.onNoAD(1000);
                                        }
                                    } else {
                                        if (type == 5) {
                                            // Only the first aUrls entry is used as the video
                                            // address.
                                            if (aUrls != null && aUrls.length > 0) {
                                                final String videoUrl = aUrls[0];
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        initSplahVideo(videoUrl);
                                                    }
                                                });
                                            } else {
                                                adListener.onNoAD(1000);
                                            }
                                        } else {
                                            // Image ads need a non-empty aUrl array and a click
                                            // address; otherwise the result is onNoAD(1000).
                                            if (adBidExt.getAurl() == null || adBidExt.getAurl().length == 0 || cUrls == null) {
                                                adListener.onNoAD(1000);
                                            } else {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        initViews();
                                                        showAD();
                                                    }
                                                });
                                                // onADPresent is sent from this callback right after
                                                // the view work is handed to the UI thread, not from
                                                // the rendering itself.
                                                if (adListener != null) {
                                                    adListener.onADPresent();
                                                }
                                            }
                                        }
                                    }
                                    // Returning here also ends the outer seat-bid loop, so later
                                    // seat bids are never examined.
                                    return;
                                }
                            }
                            adListener.onNoAD(1000);
                        }
                    } else {
                        if (adListener != null) {
                            adListener.onNoAD(1000);
                        }
                    }
                }

                @Override
                public void onFail(int errorCode) {
                    Logger.error("SplashAD load error!");
                    if (adListener != null) {
                        // Code 1000 from the requester is treated as no fill and goes to onNoAD;
                        // other codes are reported as load failures.
                        if (errorCode == 1000) {
                            adListener.onNoAD(errorCode);
                        } else {
                            adListener.onADLoadFail(errorCode);
                        }
                    }
                }
            }, fetchDelay, secret);
        } else {
            if (adListener != null) {
                adListener.onADLoadFail(2005);
            }
            Logger.error("权限不足！");
        }
    }

    /**
     * The player is stopped if it is playing, then released and dropped in every state. The
     * midpoint timer is cancelled either way.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Clearing the field makes the callbacks and the midpoint poll, which test mediaPlayer
            // for null, skip a released player.
            mediaPlayer = null;
        }
        // A cancelled Timer cannot be rescheduled; each video setup creates its own midpoint
        // timer.
        if (mediaplayer_time != null) {
            mediaplayer_time.purge();
            mediaplayer_time.cancel();
        }
    }

    /**
     * Stored and read at click time, so it can be set any time before the user taps the ad.
     */
    public void setPendingIntent(PendingIntent mPendingIntent) {
        this.mPendingIntent = mPendingIntent;
    }

    /**
     * Requires initViews to have created splashView and a bid to have been accepted; the image
     * load path runs both on the UI thread in that order.
     */
    public void showAD() {
        splashView.loadSplashAd(bid, adContainer, skipContainer);
    }


    public void countDestroy() {
        // Ends the countdown: it releases the player, stops the one-second timer, hides the
        // default label and notifies timeCountListener. Each step checks for null first, so it
        // runs whether or not a video or countdown was started.
        Logger.debug("TIME_COUNT_FINISH");
        releaseMediaPlayer();
        // Setting timer to null means the next initTimeCount starts from a new Timer.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (tv_time_count_splash != null) {
            tv_time_count_splash.setVisibility(View.GONE);
        }
        if (timeCountListener != null) {
            timeCountListener.onTimeCountFinish();
        }
    }
}
