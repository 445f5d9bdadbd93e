/*
 * Runs an anchor's live push session on top of the SPManager SDK. onCreate reads the room info
 * from the intent and builds the push config. It hands that config to SPManager.init and routes
 * SDK error and state callbacks through two Handlers. togglePush derives the push URL, swaps in
 * the control fragment and starts or stops the stream, while settings-panel rows edit the SDK
 * config; most of them refuse while pushing. Lifecycle callbacks mute or pause the SDK and report
 * leaving or re-entering the room on background threads. exitRoom, guarded by the finished flag,
 * stops the stream, hands room stats to LiveRoomLauncher and finishes; a one-minute Timer started
 * after one network error can trigger it.
 */
package cn.ralvonex.light.live.streampusher;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.log.AppLog;
import cn.ralvonex.network.NetWorkErrorReporter;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ToastUtils;
import cn.ralvonex.util.ApplicationVersionUtils;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.animation.FrameAnimation;
import cn.ralvonex.light.animation.GiftAnimator;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.bo.AnchorRoomBaseInfo;
import cn.ralvonex.light.bo.EventRedpacketAnimation;
import cn.ralvonex.light.bo.FrameAnimationGift;
import cn.ralvonex.light.bo.LiveMessageGift;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.fragment.ControlFragment;
import cn.ralvonex.light.live.streampusher.model.SettingItem;
import cn.ralvonex.light.live.streampusher.dialog.AppCredentials;
import cn.ralvonex.light.live.streampusher.dialog.SettingsDialogs;
import cn.ralvonex.light.live.streampusher.dialog.SettingsPanel;
import cn.ralvonex.light.live.streampusher.adapter.SettingsAdapter;
import cn.ralvonex.light.module.LiveRoomLauncher;
import cn.ralvonex.light.network.LiveRoomApi;
import cn.ralvonex.light.util.StatisticsUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.widget.ConfirmDialog;

import com.baidu.mobstat.StatService;
import com.pridelix.StreamPusher.sdk.OnErrorListener;
import com.pridelix.StreamPusher.sdk.SPConfig;
import com.pridelix.StreamPusher.sdk.SPManager;
import com.pridelix.StreamPusher.sdk.SPSurfaceView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 推流主界面
 */
