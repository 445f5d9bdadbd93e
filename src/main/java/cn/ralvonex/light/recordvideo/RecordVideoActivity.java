/*
 * Runs a full-screen portrait camera screen that records a short video as a series of paused parts
 * through the ShortVideoSdk recorder, then hands the finished file on. onCreate reads the caller's
 * extras, then sets up the window, views, recorder and gesture controls in an order where each
 * step relies on the one before. The start button either toggles between startRecording and
 * stopRecording or first runs a Timer countdown. RecordTimeManager reports the running total,
 * which updates the timeline and forces finishRecording at 15000. The recorder's RecordListener
 * callbacks show or hide the delete, OK and gallery buttons, and onRecordFinished either returns
 * the file to the caller or opens VideoPublishActivity.
 */
package cn.ralvonex.light.recordvideo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.ToastUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.ui.GalleryExActivity;
import cn.ralvonex.light.util.PermissionHelper;
import cn.ralvonex.light.video.VideoPublishActivity;
import cn.ralvonex.light.video.entity.UploadEntity;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.widget.ConfirmDialog;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import ralvonex.shortvideo.ShortVideoSdk;
import ralvonex.shortvideo.bean.CameraType;
import ralvonex.shortvideo.bean.FlashType;
import ralvonex.shortvideo.bean.RecordConfig;
import ralvonex.shortvideo.camera.PreviewRatio;
import ralvonex.shortvideo.config.RecordParams;
import ralvonex.shortvideo.device.DeviceInfo;
import ralvonex.shortvideo.record.RecordListener;
import ralvonex.shortvideo.record.RecordTimeManager;
import ralvonex.shortvideo.view.CameraRecordViewUpLayer;
import ralvonex.shortvideo.view.GestureDetectorListener;
import ralvonex.shortvideo.view.SettingItemView;
import ralvonex.shortvideo.view.TimeProgress;
import ralvonex.shortvideo.view.TimelineTimeLayout;
import ralvonex.shortvideo.view.VerticalSeekBar;

