/*
 * Runs one tap-focus cycle at a time. The owner first supplies the preview size and display
 * orientation, which build a matrix from preview pixels to camera focus coordinates. onTapFocus
 * then computes a focus area, asks the Listener to apply it and start focusing, and enters the
 * focusing state. The owner reports the result through onAutoFocus, which updates the FocusUI and
 * schedules a reset message on the given looper. That reset cancels focusing, drops the area, and
 * restores the camera's own focusing and face detection. The state fields are not locked, so calls
 * are expected on that looper's thread.
 */
package cn.ralvonex.light.video.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击对焦：把预览上的点换算成相机的对焦区域（相机坐标 -1000..1000），交给 Listener 去对焦，
 * 经 FocusUI 显示对焦状态；3 秒后回到相机自己的对焦区域。
 */
public class FocusManager {

    public interface Listener {
        void autoFocus();

        void cancelAutoFocus();

        boolean capture();

        void startFaceDetection();

        void stopFaceDetection();

        void setFocusParameters();
    }

    public interface FocusUI {
        void clearFocus();

        void setFocusPosition(int x, int y);

        void onFocusStarted();

        void onFocusSucceeded(boolean timeOut);

        void onFocusFailed(boolean timeOut);

        void pauseFaceDetection();

        void resumeFaceDetection();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAIL = 3;

    private static final int RESET_TOUCH_FOCUS = 0;
    private static final int RESET_TOUCH_FOCUS_DELAY = 3000;

    private final Listener mListener;
    private final FocusUI mUI;
    private final Handler mHandler;
    private final boolean mFocusAreaSupported;
    /**
     * When true, x is flipped before rotation, so taps on a mirrored preview map to the matching
     * side.
     */
    private final boolean mMirror;
    // 预览坐标到相机坐标
    private final Matrix mMatrix = new Matrix();
    private int mDisplayOrientation;
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * STATE_SUCCESS and STATE_FAIL are only recorded; onAutoFocus acts only in STATE_FOCUSING.
     */
    private int mState = STATE_IDLE;
    /**
     * Null means the camera chooses its own focus area; the Listener reads this through
     * getFocusAreas when it sets parameters.
     */
    private List<Camera.Area> mFocusArea;

    public FocusManager(Camera.Parameters parameters, Listener listener, boolean mirror, Looper looper, FocusUI ui) {
        mListener = listener;
        mUI = ui;
        mMirror = mirror;
        mFocusAreaSupported = CameraUtil.isFocusAreaSupported(parameters);
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                // The current focus is cancelled and the area cleared before setFocusParameters,
                // so the parameters are set with no area and the camera returns to its own choice.
                if (msg.what == RESET_TOUCH_FOCUS) {
                    mListener.cancelAutoFocus();
                    reset();
                    mListener.setFocusParameters();
                    mListener.startFaceDetection();
                    mUI.resumeFaceDetection();
                }
            }
        };
    }

    public void setPreviewSize(int previewWidth, int previewHeight) {
        // An unchanged size skips rebuilding the matrix.
        if (mPreviewWidth != previewWidth || mPreviewHeight != previewHeight) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            setMatrix();
        }
    }

    public void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
        setMatrix();
    }

    private void setMatrix() {
        // Until a nonzero preview size is known, no matrix is built and onTapFocus ignores taps.
        if (mPreviewWidth == 0 || mPreviewHeight == 0) {
            return;
        }
        // 相机坐标到预览坐标：镜像、旋转，再把 2000×2000 缩放平移到预览上；取它的逆。
        Matrix matrix = new Matrix();
        // Example with orientation 0, no mirror and a 1000×800 preview: camera (0,0) lands on
        // pixel (500,400) and camera (−1000,−1000) on (0,0). The inverse stored below maps taps
        // the other way.
        matrix.setScale(mMirror ? -1 : 1, 1);
        matrix.postRotate(mDisplayOrientation);
        matrix.postScale(mPreviewWidth / 2000f, mPreviewHeight / 2000f);
        matrix.postTranslate(mPreviewWidth / 2f, mPreviewHeight / 2f);
        matrix.invert(mMatrix);
    }

    public void onTapFocus(int x, int y) {
        if (mPreviewWidth == 0 || mPreviewHeight == 0) {
            return;
        }
        // A focus still running is cancelled before the new one starts.
        if (mState == STATE_FOCUSING) {
            mListener.cancelAutoFocus();
        }
        // 对焦区域边长取预览短边的 1/4
        if (mFocusAreaSupported) {
            // Without focus-area support the area is left as it was and only the UI marker moves.
            mFocusArea = tapArea(x, y, Math.min(mPreviewWidth, mPreviewHeight) / 4);
        }
        mUI.setFocusPosition(x, y);
        mListener.stopFaceDetection();
        mUI.pauseFaceDetection();
        // Called after mFocusArea is set, so the Listener reads the new area through
        // getFocusAreas.
        mListener.setFocusParameters();
        // Drops any pending reset from an earlier tap, so it cannot clear this new focus.
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
        if (mFocusAreaSupported) {
            mListener.autoFocus();
            mUI.onFocusStarted();
            mState = STATE_FOCUSING;
        } else {
            // With no focus areas there is no autofocus result to wait for, so the reset is
            // scheduled at once.
            mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
        }
    }

    private List<Camera.Area> tapArea(int x, int y, int areaSize) {
        // The square is kept inside the preview. For a 1000×800 preview, size 200 and a tap at
        // (50,700): left = clamp(−50, 0, 800) = 0 and top = clamp(600, 0, 600) = 600, giving
        // pixels (0,600)–(200,800).
        int left = clamp(x - areaSize / 2, 0, mPreviewWidth - areaSize);
        int top = clamp(y - areaSize / 2, 0, mPreviewHeight - areaSize);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        mMatrix.mapRect(rectF);
        // Through the inverse matrix the example becomes (−1000,500)–(−600,1000); rounding and
        // clamping keep every edge within −1000..1000.
        Rect rect = new Rect(clamp(Math.round(rectF.left), -1000, 1000), clamp(Math.round(rectF.top), -1000, 1000),
                clamp(Math.round(rectF.right), -1000, 1000), clamp(Math.round(rectF.bottom), -1000, 1000));
        List<Camera.Area> areas = new ArrayList<>();
        // A single area with weight 1.
        areas.add(new Camera.Area(rect, 1));
        return areas;
    }

    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    public void onAutoFocus(boolean focused, boolean shutterButtonPressed) {
        // Results that arrive after a reset, or with no tap in progress, are ignored.
        if (mState != STATE_FOCUSING) {
            return;
        }
        if (focused) {
            mState = STATE_SUCCESS;
            mUI.onFocusSucceeded(false);
        } else {
            mState = STATE_FAIL;
            mUI.onFocusFailed(false);
        }
        // The reset is scheduled only when a tap area is in effect.
        if (mFocusArea != null) {
            mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
        }
    }

    /**
     * 回到相机自己的对焦区域。
     */
    public void reset() {
        // Also cancels a scheduled reset, so calling reset directly does not cause a second, later
        // reset.
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
        mState = STATE_IDLE;
        mFocusArea = null;
        mUI.clearFocus();
    }

    public List<Camera.Area> getFocusAreas() {
        return mFocusArea;
    }
}