public class StreamPushActivity extends StreamPushBaseActivity implements View.OnClickListener,
        View.OnLayoutChangeListener, AdapterView.OnItemClickListener {
    private static final String LOG_TAG = StreamPushActivity.class.getSimpleName();
    private SPSurfaceView previewView;

    private ImageButton recordButton;

    private ImageButton flashButton = null;

    private ImageButton muteButton = null;

    /**
     * Holds the object returned by SPManager.getConfig in configurePush and passed to
     * SPManager.init; later edits re-read the config from SPManager instead of using this field.
     */
    private SPConfig spConfig = null;

    private SettingsPanel settingsPanel;

    /**
     * Last values reported by the state callbacks; updateInfoText renders all four together, so
     * each keeps its previous value until a new report for it arrives.
     */
    private int uploadSpeed = 0;

    private int videoBitrate = 0;

    private int pushFps = 0;

    private int encodeFps = 0;

    private TextView infoText;

    /**
     * Local view of the push state: togglePush flips it before calling the SDK and flips it back
     * on failure, and refreshControls resyncs it from PushState.
     */
    private boolean isPushing = false;

    /**
     * Created in initHandlers with the no-argument Handler constructor, so it runs on the looper
     * of the thread calling onCreate; both the SDK error listener and the room-check timer thread
     * post to it.
     */
    private Handler errorHandler;

    private Handler stateHandler;

    /**
     * Starts as the test URL resource and is replaced in togglePush once a room id is known.
     */
    private String rtmpUrl;

    private ControlFragment controlFragment;

    /**
     * Set by the first togglePush and cleared by exitRoom; decides whether Back asks for
     * confirmation or leaves directly.
     */
    private boolean pushStarted;

    private AnchorRoomBaseInfo anchorRoomInfo;

    /**
     * URL shown in the info overlay: the push address before buildPushUrl appends its query
     * parameters.
     */
    private String displayPushUrl = "test";

    protected ConnectionChangeReceiver networkReceiver;

    private FrameAnimation frameAnimation;

    private GiftAnimator giftAnimator;

    /**
     * Configuration used to look up the logged-in user for the room API calls.
     */
    private ConfigurationEx userProvider;

    /**
     * 监听直播是否结束
     */
    private Timer roomCheckTimer;
    /**
     * Set once by exitRoom; afterwards onPause skips the SDK calls and a running room-check task
     * cancels itself.
     */
    private boolean finished;

    /**
     * Half of the display height, measured the first time the screen is landscape; while it is
     * still 0, no window y position is below it, so onLayoutChange always picks the lower-half
     * case.
     */
    private int halfScreenHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userProvider = ApplicationController.getConfiguration(this);
        setContentView(R.layout.live_streampush_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Placeholder push address until togglePush receives a room id.
        rtmpUrl = getResources().getString(R.string.push_rtmp_url_test);
        if (getIntent() != null) {
            // The room info may be absent; the enter, leave and close helpers check for null
            // before using it.
            anchorRoomInfo = (AnchorRoomBaseInfo) getIntent().getSerializableExtra("baseroom");
        }

        // Order matters: bindViews must set previewView and loadCameraId must set cameraId before
        // configurePush copies both into the SDK config.
        initHandlers();
        bindViews();
        // Restores the camera last used by this login user, default 1.
        cameraId = loadCameraId();
        configurePush();
        initFlashButton();

        SPManager.init(this, spConfig);
        onPushInitialized();
        ((LightApplication) getApplication()).liveFlag = false;

        // Registered here and unregistered in onDestroy; the null check in registerNetworkReceiver
        // keeps it to one registration.
        registerNetworkReceiver();
        giftAnimator = new GiftAnimator(this);
        frameAnimation = (FrameAnimation) findViewById(R.id.frame_animation);
        giftAnimator.setFrameAnimation(frameAnimation);
        // Registration enables the two onEventMainThread handlers; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 离开直播房间
     */
    private void leaveLiveRoom() {
        // The server call runs on a new thread so it never blocks the UI; it does nothing when the
        // room info or its LiveRoomBo is null.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (anchorRoomInfo != null) {
                    LiveRoomBo liveRoomBo = (LiveRoomBo) anchorRoomInfo.getLiveRoomBo();
                    if (liveRoomBo != null) {
                        User user = LoginUserManager.getLoginUser(userProvider);
                        LiveRoomApi.leaveLiveRoom(StreamPushActivity.this, liveRoomBo.getAnchorId(),
                                liveRoomBo.getVideoId(), user);
                        AppLog.info(LOG_TAG, "leaveLiveRoom is called");

                    }
                }
            }

        }).start();
    }

    /**
     * Tells the server the room is closed, on a background thread; unlike leave and enter, it
     * sends only the user, not the room ids.
     */
    private void reportRoomClosed() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (anchorRoomInfo != null) {
                    LiveRoomBo liveRoomBo = (LiveRoomBo) anchorRoomInfo.getLiveRoomBo();
                    if (liveRoomBo != null) {
                        User user = LoginUserManager.getLoginUser(userProvider);
                        LiveRoomApi.closeLiveRoom(StreamPushActivity.this, user);
                    }
                }
            }

        }).start();
    }

    private boolean stoppedInBackground = false;

    @Override
    protected void onStop() {
        // Marks a real stop so onResume re-enters the room only after onStop, not after a plain
        // pause.
        stoppedInBackground = true;
        leaveLiveRoom();
        super.onStop();
    }

    /**
     * 进入直播房间
     */
    private void enterLiveRoom() {
        // Mirror of leaveLiveRoom, run by onResume when a push survives a stop.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (anchorRoomInfo != null) {
                    LiveRoomBo liveRoomBo = (LiveRoomBo) anchorRoomInfo.getLiveRoomBo();
                    if (liveRoomBo != null) {
                        User user = LoginUserManager.getLoginUser(userProvider);
                        LiveRoomApi.enterLiveRoom(StreamPushActivity.this, liveRoomBo.getAnchorId(), user, null);
                        AppLog.info(LOG_TAG, "enterLiveRoom is called");

                    }
                }
            }

        }).start();
    }

    private void initHandlers() {
        // Maps SDK error codes to actions: one code may toast, reports and starts the room-check
        // timer, four codes report and resync the controls, 1011 exits, and all others are
        // ignored.
        errorHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3303:
                        // The network toast appears only if the device is offline at that moment,
                        // but the error is always reported and the room check started.
                        if (!ToastUtils.isNetworkAvailable(StreamPushActivity.this)) {
                            ToastUtils.showToast(StreamPushActivity.this, R.string.live_network_error);
                        }
                        NetWorkErrorReporter.reportError(StreamPushActivity.this, new StreamPushException(msg.what), null, "live");
                        startRoomCheckTimer();
                        break;
                    case 2001:
                    case 2105:
                    case 3302:
                    case 3305:
                        NetWorkErrorReporter.reportError(StreamPushActivity.this, new StreamPushException(msg.what), null, "live");
                        // After these errors the SDK state may no longer match the buttons, so
                        // they are redrawn from PushState.
                        refreshControls();
                        break;
                    // This code is also posted by the room-check timer, so exitRoom runs on the
                    // handler's thread, not on the timer thread.
                    case 1011:
                        exitRoom();
                        break;
                    default:
                }
            }
        };

        stateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages without a payload are dropped, including the flash-state code.
                if (msg != null && msg.obj != null) {
                    switch (msg.what) {
                        //视频
                        case 5310:
                            // The stat payloads arrive as strings and are parsed to ints before
                            // the overlay is rebuilt.
                            videoBitrate = Integer.parseInt((String) msg.obj);
                            updateInfoText();
                            break;
                        //发送速度
                        case 5302:
                            uploadSpeed = Integer.parseInt((String) msg.obj);
                            updateInfoText();
                            break;
                        //编码帧率
                        case 5305:
                            encodeFps = Integer.parseInt((String) msg.obj);
                            updateInfoText();
                            break;
                        //推流帧率
                        case 5304:
                            pushFps = Integer.parseInt((String) msg.obj);
                            updateInfoText();
                            break;
                        case 5306:
                            SPManager.getPushState();
                            // The flash-state report re-reads PushState so the button shows
                            // whether flash is on and whether the current camera supports it.
                            flashButton.setSelected(SPManager.getPushState().isFlashing);
                            setButtonState(flashButton, SPManager.getPushState().isSupportFlash);
                            break;
                        default:
                    }
                }
            }
        };
        SPManager.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(int what, String msg) {
                // Forwards code in what and text in obj, so all handling happens on the handler's
                // thread whichever thread the SDK calls back on.
                errorHandler.obtainMessage(what, msg).sendToTarget();
            }
        });

        SPManager.setOnStateListener(new SPManager.OnStateListener() {
            @Override
            public void onState(int what, String msg) {

                stateHandler.obtainMessage(what, msg).sendToTarget();
            }
        });
    }

    /**
     * 启动定时器监听直播间是否被关
     */
    private void startRoomCheckTimer() {
        // A non-null timer means a check is already running, so repeated errors never stack
        // timers.
        if (roomCheckTimer == null) {
            roomCheckTimer = new Timer();
            elapsedMillis = 0;
            TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {
                    // Each tick adds 60000 ms: ticks one to four (60000 to 240000) may poll the
                    // server, and tick five reaches 300000, fails the test and exits the room.
                    elapsedMillis = elapsedMillis + 1000 * 60;
                    if (!finished) {
                        //断网后，5分钟内没有连上自动退出该页面，并返回到主页面
                        if (elapsedMillis < 1000 * 60 * 5) {
                            // While offline the tick does nothing and waits for the next minute.
                            if (ToastUtils.isNetworkAvailable(StreamPushActivity.this)) {
                                ConfigurationEx configuration = ApplicationController.getConfiguration(
                                        StreamPushActivity.this);
                                User user = LoginUserManager.getLoginUser(configuration);
                                LiveRoomBo liveRoomBo = (LiveRoomBo) anchorRoomInfo.getLiveRoomBo();
                                ClientRecvObject clientRecvObject = LiveRoomApi.getAnchorRoomInfo(StreamPushActivity.this, liveRoomBo.getAnchorId(), user);
                                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                                    AnchorRoomBaseInfo anchorRoomBaseInfo = (AnchorRoomBaseInfo) clientRecvObject.getClientData();
                                    if (anchorRoomBaseInfo != null) {
                                        LiveRoomBo liveRoomBo1 = (LiveRoomBo) anchorRoomBaseInfo.getLiveRoomBo();
                                        // A different video id means the server room no longer
                                        // matches this stream, so the page exits; with the same id
                                        // the push simply continues.
                                        if (!liveRoomBo.getVideoId().equals(liveRoomBo1.getVideoId())) {
                                            errorHandler.sendEmptyMessage(1011);
                                        }
                                    }
                                    // Any successful response ends the check, whether or not an
                                    // exit was posted; a failed or null response keeps polling.
                                    cancelRoomCheck();
                                }
                            }
                        } else {
                            errorHandler.sendEmptyMessage(1011);
                            cancelRoomCheck();
                        }
                    } else {
                        // After exitRoom has run, the task stops its own timer.
                        cancelRoomCheck();
                    }
                }

                // Nulling the timer lets a later error start a new check, and resetting the
                // counter restarts the five-minute window.
                private void cancelRoomCheck() {
                    if (roomCheckTimer != null) {
                        roomCheckTimer.cancel();
                        roomCheckTimer = null;
                        elapsedMillis = 0;
                    }
                }
            };
            if (roomCheckTimer != null) {
                // First run after one minute, then every minute.
                roomCheckTimer.schedule(timerTask, 1000 * 60, 1000 * 60);
            }
        }
    }

    private void configurePush() {
        // Writes into the SDK's own config object, which SPManager.init then receives; the maximum
        // bitrate set below is 700 * 1024 = 716800 bps, which the overlay shows as 700k.
        spConfig = SPManager.getConfig();
        //推流地址
        spConfig.setRtmpUrl(rtmpUrl);
        // SurfaceView对象
        spConfig.setSurfaceView(previewView);
        // 摄像头
        spConfig.setCameraId(cameraId);
        // 编码模式
        spConfig.setEncoderMode(1);
        //帧率
        spConfig.setFps(24);
        //最大码率,单位bps
        spConfig.setVideoBitrate(700 * 1024);
        //自动码率
        spConfig.setAutoBitrate(true);
        //分辨率及宽高比
        spConfig.setVideoResolution(SPManager.VideoResolution.VIDEO_RESOLUTION_540P,
                SPManager.VideoRatio.RATIO_16_9);
        //鉴权信息
        spConfig.setAppIdAndAuthKey(AppCredentials.getAppId(this),
                AppCredentials.getAuthKey(this));
        // 推送视频和音频
        spConfig.setHasVideo(true);
        spConfig.setHasAudio(true);
    }

    private void bindViews() {
        previewView = (SPSurfaceView) findViewById(R.id.preview);
        infoText = (TextView) findViewById(R.id.tv_info);

        recordButton = (ImageButton) findViewById(R.id.btn_record);
        recordButton.setOnClickListener(this);

        findViewById(R.id.btn_switch).setOnClickListener(this);

        flashButton = (ImageButton) findViewById(R.id.btn_flash);
        flashButton.setOnClickListener(this);

        muteButton = (ImageButton) findViewById(R.id.btn_mute);
        muteButton.setOnClickListener(this);

        findViewById(R.id.btn_setting).setOnClickListener(this);

        // Row clicks come back to onItemClick, where the position indexes settingItems; that list
        // is a field initializer, so it is already filled when onCreate calls this.
        settingsPanel = new SettingsPanel(this, new SettingsAdapter(this, settingItems),
                this);

    }

    private void initFlashButton() {
        // Flash stays disabled until a flash-state report says the camera supports it.
        setButtonState(flashButton, false);
    }

    /**
     * Resyncs the buttons and cameraId from the SDK, so saveCameraId later stores the camera
     * actually in use.
     */
    protected void refreshControls() {
        SPManager.PushState pushStatus = SPManager.getPushState();
        SPConfig config = SPManager.getConfig();
        isPushing = pushStatus.isPushing;
        recordButton.setSelected(isPushing);
        cameraId = config.getCameraId();
        setButtonState(flashButton, pushStatus.isSupportFlash);
        flashButton.setSelected(pushStatus.isFlashing);
        muteButton.setSelected(pushStatus.isMute);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK is resumed on every resume, matching the SPManager.onPause call in onPause.
        SPManager.onResume();
        if (isPushing) {
            if (stoppedInBackground) {
                enterLiveRoom();
                stoppedInBackground = false;
            }
            // onPause forced the mic mute while pushing; this restores the user's choice: micOn
            // false passes 1 and keeps it muted, true passes 0.
            SPManager.muteMic(!micOn ? 1 : 0);
        }
        StatService.onResume(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_mute:
                switchSound(view);
                break;

            case R.id.btn_flash:
                // Requests the opposite of the button's current state and flips the button only if
                // the SDK accepts.
                if (SPManager.flashCamera(view.isSelected() ? 0 : 1)) {
                    view.setSelected(!view.isSelected());
                }
                break;

            case R.id.btn_switch:
                switchCamera();
                break;

            case R.id.btn_setting:
                // The settings button toggles the panel.
                if (settingsPanel.isShowing()) {
                    settingsPanel.hide();

                } else {
                    settingsPanel.show();
                }
                break;
            default:
                break;
        }

    }

    private boolean micOn = true;

    public void switchSound(View view) {
        // A selected button means muted: selected passes 0 to unmute, otherwise 1 mutes; micOn and
        // the selection change only when the SDK reports success.
        if (SPManager.muteMic(view.isSelected() ? 0 : 1)) {
            if (view.isSelected()) {
                StatisticsUtils.stateLiveEvent(this, R.string.stat_live_home_tab_playing);
            }
            micOn = view.isSelected();
            view.setSelected(!view.isSelected());
        }
    }

    /**
     * Only 0 and 1 are used; the default 1 matches loadCameraId's default.
     */
    private int cameraId = 1;

    public void switchCamera() {
        if (SPManager.switchCamera()) {
            // Tracks the camera locally only after a successful switch; flash is reset and
            // disabled until the next flash-state report.
            cameraId = cameraId == 0 ? 1 : 0;
            flashButton.setSelected(false);
            setButtonState(flashButton, false);
        }
    }

    /**
     * Shared between the timer thread, which adds to it, and startRoomCheckTimer and
     * cancelRoomCheck, which reset it.
     */
    private int elapsedMillis = 0;

    public void togglePush(String liveRoomUdid) {
        // Once set, Back asks for confirmation, even if the push below fails.
        pushStarted = true;
        // With a room id, the URL first comes from the formatted resource; a push URL from the
        // server, when present, replaces it.
        if (!TextUtils.isEmpty(liveRoomUdid)) {
            rtmpUrl = getString(R.string.push_rtmp_url_before, liveRoomUdid);
            //获取推流域名
            String pushUrl = LiveRoomApi.getPushUrl(this);
            if (!TextUtils.isEmpty(pushUrl)) {
                rtmpUrl = pushUrl.replace("", liveRoomUdid);
            }
            // The overlay keeps the address before buildPushUrl appends user and client
            // parameters.
            displayPushUrl = rtmpUrl;
            rtmpUrl = buildPushUrl();
            SPManager.setConfig(SPManager.getConfig().setRtmpUrl(rtmpUrl));
        }
        // A new control fragment replaces the container's content on every call.
        showControlFragment();
        // Flipped before the SDK call and flipped back at the end on failure, so a failed start or
        // stop leaves isPushing unchanged.
        isPushing = !isPushing;
        boolean mIsSuccess;
        if (isPushing) {
            mIsSuccess = SPManager.startPushStream();
            // The beauty filter is applied on every start.
            SPManager.switchFilter(SPManager.FilterType.BEAUTYG);
        } else {
            mIsSuccess = SPManager.stopPushStream();
        }

        if (!mIsSuccess) {
            isPushing = !isPushing;
        }
    }

    /**
     * 构建推流主播地址
     *
     * @return
     */
    private String buildPushUrl() {
        // Expects a logged-in user with a cookie, since both are dereferenced; the cookie is
        // Base64-encoded without line breaks.
        ApplicationVersionUtils.ClientVersionInfo vinfo = ApplicationVersionUtils.getApplicationVersionInfo(this);
        User user = LoginUserManager.getLoginUser(userProvider);
        StringBuffer stringBuffer = new StringBuffer(rtmpUrl);
        if (!rtmpUrl.contains("wsHost=push.live.example")) {
            if (rtmpUrl.contains("?")) {
                stringBuffer.append("&wsHost=push.live.example");
            } else {
                stringBuffer.append("?wsHost=push.live.example");
            }
        }
        stringBuffer.append("" + vinfo.getVersionName());
        stringBuffer.append("&os=android");
        stringBuffer.append("&userId=" + user.getLoginId());
        stringBuffer.append("" + Base64.encodeToString(user.getCookie().getBytes(), Base64.NO_WRAP));
        return stringBuffer.toString();
    }

    private void showControlFragment() {
        // Hides the start controls; replace leaves only the new fragment in the container.
        findViewById(R.id.startLive_container).setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        controlFragment = new ControlFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_viewer", false);
        bundle.putSerializable("baseroom", anchorRoomInfo);
        controlFragment.setArguments(bundle);
        transaction.replace(R.id.live_control_container, controlFragment);
        // Allowing state loss lets the commit go through even if the activity state was already
        // saved.
        transaction.commitAllowingStateLoss();
        // The layout listener is added only when the screen is landscape at this moment.
        if (WidgetUtils.isScreenOrientationLandscape(this)) {
            findViewById(R.id.live_control_container).addOnLayoutChangeListener(this);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings menu item is consumed with no action; other items go to the superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After exitRoom the SDK was already stopped and paused, so nothing is done here.
        if (!finished) {
            if (isPushing) {
                // Mutes the mic while backgrounded during a push; onResume restores it from micOn.
                SPManager.muteMic(1);
            }
            SPManager.onPause();
        }
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNetworkReceiver();
        giftAnimator.release();
        giftAnimator = null;
        frameAnimation.release();
        // Persists the current camera under this user's login id for the next session.
        saveCameraId();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(FrameAnimationGift frameAnimationGift) {
        // Gift events arrive on the main thread and are queued into the gift animator.
        giftAnimator.addGift(new LiveMessageGift(frameAnimationGift));
    }

    @Override
    public void onBackPressed() {
        // Before any push, Back leaves at once; after it, the user must confirm.
        if (pushStarted) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    public void exitRoom() {
        // The finished guard keeps this to one run, though both the confirm dialog and error code
        // 1011 can call it.
        if (!finished) {
            pushStarted = false;
            finished = true;
            SPManager.stopPushStream();
            SPManager.onPause();
            if (controlFragment != null) {
                // Copies the fragment's counters into the room info for the screen launched next;
                // the viewer count is filled only when the room info still reports 0.
                anchorRoomInfo.setPerShangCount(controlFragment.getShangCount());
            }
            if (controlFragment != null && anchorRoomInfo.getViewerCount() == 0) {
                anchorRoomInfo.setViewerCount(controlFragment.getViewerCount());
            }
            // Launches the result screen, reports the close on a background thread, then finishes.
            LiveRoomLauncher.launch(this, anchorRoomInfo, false);
            reportRoomClosed();
            finish();
        }
    }

    /**
     * 停止推流
     */
    public void stopPushing() {
        // Stops the stream and reports the close, but unlike exitRoom sets no flags and leaves the
        // activity open.
        SPManager.stopPushStream();
        SPManager.onPause();
        reportRoomClosed();
    }

    protected void setButtonState(ImageButton button, boolean enable) {
        if (button != null) {
            if (enable) {
                button.setEnabled(true);
                button.clearColorFilter();
            } else {
                button.setEnabled(false);
                // Disabled buttons get a semi-transparent black tint; enabling clears it.
                button.setColorFilter(0xAA000000);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions match settingItems, the list the panel's adapter shows.
        SettingItem settingItem = settingItems.get(position);

        if (settingItem != null) {

            final SPConfig config = SPManager.getConfig();
            SPManager.PushState pushState = SPManager.getPushState();
            // Dispatches on the row's id; rate, fps, encoder, auto-bitrate and URL edits are
            // refused with a toast while pushing.
            switch (settingItem.id) {
                case R.id.setting_set_audio_loop: {
                    //音频循环播放
                    SettingsDialogs.showSingleChoiceDialog(this, "",
                            new String[]{},
                            SPManager.getPushState().audioLoopActive ? 1 : 0, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choice index 1 turns the audio loop on, anything else off;
                                    // the dialog preselects 1 when it is active.
                                    SPManager.switchAudioLoop(which == 1 ? 1 : 0);
                                }
                            });
                }
                break;
                case R.id.setting_set_auto_bitrate: {
                    //设置自动码率 意味着不能在推流中设置
                    if (pushState.isPushing) {
                        Toast.makeText(this, " 该参数只能在非推流状态下设置", Toast.LENGTH_SHORT).show();
                    } else {
                        final SPConfig spConfig = SPManager.getConfig();
                        SettingsDialogs.showSingleChoiceDialog(this,
                                "",
                                new String[]{},
                                spConfig.isAutoBitrate() ? 1 : 0,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Option 1 enables auto bitrate; the dialog preselects
                                        // from the current config.
                                        SPManager.setConfig(spConfig.setAutoBitrate(which == 1));
                                    }
                                });
                    }
                }
                break;
                case R.id.setting_set_bitrate: {
                    //最大码率
                    if (pushState.isPushing) {
                        Toast.makeText(this, " 该参数只能在非推流状态下设置", Toast.LENGTH_SHORT).show();
                    } else {
                        SettingsDialogs.showInputDialog(this,
                                "",
                                "" + SPManager.VideoResolution.VIDEO_RESOLUTION_360P.getMinBitrate() / 1024 + "" + SPManager.VideoResolution.VIDEO_RESOLUTION_360P.getMaxBitrate() / 1024 + ""
                                        + SPManager.VideoResolution.VIDEO_RESOLUTION_480P.getMinBitrate() / 1024 + "" + SPManager.VideoResolution.VIDEO_RESOLUTION_480P.getMaxBitrate() / 1024 + ""
                                        + SPManager.VideoResolution.VIDEO_RESOLUTION_540P.getMinBitrate() / 1024 + "" + SPManager.VideoResolution.VIDEO_RESOLUTION_540P.getMaxBitrate() / 1024 + ""
                                        + SPManager.VideoResolution.VIDEO_RESOLUTION_720P.getMinBitrate() / 1024 + "" + SPManager.VideoResolution.VIDEO_RESOLUTION_720P.getMaxBitrate() / 1024 + "", "",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            AlertDialog alertDialog = (AlertDialog) dialog;
                                            EditText editText = (EditText) alertDialog.findViewById(R.id.edit_text);
                                            String bitrateText = editText.getText().toString();
                                            // Input is in kbps and multiplied by 1024: 800 becomes
                                            // 819200 bps, and an empty field becomes 0.
                                            int maxBitrate = TextUtils.isEmpty(bitrateText) ? 0 : Integer.parseInt(bitrateText) * 1024;
                                            SPManager.setConfig(SPManager.getConfig().setVideoBitrate(maxBitrate));
                                        }
                                    }
                                });
                    }
                }
                break;
                case R.id.setting_set_camera_focus: {
                    SettingsDialogs.showSingleChoiceDialog(this,
                            "",
                            new String[]{},
                            SPManager.getConfig().isCameraManualFocusMode() ? 1 : 0,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Option 1 selects manual focus, matching how the current mode
                                    // preselects the dialog.
                                    SPManager.cameraManualFocusMode(which == 1 ? 1 : 0);
                                }
                            });
                }
                break;
                case R.id.setting_set_encode_mode: {
                    if (pushState.isPushing) {
                        Toast.makeText(this, " 该参数只能在非推流状态下设置", Toast.LENGTH_SHORT).show();
                    } else {
                        SettingsDialogs.showSingleChoiceDialog(this,
                                "",
                                new String[]{},
                                config.getEncoderMode(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The chosen index is used directly as the encoder mode,
                                        // the same value getEncoderMode supplies as the
                                        // preselection.
                                        SPManager.setConfig(SPManager.getConfig().setEncoderMode(which));
                                    }
                                });
                    }
                }
                break;
                case R.id.setting_set_flip: {
                    //摄像头反转
                    SPManager.flipCamera();
                }
                break;
                case R.id.setting_set_fps: {
                    if (pushState.isPushing) {
                        Toast.makeText(this, " 该参数只能在非推流状态下设置", Toast.LENGTH_SHORT).show();
                    } else {
                        SettingsDialogs.showInputDialog(this,
                                "",
                                "",
                                "", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            AlertDialog alertDialog = (AlertDialog) dialog;
                                            EditText editText = (EditText) alertDialog.findViewById(R.id.edit_text);
                                            String fpsText = editText.getText().toString();
                                            // An empty field sets fps to 0.
                                            int fps = TextUtils.isEmpty(fpsText) ? 0 : Integer.parseInt(fpsText);
                                            SPManager.setConfig(SPManager.getConfig().setFps(fps));
                                        }
                                    }
                                });
                    }
                }
                break;
                case R.id.setting_set_rtmpurl: {
                    if (pushState.isPushing) {
                        Toast.makeText(this, " 该参数只能在非推流状态下设置", Toast.LENGTH_SHORT).show();
                    } else {
                        final AlertDialog alertDialog = SettingsDialogs.showEditDialog(
                                this,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            AlertDialog alertDialog = (AlertDialog) dialog;
                                            EditText editText = (EditText) alertDialog.findViewById(android.R.id.edit);
                                            if (editText != null) {
                                                // setConfig returning false shows the
                                                // push-in-progress toast.
                                                boolean isSucc = SPManager.setConfig(SPManager.getConfig().setRtmpUrl(editText.getText().toString()));
                                                if (!isSucc) {
                                                    Toast.makeText(
                                                            StreamPushActivity.this,
                                                            "正在推流，无法修改参数",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            }
                                        }
                                    }
                                }
                        );
                        // The edit field is filled with the current URL after the dialog is
                        // created, using the same view id the click handler reads.
                        EditText editText = (EditText) alertDialog.findViewById(android.R.id.edit);
                        editText.setText(config.getRtmpUrl());
                    }
                }
                break;
			default:
                break;
            }
        }
    }

    private void updateInfoText() {
        // Bitrate is divided by 1024, e.g. 716800 shows as "700k"; upload speed is shown as
        // reported.
        String infoString = "speed: " + uploadSpeed + "KB/S" + "\n" +
                "bitrate :" + videoBitrate / 1024 + "k" + "\n" +
                "encode fps:" + encodeFps + "\n" +
                "push fps:" + pushFps + "\n" +
                " push url:" + displayPushUrl;
        infoText.setText(infoString);
    }

    /**
     * 点击返回键提示用户是否退出直播
     */
    public void confirmExit() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
                // Only button 1 exits; any other button just closes the dialog.
                if (which == 1) {
                    exitRoom();
                }
            }
        });
        dialog.setTitle(R.string.live_exit_confirm);
        dialog.show();
    }


    /**
     * 推流错误
     */
    class StreamPushException extends Exception {

        /**
         * Carries only the SDK code; toString exposes it, so error reports show the code.
         */
        private int errorCode;


        public StreamPushException(int errorCode) {
            super();
            this.errorCode = errorCode;
        }

        @Override
        public String toString() {
            return "StreamPushException{" +
                    "errorCode=" + errorCode +
                    '}';
        }
    }

    public void setAnchorRoomInfo(AnchorRoomBaseInfo mAnchorRoomBaseInfo) {
        // Replaces the room info used by later room calls, the room check and exitRoom.
        anchorRoomInfo = mAnchorRoomBaseInfo;
    }

    protected void registerNetworkReceiver() {
        // The null check prevents registering twice; unregisterNetworkReceiver resets it so a new
        // registration is possible.
        if (networkReceiver == null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            networkReceiver = new ConnectionChangeReceiver();
            registerReceiver(networkReceiver, filter);
        }
    }

    protected void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * 获取上次保存的摄像头
     *
     * @return
     */
    private int loadCameraId() {
        User user = WidgetUtils.getLoginUser(this);
        SharedPreferences pref = getSharedPreferences("steam_camera", 0);
        // Keyed by the login id in a private preferences file, with 1 when nothing has been saved.
        return pref.getInt(String.valueOf(user.getLoginId()), 1);
    }

    private void saveCameraId() {
        User user = WidgetUtils.getLoginUser(this);
        SharedPreferences pref = getSharedPreferences("steam_camera", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(String.valueOf(user.getLoginId()), cameraId);
        // commit writes synchronously, so the value is stored before destruction continues.
        editor.commit();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape switches to full screen.
        boolean isFullscreen = WidgetUtils.isScreenOrientationLandscape(this);
        WidgetUtils.displayFullScreen(this, isFullscreen);
        // Half the height is measured once, at the first landscape change, from landscape metrics.
        if (isFullscreen && halfScreenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            halfScreenHeight = dm.heightPixels / 2;
        }
    }

    /**
     * 监听界面变化
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        // Compares the input bar's window y with half the height: with a 1080-pixel-high display
        // the half is 540, so an input at y 300 counts as upper half.
        View inputLayout = controlFragment.getInputLayout();
        if (inputLayout.getVisibility() == View.VISIBLE) {
            int[] o1 = new int[2];
            inputLayout.getLocationInWindow(o1);
            if (o1[1] < halfScreenHeight) {
                controlFragment.onInputLayoutInUpperHalf();
            } else {
                controlFragment.onInputLayoutInLowerHalf();
            }
        }

    }

    public void onEventMainThread(EventRedpacketAnimation eventRedpacketAnimation) {
        // Only status 0, a removed red packet, is passed to the gift animator.
        if (eventRedpacketAnimation.status == 0) {
            giftAnimator.onRedpacketRemoved();
        }
    }

    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A mobile network shows the no-Wi-Fi toast and no active network shows the no-network
            // toast; other network types stay silent.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    ToastUtils.showToastWithGravity(getApplicationContext(), R.string.no_wifi_notification, Toast.LENGTH_SHORT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                }
            } else {
                ToastUtils.showToastWithGravity(getApplicationContext(), R.string.no_net_notification, Toast.LENGTH_SHORT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }
        }
    }

    /**
     * An anonymous list subclass filled at construction; its order defines the positions
     * onItemClick receives, and only the flip row passes false as the last argument.
     */
    private List<SettingItem> settingItems = new ArrayList<SettingItem>() {{
        add(new SettingItem(R.id.setting_set_rtmpurl, "", 0, true));
        add(new SettingItem(R.id.setting_set_camera_focus, "", 0, true));
        add(new SettingItem(R.id.setting_set_bitrate, "", 0, true));
        add(new SettingItem(R.id.setting_set_fps, "", 0, true));
        add(new SettingItem(R.id.setting_set_auto_bitrate, "", 0, true));
        add(new SettingItem(R.id.setting_set_flip, "", 0, false));
    }};


}
