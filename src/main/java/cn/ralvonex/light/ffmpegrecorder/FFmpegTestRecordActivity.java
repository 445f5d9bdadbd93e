/*
 * Shows a live camera preview on a cropped TextureView and records video while the user holds the
 * start button, passing each NV21 preview frame to an FFmpegVideoRecorder. onCreate opens the
 * camera on a worker thread and waits for it, then starts the preview once a SurfaceTexture
 * exists. onPause releases the camera and onResume reopens it and requests permissions. A tap on
 * the preview focuses, a vertical drag changes exposure and a pinch zooms, all through shared
 * camera fields that the UI thread and worker threads both use. The OK button stops the recorder
 * in an AsyncTask and hands the output file to VideoPublishActivity.
 */
package cn.ralvonex.light.ffmpegrecorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.ffmpegrecorder.util.RecorderCameraUtil;
import cn.ralvonex.light.util.StatisticsUtil;
import cn.ralvonex.light.video.VideoPublishActivity;
import cn.ralvonex.light.video.camera.CameraHolder;
import cn.ralvonex.light.video.camera.CameraUtil;
import cn.ralvonex.light.video.camera.FocusManager;
import cn.ralvonex.light.video.camera.proxy.CameraProxy;
import cn.ralvonex.light.video.entity.UploadEntity;
import cn.ralvonex.light.video.util.UriPathUtil;
import cn.ralvonex.log.AppLog;
import cn.ralvonex.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sz.itguy.video.views.RecordProgressBar;

/**
 * 视频录像
 */