public class RecordVideoActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * A new Timer is created for each countdown by startCountDown; cancelCountDown cancels it but
     * leaves the reference in place.
     */
    Timer countDownTimer;
    SettingItemView beautySetting, countDownSetting, flashSetting;
    /**
     * Read from the "record_type" extra with a default of 0; handleRecordedVideo returns the file
     * as an activity result only when this is 1 and opens the publish screen for any other value.
     */
    private int recordType;
    private CircleImageView galleryButton;
    private Button okButton, deleteButton;
    private View upBar, startButton, settingPanel;
    private GLSurfaceView cameraPreview;
    private TimelineTimeLayout timelineLayout;
    private AlphaAnimation blinkAnimation;
    private ImageView moveCancelImage, tipsView;
    private CameraRecordViewUpLayer upLayer;
    private VerticalSeekBar exposureSeekBar;
    private Handler handler;
    /**
     * Set by each recorded part and cleared after a finish or any delete; confirmExit asks before
     * leaving only while this is true.
     */
    private boolean hasRecordedClip;
    private TextView filterHintView, countdownTextView;
    /**
     * Seconds chosen in the count-down setting; 0 means the start button records at once instead
     * of counting down.
     */
    private int countDownSeconds = 0;
    private CameraType cameraType;
    /**
     * True between startRecording and stopRecording or finishRecording; handleStartClick and
     * pauseRecording use it to choose between starting and pausing.
     */
    private boolean recording = false;
    /**
     * True while the countdown Timer is running, so a second tap on start cancels the countdown
     * instead of starting another.
     */
    private boolean countingDown = false;
    private String categoryId, categoryName;
    private boolean fromForum;
    /**
     * Remaining countdown seconds shown on screen; decremented only on the UI thread by the task
     * body.
     */
    int countDownValue = 0;
    TimerTask countDownTask = null;
    /**
     * Receives recorder events; the callbacks that touch views post their work with runOnUiThread.
     */
    RecordListener cameraListener = new RecordListener() {
        @Override
        public void onRecordStarted() {
        }

        @Override
        public void onPartRecorded() {
            // Marks that there is unsaved footage, so closing now asks for confirmation.
            hasRecordedClip = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deleteButton.setVisibility(View.VISIBLE);
                    galleryButton.setVisibility(View.GONE);
                    // The timeline takes the total so far and a pause mark at that total, which
                    // separates this part from the next one.
                    timelineLayout.setDuration(RecordTimeManager.getInstance().getDuration());
                    timelineLayout.setPause(RecordTimeManager.getInstance().getDuration());
                }
            });
        }

        @Override
        public void onRecordFinished(final String path) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty result still clears the disabled state that finishRecording set, so
                    // the user can keep recording or try again.
                    if (path == null || path.isEmpty()) {
                        showRecordError();
                        enableButtons();
                        return;
                    }
                    // A path that names no file is treated as a failed part: the last part's time
                    // is dropped from the timeline before the buttons are enabled again.
                    if (!FileUtils.isFileExists(path)) {
                        showRecordError();
                        resetTimeline();
                        enableButtons();
                        return;
                    }
                    //录制结束，清除当前的统计时间
                    RecordTimeManager.getInstance().clear();
                    timelineLayout.setDuration(0L);
                    timelineLayout.reset();
                    deleteButton.setVisibility(View.GONE);
                    okButton.setVisibility(View.INVISIBLE);
                    galleryButton.setVisibility(View.VISIBLE);

                    handleRecordedVideo(path);

                    // Cleared only after the file is handed on, so a back press during
                    // handleRecordedVideo would still ask for confirmation.
                    hasRecordedClip = false;
                }
            });
        }

        @Override
        public void onRecordError(int what) {  //异常中止
            // Only codes -1004 and -1003 are handled: the part is paused, an error toast is shown
            // and its time is removed from the timeline; any other code is ignored.
            switch (what) {
                case -1004:
                case -1003:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The duration is drawn up to the failure point before resetTimeline
                            // removes the last part, so the pause mark it removes exists.
                            timelineLayout.setDuration(RecordTimeManager.getInstance().getDuration());
                            timelineLayout.setPause(RecordTimeManager.getInstance().getDuration());
                            stopRecording();
                            showRecordError();
                            resetTimeline();
                        }
                    });
                    break;
            }
        }

        @Override
        public void onCameraSwitched() {
            // Reads the new camera back from the recorder instead of tracking it locally, so the
            // flash setting matches the camera actually in use.
            CameraType type = ShortVideoSdk.getRecorder().getCameraType();
            updateCameraType(type);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before any view setup because openPublish, openGallery and
        // handleRecordedVideo pass them on unchanged.
        recordType = getIntent().getIntExtra("record_type", 0);
        categoryId = getIntent().getStringExtra("category_id");
        categoryName = getIntent().getStringExtra("category_name");
        fromForum = getIntent().getBooleanExtra("from_forum", false);
        setContentView(R.layout.activity_ty_record);
        // setupWindow must run before initViews because adjustPreviewSize reads DeviceInfo's
        // screen width, which setupWindow initialises; initCamera needs the preview view from
        // initViews, and initControls needs the recorder from initCamera.
        setupWindow();
        initViews();
        initCamera();
        initControls();

        // Registration enables onEventMainThread below; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void initControls() {
        initSettingItems();
        initCameraUpLayerTouchEvent();
    }

    private void setupWindow() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Keep screen on during video recording
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Force to PORTRAIT
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Fills DeviceInfo's screen values used by adjustPreviewSize.
        DeviceInfo.getInstance().init(this);

        // This handler only acts on message 101, which showFilterHint schedules to hide the filter
        // name again.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 101:
                        hideFilterHint();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void initViews() {
        upBar = findViewById(R.id.upbar);

        cameraPreview = (GLSurfaceView) findViewById(R.id.camerapreview);
        upLayer = (CameraRecordViewUpLayer) findViewById(R.id.camera_up_layer);
        exposureSeekBar = (VerticalSeekBar) findViewById(R.id.exposure_seekBar);
        initExposureSeekBar();
        countdownTextView = (TextView) findViewById(R.id.countdowning_tv);
        tipsView = (ImageView) findViewById(R.id.tvtips);
        filterHintView = (TextView) findViewById(R.id.filter_hint_tv);
        moveCancelImage = (ImageView) findViewById(R.id.ivmovecancle);
        okButton = (Button) findViewById(R.id.btnok);
        deleteButton = (Button) findViewById(R.id.btndelete);
        okButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        okButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.GONE);

        galleryButton = (CircleImageView) findViewById(R.id.iv_gallary);
        galleryButton.setOnClickListener(this);
        galleryButton.setVisibility(View.VISIBLE);
        galleryButton.setImageBitmap(getLastVideoThumbnail());


        timelineLayout = (TimelineTimeLayout) findViewById(R.id.time_layout);
        timelineLayout.setTimeProgress((TextView) findViewById(R.id.time_text),
                (TimeProgress) findViewById(R.id.time_progress));
        // Sets the timeline's minimum and maximum lengths; the same 3000 and 15000 bounds are
        // repeated in showControls, deleteLastSegment, showTipsIfShort and the listener below.
        timelineLayout.setTimeRange(3000L, 15000L);
        // RecordTimeManager reports the running total; each update is moved to the UI thread
        // because it calls views.
        RecordTimeManager.getInstance().setOnTimeChangeListener(new RecordTimeManager.OnTimeChangeListener() {
            @Override
            public void onTimeChanged(final int time) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timelineLayout.setDuration(time);
                        // Reaching the 15000 cap ends the recording without user action, the same
                        // as pressing OK.
                        if (time >= 15000) {
                            finishRecording();
                        }
                    }
                });
            }
        });

        // Fades between transparent and opaque over one second, reversing forever, so the image
        // blinks whenever it is shown.
        blinkAnimation = new AlphaAnimation(0F, 1F);
        blinkAnimation.setDuration(1000);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        moveCancelImage.setAnimation(blinkAnimation);

        settingPanel = findViewById(R.id.record_setting);

        startButton = findViewById(R.id.btnstart);
        startButton.setOnClickListener(this);

        View closeButton = findViewById(R.id.btnclose);
        closeButton.setOnClickListener(this);

        View setButton = findViewById(R.id.btnset);
        setButton.setOnClickListener(this);
        ImageButton switchCameraButton = (ImageButton) findViewById(R.id.btnswitch);
        switchCameraButton.setOnClickListener(this);
        // The switch button is shown only when the device reports a front camera.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            switchCameraButton.setVisibility(View.VISIBLE);
        } else {
            switchCameraButton.setVisibility(View.GONE);
        }

        adjustPreviewSize();
    }

    /**
     * 缩放预览界面
     */
    private void adjustPreviewSize() {
        int screenWidth = DeviceInfo.getInstance().screenWidth;
        // Integer maths with the multiply done first keeps precision: for example a 3:4 ratio on a
        // 1080-pixel screen would give 4 * 1080 / 3 = 1440.
        int previewHeight = PreviewRatio.HEIGHT * screenWidth / PreviewRatio.WIDTH;

        ViewGroup.LayoutParams layoutParams = cameraPreview.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = previewHeight;
        cameraPreview.setLayoutParams(layoutParams);

        // The gesture layer is given the same size as the preview so touch positions map onto the
        // camera image.
        ViewGroup.LayoutParams upLayerParams = upLayer.getLayoutParams();
        upLayerParams.width = screenWidth;
        upLayerParams.height = previewHeight;
        upLayer.setLayoutParams(upLayerParams);
    }

    private void initSettingItems() {
        initCountDownSetting();
        initFlashSetting();
        initBeautySetting();
    }

    private void initBeautySetting() {
        beautySetting = (SettingItemView) findViewById(R.id.beauty);
        SettingItemView.OnItemSelectedListener listener = new SettingItemView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Positions 1 to 3 map to beauty levels 101 to 103; position 0 and any other value
                // map to 100.
                switch (position) {
                    case 1:
                        ShortVideoSdk.getFilter().setBeautyLevel(101);
                        break;
                    case 2:
                        ShortVideoSdk.getFilter().setBeautyLevel(102);
                        break;
                    case 3:
                        ShortVideoSdk.getFilter().setBeautyLevel(103);
                        break;
                    default:
                        ShortVideoSdk.getFilter().setBeautyLevel(100);
                        break;
                }
            }
        };
        // The second argument is the starting position, so beauty begins at position 1 (level
        // 101).
        beautySetting.setOnItemSelectedListener(listener, 1);
    }

    private void initFlashSetting() {
        flashSetting = (SettingItemView) findViewById(R.id.flash);
        SettingItemView.OnItemSelectedListener listener = new SettingItemView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Only position 1 turns the torch on; every other position turns it off.
                switch (position) {
                    case 1:  //on
                        ShortVideoSdk.getRecorder().setFlashType(FlashType.TORCH);
                        break;
                    default://off
                        ShortVideoSdk.getRecorder().setFlashType(FlashType.OFF);
                        break;
                }
            }
        };
        flashSetting.setOnItemSelectedListener(listener, 0);
        // Hidden at start because the recorder opens on the front camera; updateCameraType shows
        // it for the back camera.
        flashSetting.setVisibility(View.GONE);
    }

    private void initCountDownSetting() {
        countDownSetting = (SettingItemView) findViewById(R.id.count_down);
        SettingItemView.OnItemSelectedListener listener = new SettingItemView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Position 1 sets 3 seconds, position 2 sets 6, and anything else turns the
                // countdown off.
                switch (position) {
                    case 1:  //3秒
                        countDownSeconds = 3;
                        break;
                    case 2:   //6秒
                        countDownSeconds = 6;
                        break;
                    default://off 0秒
                        countDownSeconds = 0;
                        break;
                }
            }
        };
        countDownSetting.setOnItemSelectedListener(listener, 0);
    }

    private void createCountDownTask() {
        // A fresh TimerTask is built for every countdown because a TimerTask cannot be scheduled a
        // second time.
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread, so the counter and views are changed
                // only inside the posted Runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countDownValue--;
                        countdownTextView.setText(String.valueOf(countDownValue));
                        // With 3 seconds chosen the screen shows 3, then 2, 1 and 0 a second
                        // apart; at 0 the countdown is cancelled and recording starts.
                        if (countDownValue <= 0) { //开始录制
                            cancelCountDown();
                            startRecording();
                        }
                    }
                });
            }
        };
    }

    private void startCountDown() {
        // Cancelling first means a repeated start never leaves two Timers running.
        cancelCountDown();
        countDownTimer = new Timer();
        countDownValue = countDownSeconds;
        createCountDownTask();
        // The first tick comes one second after the start, so the starting value is shown for a
        // full second.
        countDownTimer.schedule(countDownTask, 1000, 1000);
        countingDown = true;

        countdownTextView.setText(String.valueOf(countDownValue));
        countdownTextView.setVisibility(View.VISIBLE);
        // Controls stay hidden during the countdown; cancelCountDown shows them again.
        hideControls();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTask = null;
        countDownValue = 0;
        // Also runs just before startRecording when a countdown ends; startRecording then hides
        // the controls again.
        countdownTextView.setVisibility(View.GONE);
        countingDown = false;
        showControls();
    }

    private void initCamera() {
        // All audio and video settings come from RecordParams; the recorder starts on the front
        // camera with the flash off.
        RecordConfig mInfo = new RecordConfig.Builder()
                .audioSampleRate(RecordParams.AUDIO_SAMPLE_RATE)
                .audioChannels(RecordParams.AUDIO_CHANNELS)
                .audioBitrate(RecordParams.AUDIO_BITRATE)
                .videoWidth(RecordParams.VIDEO_WIDTH)
                .videoBitrate(RecordParams.VIDEO_BITRATE)
                .videoHeight(RecordParams.VIDEO_HEIGHT)
                .frameRate(RecordParams.FRAME_RATE)
                .build();

        ShortVideoSdk.getRecorder()
                .init(this, mInfo, cameraPreview, CameraType.FRONT);
        ShortVideoSdk.getRecorder().setRecordListener(cameraListener);
        ShortVideoSdk.getRecorder().setFlashItems(R.array.shortvideo_flash_items);
        ShortVideoSdk.getRecorder().setFlashType(FlashType.OFF);

        // The filter is bound to the recorder's renderer, so it must be set up after the recorder
        // is initialised.
        ShortVideoSdk.getFilter().init(this, ShortVideoSdk.getRecorder().getRenderer());
    }

    private void showRecordError() {
        ToastUtils.showToastFormat(this, R.string.record_error_hint, new Object[]{});
    }

    /**
     * 初始化手势监听
     */
    private void initCameraUpLayerTouchEvent() {
        if (upLayer != null) {
            GestureDetectorListener gestureDetectorListener = new GestureDetectorListener() {

                @Override
                public void onScrollBegin() {
                    // Auto focus is turned off while the user scrolls or pinches and turned back
                    // on when the gesture ends.
                    ShortVideoSdk.getRecorder().setAutoFocus(false);
                }

                @Override
                public void onScrollEnd() {
                    ShortVideoSdk.getRecorder().setAutoFocus(true);
                }

                @Override
                public void onScaleBegin() {
                    ShortVideoSdk.getRecorder().setAutoFocus(false);
                }

                @Override
                public void onScaleEnd() {
                    ShortVideoSdk.getRecorder().setAutoFocus(true);
                }

                @Override
                public void onSwipeLeft() {
                    // true moves one way through the filters and false the other way; the returned
                    // name is shown briefly and the settings panel is closed.
                    String type = ShortVideoSdk.getFilter().switchFilter(true);
                    showFilterHint(type);
                    settingPanel.setVisibility(View.GONE);
                }

                @Override
                public void onSwipeRight() {
                    String type = ShortVideoSdk.getFilter().switchFilter(false);
                    showFilterHint(type);
                    settingPanel.setVisibility(View.GONE);
                }

                @Override
                public void onSwipeUp() {

                }

                @Override
                public void onSwipeDown() {

                }

                @Override
                public void onSingleTap() {
                    settingPanel.setVisibility(View.GONE);
                }

                @Override
                public void onExposureDecrease(int distance) {
                    if (exposureSeekBar != null) {
                        int curProgress = exposureSeekBar.getProgress();
                        // Clamps at 0: with progress 5 and a distance of 10 the bar goes to 0, not
                        // -5.
                        int nextProgress = curProgress - distance > 0 ? curProgress - distance : 0;
                        exposureSeekBar.setProgress(nextProgress);
                        ShortVideoSdk.getRecorder().setAutoFocus(false);
                    }
                }

                @Override
                public void onExposureIncrease(int distance) {
                    if (exposureSeekBar != null) {
                        int curProgress = exposureSeekBar.getProgress();
                        // Clamps at 100: with progress 95 and a distance of 10 the bar goes to
                        // 100.
                        int nextProgress = curProgress + distance <= 100 ? curProgress + distance : 100;
                        exposureSeekBar.setProgress(nextProgress);
                        ShortVideoSdk.getRecorder().setAutoFocus(false);
                    }
                }
            };
            upLayer.setFocusIndicator(R.drawable.ic_vcr_focus, R.anim.record_focus_animation);
            upLayer.setHintView(R.layout.zoom_hint_view, R.id.zoom_times_tv);
            upLayer.setDefaultExposureView(exposureSeekBar);

            //手势事件
            upLayer.setGestureDetectorListener(gestureDetectorListener);

            // The same layer is passed for both gesture views, so it handles both zoom and focus
            // touches.
            ShortVideoSdk.getRecorder().setGestureViews(upLayer, upLayer);
        }
    }

    private void showFilterHint(String name) {
        // Any pending hide is removed first, so quick swipes keep the newest name on screen for a
        // full second.
        handler.removeMessages(101);
        filterHintView.setText(name);
        filterHintView.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(101, 1000);
    }

    private void hideFilterHint() {
        filterHintView.setVisibility(View.GONE);
    }

    private void openPublish(String file) {//打开发布页面
        // On a missing file the screen shows a toast and closes; otherwise the publish screen
        // opens on top of this one and this activity stays open.
        if (!FileUtils.isFileExists(file)) {
            ToastUtils.showToast(getApplicationContext(), R.string.video_record_failed);
            finish();
        } else {
            Intent to = new Intent();
            UploadEntity entity = new UploadEntity();
            entity.setFile_path(file);
            // UploadEntity is put as a Parcelable; the cast selects that putExtra overload.
            to.putExtra("entity", (Parcelable) entity);
            to.putExtra("category_id", categoryId);
            to.putExtra("category_name", categoryName);
            to.putExtra("from_forum", fromForum);
            to.putExtra("autoUpload", true);
            to.setClass(this, VideoPublishActivity.class);
            startActivity(to);
        }
    }

    private Bitmap getLastVideoThumbnail() {
        Bitmap bmp = null;
        final String[] thumbColumns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE};
        // Queries every external video with no filter and no sort order, so rows come in the
        // provider's default order.
        Cursor thumbCursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, thumbColumns, null, null, null);

        // Returns a thumbnail for the first row that has a path and yields a bitmap, or null if
        // none does; the gallery button then shows no image.
        if (thumbCursor.moveToFirst()) {
            do {
                String thumbPath = thumbCursor.getString(thumbCursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                if (!TextUtils.isEmpty(thumbPath)) {
                    Bitmap b = ThumbnailUtils.createVideoThumbnail(thumbPath,
                            MediaStore.Images.Thumbnails.MICRO_KIND);
                    if (b != null) {
                        int size = (int) getResources().getDimension(R.dimen.template_17_head_image_height);
                        // The micro thumbnail is cropped to a square of the head-image size, and
                        // the larger source bitmap is recycled once the copy exists.
                        bmp = ThumbnailUtils.extractThumbnail(b, size, size);
                        b.recycle();
                        break;
                    }
                }

            } while (thumbCursor.moveToNext());
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            thumbCursor.close();
        }
        return bmp;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The recorder is resumed before the preview starts, and restoreControls enables the
        // buttons again after finishRecording disabled them.
        ShortVideoSdk.getRecorder().resume();
        ShortVideoSdk.getRecorder().startPreview();
        restoreControls();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any countdown is cancelled and any running part is paused before the recorder itself
        // pauses, so a part does not keep recording while the screen is away.
        pauseRecording();
        ShortVideoSdk.getRecorder().pause();
        ShortVideoSdk.getRecorder().stopPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder for good; onResume can no longer restart it after this.
        ShortVideoSdk.getRecorder().release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread for any posted FinishEvent; this closes the screen from elsewhere
     * in the app.
     */
    public void onEventMainThread(FinishEvent e) {
        finish();
    }


    @Override//默认不处理触屏事件
    public boolean onTouch(View v, final MotionEvent event) {
        settingPanel.setVisibility(View.GONE);
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnok:
                finishRecording();
                break;
            case R.id.btnclose:
                confirmExit();
                break;
            case R.id.btnswitch:
                ShortVideoSdk.getRecorder().switchCamera();
                break;
            case R.id.btnset:
                // Tapping the settings button toggles the panel between shown and gone.
                if (settingPanel.getVisibility() == View.VISIBLE) {
                    settingPanel.setVisibility(View.GONE);
                    break;
                }
                settingPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.btndelete:
                deleteLastSegment();
                break;
            case R.id.iv_gallary:
                openGallery();
                break;
            case R.id.btnstart:
                handleStartClick();
                break;
            default:
                break;
        }
    }

    private void handleStartClick() {
        // Priority: a running countdown is cancelled; otherwise, when idle, a countdown starts if
        // one is set, else recording starts; a tap while recording pauses it.
        if (countingDown) {
            cancelCountDown();
        } else if (countDownSeconds > 0 && !recording) {
            startCountDown();
        } else if (!recording) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void pauseRecording() {
        // Used on pause so both kinds of activity stop, in the same order as handleStartClick
        // would.
        if (countingDown) {
            cancelCountDown();
        }
        if (recording) {
            stopRecording();
        }
    }

    private void restoreControls() {
        showControls();
        enableButtons();
    }

    private void updateCameraType(CameraType type) {
        // Only the back camera shows the flash setting, and it re-applies the saved position
        // because the flash is set per camera.
        if (type.equals(CameraType.BACK)) {
            cameraType = CameraType.BACK;
            flashSetting.setVisibility(View.VISIBLE);
            int pos = flashSetting.getCurPosition();
            if (1 == pos) {
                ShortVideoSdk.getRecorder().setFlashType(FlashType.TORCH);
            } else {
                ShortVideoSdk.getRecorder().setFlashType(FlashType.OFF);
            }
        } else if (type.equals(CameraType.FRONT)) {
            cameraType = CameraType.FRONT;
            flashSetting.setVisibility(View.GONE);
        }

        settingPanel.setVisibility(View.GONE);
        // Each camera switch resets the exposure bar to its middle value.
        exposureSeekBar.setProgress(50);
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setClass(this, GalleryExActivity.class);
        // Passes the category extras so a video picked in the gallery goes to the same category.
        intent.putExtra("constant_max_count", 1);
        intent.putExtra("is_selected_photo", 0);
        intent.putExtra("constant_type", 1);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        intent.putExtra("from_forum", fromForum);
        startActivity(intent);
    }

    private void handleRecordedVideo(String path) {
        switch (recordType) {
            // Type 1 returns the file and category extras to the caller and closes; any other type
            // opens the publish screen.
            case 1:
                Intent to = new Intent();
                UploadEntity entity = new UploadEntity();
                entity.setFile_path(path);
                to.putExtra("entity", (Parcelable) entity);
                to.putExtra("autoUpload", true);
                to.putExtra("category_id", categoryId);
                to.putExtra("category_name", categoryName);
                to.putExtra("from_forum", fromForum);
                setResult(Activity.RESULT_OK, to);
                finish();
                break;
            default:
                openPublish(path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 录制异常重置
     */
    private void resetTimeline() {
        // Undoes the timeline for the last part without asking the recorder to delete it, unlike
        // deleteLastSegment.
        timelineLayout.startRecording();
        timelineLayout.removeLastPause();
        RecordTimeManager.getInstance().removeLastPart();
        timelineLayout.setDuration(RecordTimeManager.getInstance().getDuration());
        // The buttons go back to their empty state when either the recorder has no parts left or
        // the total time is 0.
        if (ShortVideoSdk.getRecorder().getPartCount() == 0 || 0 == RecordTimeManager.getInstance().getDuration()) {
            deleteButton.setVisibility(View.GONE);
            okButton.setVisibility(View.INVISIBLE);
            galleryButton.setVisibility(View.VISIBLE);
        }
    }

    private void deleteLastSegment() {
        hasRecordedClip = false;
        // Removes the part in the recorder, then the matching pause mark and time, so the timeline
        // and the recorder keep the same part count.
        ShortVideoSdk.getRecorder().deleteLastPart();
        timelineLayout.startRecording();
        timelineLayout.removeLastPause();
        RecordTimeManager.getInstance().removeLastPart();
        timelineLayout.setDuration(RecordTimeManager.getInstance().getDuration());
        // For example, deleting a part that leaves a total of 2500 hides OK because it is below
        // the 3000 minimum.
        if (RecordTimeManager.getInstance().getDuration() < 3000L) {
            okButton.setVisibility(View.INVISIBLE);
        }
        if (ShortVideoSdk.getRecorder().getPartCount() == 0) {
            deleteButton.setVisibility(View.GONE);
            okButton.setVisibility(View.INVISIBLE);
            galleryButton.setVisibility(View.VISIBLE);
        }
    }

    private void startRecording() {
        // The recorder is asked first and the flag is set only after, so stopRecording can check
        // it.
        ShortVideoSdk.getRecorder().startRecord();
        recording = true;
        hideControls();
    }

    private void stopRecording() {
        // Does nothing unless recording, so onPause and error callbacks can call it without
        // knowing the state.
        if (recording) {
            recording = false;
            ShortVideoSdk.getRecorder().pauseRecord();
            showControls();
            showTipsIfShort();
        }
    }

    private void finishRecording() {
        // The flag is cleared before finishRecord so a pause during finishing does not try to
        // pause; the buttons stay disabled until onRecordFinished or onResume enables them.
        recording = false;
        ShortVideoSdk.getRecorder().finishRecord();
        disableButtons();
    }

    private void showTipsIfShort() {
        // Below the 3000 minimum a hint is shown for 1.5 seconds near the timeline's minimum mark.
        if (RecordTimeManager.getInstance().getDuration() < 3000L) {

            int leftpad = computeTipsLeftMargin();

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tipsView.getLayoutParams();
            lp.leftMargin = leftpad;
            tipsView.setVisibility(View.VISIBLE);
            // A new Handler on the UI thread carries each delayed hide; a second short part
            // schedules a second hide.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipsView.setVisibility(View.GONE);
                }
            }, 1500);
        } else {
            tipsView.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
        }
    }

    private int computeTipsLeftMargin() {
        WindowManager wm = this.getWindowManager();
        int with_screen = wm.getDefaultDisplay().getWidth();
        // The minimum mark is placed at 20% of the screen width and the hint starts a sixth of
        // that earlier; on a 1080-pixel screen that is 216 - 36 = 180.
        float begin_min_recording_pos = with_screen * 0.2F;
        return (int) (begin_min_recording_pos - (begin_min_recording_pos / 6));
    }

    private void hideControls() {
        upBar.setVisibility(View.GONE);
        settingPanel.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the bottom row's layout fixed while recording.
        deleteButton.setVisibility(View.INVISIBLE);
        okButton.setVisibility(View.INVISIBLE);
        galleryButton.setVisibility(View.INVISIBLE);

    }

    private void disableButtons() {
        // Stops new taps while the recorder finishes, so a second finish or delete cannot start.
        startButton.setClickable(false);
        deleteButton.setClickable(false);
        okButton.setClickable(false);
    }

    private void enableButtons() {
        startButton.setClickable(true);
        deleteButton.setClickable(true);
        okButton.setClickable(true);
    }

    private void showControls() {
        upBar.setVisibility(View.VISIBLE);
        // With parts saved, delete is shown and OK only once the total reaches 3000; with none,
        // only the gallery button is offered.
        if (ShortVideoSdk.getRecorder().getPartCount() > 0) {
            deleteButton.setVisibility(View.VISIBLE);
            if (RecordTimeManager.getInstance().getDuration() >= 3000L) {
                okButton.setVisibility(View.VISIBLE);
            }
        } else {
            galleryButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            okButton.setVisibility(View.INVISIBLE);
        }
    }

    private void initExposureSeekBar() {
        if (exposureSeekBar != null) {
            // The thumb is replaced, and the listener sends each progress change to the recorder
            // as the exposure value.
            exposureSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_vcr_brightness));
            VerticalSeekBar.OnProgressChangeListener listener = new VerticalSeekBar.OnProgressChangeListener() {


                @Override
                public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                    ShortVideoSdk.getRecorder().setExposure(progress);
                }

                @Override
                public void onStartTracking(VerticalSeekBar seekBar) {
                }

                @Override
                public void onStopTracking(VerticalSeekBar seekBar) {
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean b) {

                }
            };
            exposureSeekBar.setOnSeekBarChangeListener(listener);
            // Starts at the middle value 50, the same value updateCameraType resets to.
            exposureSeekBar.setProgress(50);
        }
    }

    private void confirmExit() {
        // Asks first only when unsaved footage exists; otherwise the screen closes at once.
        if (hasRecordedClip) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(R.string.video_activity_cancel_dialog_title);
            dialog.setOkButtonText(R.string.video_activity_cancel_dialog_ok);
            android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    // Only a button value of 1 deletes the last part and closes; any other button
                    // just closes the dialog.
                    if (which == 1) {
                        deleteLastSegment();
                        finish();
                    }

                }
            };
            dialog.setOnButtonClickListener(listener);
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button.
        confirmExit();
    }

    /**
     * 请求权限返回时
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Passes the result to PermissionHelper along with this activity so it can react.
        PermissionHelper.onRequestPermissionsResult(requestCode,
                permissions, grantResults, this);

    }

}