public class FFmpegTestRecordActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener,
        View.OnClickListener, View.OnTouchListener, FocusManager.Listener, FocusManager.FocusUI {

    private final static String TAG = FFmpegTestRecordActivity.class.getSimpleName();
    /**
     * Distance between the two fingers when the second finger touched down; it is the baseline for
     * the pinch scale while pinching.
     */
    private float initialPinchDistance;
    //视频预览view
    private FixedRatioCroppedTextureView previewView;

    //倒计时进度条
    private RecordProgressBar progressBar;

    /**
     * Holds a Camera.CameraInfo facing constant, starting at the back camera; it also indexes
     * CameraHolder's camera info array in initCameraHelper.
     */
    int cameraId;

    /**
     * Set by onRequestPermissionsResult and run once by the next onResume, which then skips its
     * own permission check for that pass.
     */
    private Runnable pendingPermissionAction;

    /**
     * Proxy returned by CameraUtil.openCamera; it supplies the preview callback buffers, and
     * closeCamera sets it to null.
     */
    public CameraProxy cameraManager;

    private PointF touchPoint = new PointF();
    /**
     * Volatile; set by dragging up on the start button or by a too-short recording, and read when
     * the finger lifts to choose between abort and pause.
     */
    private volatile boolean cancelPending = false;
    private ImageButton flashButton;
    private TextView tipsView;
    private ImageView moveCancelIcon;
    private ImageView focusIndicator;
    private Animation focusAnimation;
    private AlphaAnimation blinkAnimation;
    private Button uploadButton;
    private Button okButton;
    private Button deleteButton;

    FFmpegVideoRecorder recorder;

    private File outputFile;
    /**
     * Starts at 480 and is replaced by the camera's chosen preview width in startPreview.
     */
    private int previewWidth = 480;

    /**
     * Target height of 640 passed to getOptimalPreviewSize and setCroppedSize; previewHeight also
     * starts from it.
     */
    private final int FH = 640;

    /**
     * Target width of 480, paired with FH in the same calls.
     */
    private final int FW = 480;

    private Camera.Parameters cameraParameters;
    private Camera camera;
    private FocusManager cameraHelper;
    /**
     * Last zoom value applied, already clamped to [0, maxZoom]; each pinch step is added to it.
     */
    private int zoomLevel = 0;
    private boolean exposureAdjustable;
    /**
     * Base value for an exposure drag. It only changes on ACTION_UP, so every step within one drag
     * is measured from the value at touch-down.
     */
    private int exposureCompensation = 0;
    /**
     * Bounds read from the camera; when both are zero, updateCameraParameters marks exposure as
     * not adjustable.
     */
    private int maxExposure;
    private int minExposure;
    /**
     * Set by setExposureCompensation and cleared on ACTION_UP, where it triggers reading the
     * applied value back from the camera.
     */
    private boolean exposureChanging = false;
    private boolean focusAreaSupported;
    private boolean meteringAreaSupported;
    private boolean videoStabilizationSupported;
    private boolean hdrSupported;
    private boolean continuousFocusSupported;
    private final AutoFocusListener autoFocusListener = new AutoFocusListener();
    private static final int MSG_FOCUS = 1;
    private int minFrameRate;
    private int previewHeight = FH;

    /**
     * Keeps FocusManager's preview size in step with the preview view's laid-out size.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int viewWidth = right - left;
            int viewHeight = bottom - top;
            if (cameraHelper != null) {
                cameraHelper.setPreviewSize(viewWidth, viewHeight);
            }
        }
    };

    private static final int MSG_HIDE_TIPS = 2;
    /**
     * 0 means no gesture, 1 means a single-finger tap or drag, and 2 means a pinch.
     */
    private int touchMode = 0;
    /**
     * Created while the activity is constructed, so it runs on the main looper. It handles the
     * delayed tap focus and the hiding of the tips text.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FOCUS:
                    // Focuses at the touch-down point saved in touchPoint. The message is removed
                    // if a drag or a second finger starts within the 200 ms delay.
                    focusAt((int) touchPoint.x, (int) touchPoint.y);
                    break;
                case MSG_HIDE_TIPS:
                    if (tipsView != null) {
                        tipsView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    private View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking with ACTION_MASK strips the pointer index, so ACTION_POINTER_DOWN and
            // ACTION_POINTER_UP match for any finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchMode = 1;
                    touchPoint.set(event.getX(), event.getY());
                    uiHandler.sendEmptyMessageDelayed(MSG_FOCUS, 200);//延迟200ms聚焦，滑动或缩放时取消
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: {
                    touchMode = 2;
                    uiHandler.removeMessages(MSG_FOCUS);
                    StatisticsUtil.stateVisionEvent(FFmpegTestRecordActivity.this, R.string.stat_recorder_zoom);
                    // The baseline is taken once per pinch; every move event is compared against
                    // this same starting distance.
                    initialPinchDistance = calculateFingerDistance(event);
                }
                break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == 1) {
                        //every 20px of vertical movement changes exposure by one step
                        float dy = touchPoint.y - event.getY();
                        // The cast truncates, so movement of up to 20.99 px changes nothing; past
                        // that, the pending tap focus is cancelled.
                        if ((int) Math.abs(dy) > 20) {
                            uiHandler.removeMessages(MSG_FOCUS);
                            // dy is positive when the finger moves up. Example: base 0 and a drag
                            // up of 65 px gives 0 + 3 = 3, which setExposureCompensation then
                            // clamps to the camera's range.
                            setExposureCompensation(exposureCompensation + (int) (dy / 20));
                        }
                    } else if (touchMode == 2) {
                        pinchDistance = calculateFingerDistance(event);
                        // Finger distances of 10 px or less are ignored.
                        if (pinchDistance > 10) {
                            // Example: a baseline of 100 and a current distance of 250 give a
                            // scale of 2.5, so zoom rises by 2. At 40 px the ratio 100/40 = 2.5
                            // lowers zoom by 2. setZoom stores the result in zoomLevel, so every
                            // move event steps again by at least one.
                            float newScale = pinchDistance / initialPinchDistance;
                            if (newScale > 1) {
                                setZoom(zoomLevel + (int) newScale);
                            } else {
                                setZoom(zoomLevel - (int) (initialPinchDistance / pinchDistance));
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP: {
                    // After an exposure drag, the clamped value is read back so the next drag
                    // starts from what the camera applied.
                    if (exposureChanging) {
                        if (touchMode == 1) {
                            exposureChanging = false;
                            exposureCompensation = camera.getParameters().getExposureCompensation();
                        }
                    }
                    // There is no break here, so control falls into the ACTION_POINTER_UP case,
                    // which resets touchMode as well.
                    touchMode = 0;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // Lifting either finger of a pinch ends pinch mode; the remaining finger does
                    // not resume the single-finger drag.
                    touchMode = 0;
                }
                break;
            }
            // Returning true consumes every event, which keeps the preview receiving the rest of
            // the gesture.
            return true;
        }
    };

    private float pinchDistance;

    /**
     * Does nothing when the camera supports neither focus nor metering areas; otherwise it hands
     * the view point to FocusManager and shows the indicator there.
     */
    public void focusAt(int viewX, int viewY) {
        if (!focusAreaSupported && !meteringAreaSupported) {
            return;
        }
        StatisticsUtil.stateVisionEvent(FFmpegTestRecordActivity.this, R.string.stat_recorder_focus);
        cameraHelper.onTapFocus(viewX, viewY);
        showFocusIndicator((float) viewX, (float) viewY);
    }

    /**
     * Restarts the focus animation with the indicator centred on the given preview point. The
     * preview's top offset converts the point into the parent frame's coordinates, and layout()
     * places the view directly instead of through its layout params.
     */
    private void showFocusIndicator(float viewX, float viewY) {
        focusAnimation.cancel();
        focusIndicator.clearAnimation();
        int displayOffset = previewView.getTop();
        int newX = (int) (viewX - focusIndicator.getWidth() / 2f);
        int newY = (int) (viewY - focusIndicator.getHeight() / 2f) + displayOffset;
        focusIndicator.layout(newX, newY, newX + focusIndicator.getWidth(), newY + focusIndicator.getHeight());
        focusIndicator.setVisibility(View.VISIBLE);
        focusIndicator.startAnimation(focusAnimation);
    }

    /**
     * Uses pointers 0 and 1, so the event must contain at least two pointers; it is only called in
     * pinch handling.
     */
    private float calculateFingerDistance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Caches the capability flags and exposure bounds of the camera just opened; both open paths
     * call it after each successful open.
     */
    private void updateCameraParameters() {
        cameraParameters = camera.getParameters();
        focusAreaSupported = CameraUtil.isFocusAreaSupported(cameraParameters);
        meteringAreaSupported = CameraUtil.isMeteringAreaSupported(cameraParameters);
        videoStabilizationSupported = CameraUtil.isVideoStabilizationSupported(cameraParameters);
        hdrSupported = CameraUtil.isHdrSupported(cameraParameters);
        List<String> focusModesList = cameraParameters.getSupportedFocusModes();
        continuousFocusSupported = focusModesList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        maxExposure = camera.getParameters().getMaxExposureCompensation();
        minExposure = camera.getParameters().getMinExposureCompensation();
        if (maxExposure == 0 && minExposure == 0) {
            exposureAdjustable = false;
        } else {
            exposureAdjustable = true;
        }
    }

    /**
     * Needs cameraParameters already filled in. Both callers invoke it only while cameraHelper is
     * null, so the FocusManager is built once, from the parameters and facing of the first camera
     * opened.
     */
    private void initCameraHelper() {
        if (cameraHelper != null) {
            cameraHelper.reset();
        } else {
            Camera.CameraInfo[] cameraInfos = CameraHolder.getInstance().getCameraInfo();
            boolean isFrontFacing = cameraInfos[cameraId].facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            cameraHelper = new FocusManager(cameraParameters, this, isFrontFacing, getMainLooper(), this);
        }
    }

    /**
     * Returns without change if there is no camera or the camera reports no zoom. Otherwise it
     * clamps the value: with maxZoom 30, a request of 33 becomes 30 and -2 becomes 0. zoomLevel is
     * stored before setParameters, and any failure there is only logged.
     */
    public void setZoom(int zoomValue) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }

        int maxZoom = parameters.getMaxZoom();
        if (maxZoom == 0) {
            return;
        }
        AppLog.debug("setZoom", "zoomValue == " + zoomValue);
        if (zoomValue > maxZoom) {
            zoomValue = maxZoom;
        }

        if (zoomValue < 0) {
            zoomValue = 0;
        }

        parameters.setZoom(zoomValue);
        zoomLevel = zoomValue;

        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when exposure is not adjustable. Otherwise it marks a change in progress and
     * clamps the value to [minExposure, maxExposure]; the exposureCompensation field is refreshed
     * later, on ACTION_UP.
     */
    private void setExposureCompensation(int posure) {
        AppLog.debug("setExposureCompensation", "posure == " + posure);

        if (!exposureAdjustable) {
            return;
        }
        exposureChanging = true;
        if (posure < minExposure) {
            posure = minExposure;
        } else if (posure > maxExposure) {
            posure = maxExposure;
        }
        AppLog.debug("setExposureCompensation", "true posure == " + posure);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setExposureCompensation(posure);
        camera.setParameters(parameters);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ffmpeg_record);
        cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        CameraOpenThread cameraOpenThread = new CameraOpenThread();
        cameraOpenThread.start();
        initViews();
        try {
            // The join blocks the main thread until the open attempt finishes; an interrupt is
            // ignored.
            cameraOpenThread.join();
        } catch (InterruptedException e) {
            // ignored
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                SurfaceTexture surfaceTexture = previewView.getSurfaceTexture();
                if (surfaceTexture != null) {
                    startPreview(surfaceTexture);
                }
            }
        }).start();
        recorder = new FFmpegVideoRecorder();
        // The output path is taken once here; FinishRecordingTask checks and publishes this same
        // file.
        outputFile = recorder.getOutputFile();
    }


    private void initViews() {
        previewView = findViewById(R.id.camerapreview);
        progressBar = findViewById(R.id.pbrecorder);
        tipsView = findViewById(R.id.tvtips);
        flashButton = findViewById(R.id.btnflash);
        moveCancelIcon = findViewById(R.id.ivmovecancle);
        uploadButton = findViewById(R.id.btnupload);
        okButton = findViewById(R.id.btnok);
        deleteButton = findViewById(R.id.btndelete);
        okButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // A long press opens a chooser for any video; the choice arrives in onActivityResult under
        // request code 0x1234.
        uploadButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                intent = Intent.createChooser(intent, null);
                startActivityForResult(intent, 0x1234);
                return false;
            }
        });
        // Fades the cancel icon between transparent and opaque over 1000 ms, reversing endlessly.
        blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(1000);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        moveCancelIcon.setAnimation(blinkAnimation);
        // The focus indicator is created in code and added centred to the preview frame;
        // showFocusIndicator then moves it and focusAnimation hides it when done.
        focusIndicator = new ImageView(this);
        focusIndicator.setVisibility(View.INVISIBLE);
        focusIndicator.setImageResource(R.drawable.ic_vcr_focus);
        FrameLayout flpreview = findViewById(R.id.flcamerapreview);
        flpreview.addView(focusIndicator, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        focusAnimation = AnimationUtils.loadAnimation(this, R.anim.focus_animation);
        focusAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                focusIndicator.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The progress bar spans 15000 ms.
        progressBar.setTotalTime(15000.0f); // 设置进度条最大时间
        // The view starts with a square 480 x 480 preview size, which startPreview replaces with
        // the camera's chosen size.
        previewView.setPreviewSize(this.previewWidth, this.previewWidth);
        previewView.setCroppedSize(FW, FH);
        previewView.setSurfaceTextureListener(this);
        previewView.addOnLayoutChangeListener(layoutChangeListener);
        previewView.setOnTouchListener(zoomTouchListener);
        // The start button uses a touch listener because recording lasts only while the finger is
        // held down.
        findViewById(R.id.btnstart).setOnTouchListener(this);
        findViewById(R.id.btnclose).setOnClickListener(this);
        flashButton.setOnClickListener(this);
        ImageButton btnSwitch = findViewById(R.id.btnswitch);
        btnSwitch.setOnClickListener(this);
        // The switch button is shown only when the device reports a front camera.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            btnSwitch.setVisibility(View.VISIBLE);
        } else {
            btnSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on CameraOpenThread. It calls getParameters so that a camera which opened but cannot be
     * used throws here and is released. If the front camera fails, it shows a toast, switches to
     * the back camera and retries. If the back camera fails, it shows a toast, finishes the
     * activity and returns null.
     */
    private Camera openCameraWithManager() {
        try {
            cameraManager = CameraUtil.openCamera(this, cameraId);
            camera = cameraManager.getCamera();
            camera.getParameters();

        } catch (Exception e) {
            if (camera != null) {
                camera.release();
            }
            camera = null;

            e.printStackTrace();
        }
        if (camera == null) {
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                ToastUtils.showToast(getApplicationContext(), "打开相机失败！");
                finish();
                return camera;
            } else {
                ToastUtils.showToast(getApplicationContext(), "打开前置摄像头失败！");
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                return openCameraWithManager();
            }
        }
        updateCameraParameters();
        if (cameraHelper == null) {
            initCameraHelper();
        }
        return camera;
    }

    protected class CameraOpenThread extends Thread {

        @Override
        public void run() {
            openCameraWithManager();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera == null && openCamera() != null) {
            SurfaceTexture surfaceTexture = previewView.getSurfaceTexture();
            if (surfaceTexture != null) {
                startPreview(surfaceTexture);
            }
        }

        if (pendingPermissionAction != null) {
            pendingPermissionAction.run();
            pendingPermissionAction = null;
        } else {
            checkAudioRecord();

            String[] permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            List<String> deniedPermission = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermission.add(permission);
                }
            }
            if (!deniedPermission.isEmpty()) {
                String[] permissionArray = new String[deniedPermission.size()];
                deniedPermission.toArray(permissionArray);
                ActivityCompat.requestPermissions(this, permissionArray, 1);
            }
        }
    }

    /**
     * Opens an 8000 Hz mono 16-bit AudioRecord on the microphone, starts and stops it only if it
     * initialized, and releases it in every case.
     */
    private void checkAudioRecord() {
        int sampleRateInHz = 8000;
        int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat, bufferSize);
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            audioRecord.startRecording();
            audioRecord.stop();
        }
        audioRecord.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (recorder != null) {
            recorder.pauseRecording();
        }
        stopPreview();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recorder != null) {
            recorder.release(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            boolean allGranted = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                // This runnable does nothing; storing it only makes the next onResume skip the
                // permission check once.
                pendingPermissionAction = new Runnable() {
                    @Override
                    public void run() {
                        // do nothing
                    }
                };
            } else {
                pendingPermissionAction = new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getApplicationContext(), "权限被禁止");
                        finish();
                    }
                };
            }
        }
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startPreview(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (cameraHelper != null) {
            cameraHelper.setPreviewSize(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onClick(View v) {
        if (isRecording()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnflash:
                StatisticsUtil.stateVisionEvent(FFmpegTestRecordActivity.this, R.string.stat_recorder_flash);
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    return;
                }
                if (camera != null) {
                    Camera.Parameters params = camera.getParameters();
                    // Toggles between torch and off; the torch also sets exposure compensation to
                    // -1, and turning it off sets it back to 0.
                    if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        params.setExposureCompensation(0);
                        flashButton.setImageResource(R.drawable.ic_no_flash);
                    } else {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        params.setExposureCompensation(-1);
                        flashButton.setImageResource(R.drawable.ic_flash);
                    }

                    try {
                        camera.setParameters(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btnswitch: {
                StatisticsUtil.stateVisionEvent(FFmpegTestRecordActivity.this, R.string.stat_recorder_switch);
                // The texture and recording state are captured on the UI thread before the
                // background task runs.
                final SurfaceTexture surfaceTexture = previewView.getSurfaceTexture();
                final boolean wasRecording = isRecording();
                new ProgressTask<Void, Void, Void>(R.string.camera_switching) {
                    @Override
                    protected Void doInBackground(Void... params) {
                        if (recorder != null) {
                            recorder.pauseRecording();
                        }
                        stopPreview();
                        releaseCamera();
                        // The back and front facing constants are 0 and 1, so this alternates
                        // between them.
                        cameraId = (cameraId + 1) % 2;
                        if (openCamera() != null) {
                            startPreview(surfaceTexture);
                            if (recorder != null && wasRecording) {
                                recorder.startRecording();
                            }
                        }
                        return null;
                    }
                }.execute();
                break;
            }
            case R.id.btnclose:
                finish();
                break;
            case R.id.btndelete:
                abortRecording();
                break;
            case R.id.btnok: {
                // A recording that is too short shows a tip, hidden after 1500 ms, and is
                // discarded. Otherwise the duration is logged and FinishRecordingTask stops the
                // recorder and publishes the file.
                boolean recordSuccess = recorder.isRecordLongEnough();
                if (!recordSuccess) {
                    cancelPending = true;
                    tipsView.setText("录制时间太短");
                    tipsView.setVisibility(View.VISIBLE);
                    uiHandler.sendEmptyMessageDelayed(MSG_HIDE_TIPS, 1500);
                    abortRecording();
                    return;
                }
                StatisticsUtil.stateVisionEventWithValue(this, R.string.stat_recorder_touch, recorder.getRecordedDuration());
                new FinishRecordingTask().execute();
            }
            break;
        }
    }

    /**
     * Y position of the finger on the start button at ACTION_DOWN, used to detect a drag upward to
     * cancel.
     */
    private int touchStartY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                cancelPending = false;
                touchStartY = (int) event.getY();
                if (recorder != null) {
                    recorder.startRecording();
                    progressBar.setCurrentState(RecordProgressBar.State.START);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only single-finger movement updates the cancel mark; moving back within 100 px
                // clears it again.
                if (isRecording() && event.getPointerCount() <= 1) {
                    float moveY = event.getY();
                    float diffY = moveY - touchStartY;
                    if (diffY < -100) {
                        cancelPending = true;
                    } else {
                        cancelPending = false;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            // Lifting any finger ends the segment; a pending cancel discards the whole recording
            // rather than just this segment.
            case MotionEvent.ACTION_UP: {
                if (isRecording()) {
                    if (recorder != null) {
                        recorder.pauseRecording();
                    }
                    if (cancelPending) {
                        StatisticsUtil.stateVisionEvent(FFmpegTestRecordActivity.this, R.string.stat_recorder_cancle);
                        abortRecording();
                    } else {
                        progressBar.setCurrentState(RecordProgressBar.State.PAUSE);
                        progressBar.a((int) recorder.getRecordedDuration());
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards the recording, just like a drag-up cancel.
                if (isRecording()) {
                    abortRecording();
                }
                break;

        }
        return false;
    }

    private boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 0x1234) {
            String path = UriPathUtil.getPath(this, data.getData());
            Intent intent = new Intent(this, VideoPublishActivity.class);
            UploadEntity entity = new UploadEntity();
            entity.setFile_path(path);
            intent.putExtra("entity", (Parcelable) entity);
            intent.putExtra("autoUpload", true);
            startActivity(intent);
        }
    }

    /**
     * Passes the display orientation to FocusManager only; startPreview sets the camera's own
     * display orientation separately.
     */
    private void updateDisplayOrientation() {
        int mDisplayRotation = CameraUtil.getDisplayRotation(this);
        int mDisplayOrientation = CameraUtil.getDisplayOrientation(mDisplayRotation, cameraId);
        if (cameraHelper != null) {
            cameraHelper.setDisplayOrientation(mDisplayOrientation);
        }
    }

    /**
     * Can run on a worker thread or on the UI thread, and returns if no camera is open. It picks
     * the frame rate and preview size, sets NV21 and auto focus if supported, attaches one
     * callback buffer and the texture, then starts the preview.
     */
    private void startPreview(SurfaceTexture surfaceTexture) {
        if (camera == null) {
            return;
        }
        updateDisplayOrientation();
        Camera.Parameters p = camera.getParameters();
        // Takes the first rate in the camera's list that is at least minFrameRate; the list order
        // decides which one that is.
        List<Integer> supportedPreviewframeRates = p.getSupportedPreviewFrameRates();
        for (Integer integer : supportedPreviewframeRates) {
            if (integer >= minFrameRate) {
                p.setPreviewFrameRate(integer);
                break;
            }
        }
        // If the chosen size differs from the current one, the view gets width and height swapped
        // while the recorder gets them in camera order. For example, 640 x 480 from the camera
        // becomes 480 x 640 for the view.
        Camera.Size previewSize = RecorderCameraUtil.getOptimalPreviewSize(p.getSupportedPreviewSizes(), FW, FH);
        if (previewWidth != previewSize.width || this.previewHeight != previewSize.height) {
            this.previewWidth = previewSize.width;
            this.previewHeight = previewSize.height;
            previewView.setPreviewSize(previewHeight, previewWidth);
            recorder.setVideoSize(previewWidth, previewHeight);
            // ui线程修改后刷新布局
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    previewView.requestLayout();
                }
            });
        }

        p.setPreviewSize(previewWidth, previewHeight);
        p.setPreviewFormat(ImageFormat.NV21);
        if (CameraUtil.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, p.getSupportedFocusModes())) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(p);
        camera.setDisplayOrientation(RecorderCameraUtil.getCameraDisplayOrientation(this, cameraId));
        // Buffer size is width x height x bits per pixel / 8; for NV21 at 640 x 480 that is 640 x
        // 480 x 12 / 8 = 460800 bytes. Only one buffer exists, so only one frame is in flight
        // until the callback hands it back.
        cameraManager.addCallbackBuffer(new byte[previewWidth * previewHeight * ImageFormat.getBitsPerPixel(p.getPreviewFormat()) / 8]);
        cameraManager.setPreviewCallbackWithBuffer(previewCallback);
        try {
            // A texture failure is only logged, and startPreview is still called.
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        camera.startPreview();

    }

    /**
     * Clearing the buffered callback stops frames from reaching the recorder once the preview
     * stops.
     */
    final void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
        }
    }

    /**
     * Same open-and-fallback logic as openCameraWithManager, and additionally shows the flash
     * button, on the UI thread, only for the back camera. onResume and the camera switch task use
     * this path.
     */
    final Camera openCamera() {
        try {
            cameraManager = CameraUtil.openCamera(this, cameraId);
            camera = cameraManager.getCamera();
            camera.getParameters();
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
            }
            camera = null;

            e.printStackTrace();
        }
        if (camera == null) {
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                ToastUtils.showToast(getApplicationContext(), "打开相机失败！");
                finish();
                return camera;
            } else {
                ToastUtils.showToast(getApplicationContext(), "打开前置摄像头失败！");
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                return openCamera();
            }
        }
        updateCameraParameters();
        if (cameraHelper == null) {
            initCameraHelper();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flashButton.setVisibility(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? View.VISIBLE : View.GONE);
            }
        });
        return camera;
    }


    /**
     * closeCamera releases through CameraHolder and clears cameraManager first. After that, the
     * raw camera is released directly if the field is still set.
     */
    final void releaseCamera() {
        closeCamera();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        AppLog.info(TAG, "releaseCamera");
    }

    /**
     * Releases the camera through the camera holder if it's open.
     */
    private void closeCamera() {
        AppLog.debug(TAG, "closeCamera");
        if (cameraManager == null) {
            AppLog.warn(TAG, "already stopped.");
            return;
        }
        CameraHolder.getInstance().release();
        cameraManager = null;
    }

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        // Time of the previous frame in ms; 0 until the first frame, so no interval is logged for
        // that one.
        long pre = 0;

        @SuppressWarnings("deprecation")
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The buffer goes back to the camera before addFrame reads it, so the camera can fill
            // it again with the next frame.
            cameraManager.addCallbackBuffer(data);
            //帧间隔
            long now = System.currentTimeMillis();
            if (pre > 0) {
                AppLog.warn(TAG, "Preview frame interval: " + (now - pre) + "ms");
            }
            pre = now;

            recorder.addFrame(data);
        }
    };

    /**
     * Pauses recording, resets the progress bar and discards what was recorded; each step is
     * skipped if its object is null.
     */
    private void abortRecording() {
        if (recorder != null) {
            recorder.pauseRecording();
        }
        if (progressBar != null) {
            progressBar.a();
        }
        if (recorder != null) {
            recorder.discardRecording();
        }
    }

    /**
     * Created on the UI thread from onClick, so the constructor stops the preview before the
     * dialog appears. The recorder is stopped off the UI thread. On a valid file, the path goes to
     * VideoPublishActivity and this activity finishes; otherwise a toast is shown and the preview
     * stays stopped.
     */
    class FinishRecordingTask extends ProgressTask<Void, Void, Void> {
        public FinishRecordingTask() {
            super(R.string.video_processing);
            stopPreview();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            if (recorder != null) {
                recorder.stopRecording();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isRecordedFileValid()) {
                ToastUtils.showToast(getApplicationContext(), R.string.video_record_failed);
            } else {
                Intent intent = new Intent(FFmpegTestRecordActivity.this, VideoPublishActivity.class);
                UploadEntity entity = new UploadEntity();
                entity.setFile_path(outputFile.getPath());
                intent.putExtra("entity", (Parcelable) entity);
                intent.putExtra("autoUpload", true);
                startActivity(intent);
                finish();
            }
        }

        private boolean isRecordedFileValid() {
            File file = new File(outputFile.getPath());
            // A file is valid only if it exists, is readable and is larger than 1024 bytes, so a
            // file of exactly 1024 bytes counts as a failed recording.
            return file.exists() && file.canRead() && file.length() > 1024;
        }
    }

    /**
     * Shows a modal progress dialog with the given string resource while the task runs, and
     * dismisses it in onPostExecute. Subclasses that override onPostExecute must call super to
     * close the dialog.
     */
    abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

        private ProgressDialog progressDialog;
        private int promptResId;

        public ProgressTask(int promptRes) {
            promptResId = promptRes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(
                FFmpegTestRecordActivity.this, null, getString(this.promptResId), false);
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
        }
    }

    @Override
    public void clearFocus() {

    }

    @Override
    public void setFocusPosition(int x, int y) {
        showFocusIndicator((float) x, (float) y);
    }

    @Override
    public void onFocusStarted() {

    }

    @Override
    public void onFocusSucceeded(boolean timeOut) {

    }

    @Override
    public void onFocusFailed(boolean timeOut) {

    }

    @Override
    public void cancelAutoFocus() {
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    @Override
    public void setFocusParameters() {
        if (!focusAreaSupported || camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        params.setFocusAreas(cameraHelper.getFocusAreas());
        camera.setParameters(params);
    }

    @Override
    public void startFaceDetection() {

    }

    @Override
    public void stopFaceDetection() {

    }

    @Override
    public void autoFocus() {
        if (camera != null) {
            camera.autoFocus(autoFocusListener);
        }
    }

    @Override
    public boolean capture() {
        return false;
    }

    @Override
    public void pauseFaceDetection() {
    }

    @Override
    public void resumeFaceDetection() {

    }

    /**
     * Forwards each auto-focus result to FocusManager, always with false as the second argument.
     */
    private final class AutoFocusListener implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            cameraHelper.onAutoFocus(success, false);
        }
    }
}
