/*
 * Static helpers that check Camera.Parameters for optional features and work out how the preview
 * must be rotated. getDisplayOrientation combines the screen rotation from getDisplayRotation with
 * the sensor orientation cached by CameraHolder. openCamera goes through the same holder, so the
 * one-camera rule holds.
 */
package cn.ralvonex.light.video.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import cn.ralvonex.light.video.camera.proxy.CameraProxy;

import java.util.List;

/**
 * 相机参数与方向的工具方法。
 */
public class CameraUtil {

    private static final String SCENE_MODE_HDR = "hdr";

    public static boolean isSupported(String value, List<String> supported) {
        // A null list counts as unsupported.
        return supported != null && supported.indexOf(value) >= 0;
    }

    public static boolean isFocusAreaSupported(Camera.Parameters params) {
        // Tap-to-focus needs both at least one focus area and the auto focus mode.
        return params.getMaxNumFocusAreas() > 0
                && isSupported(Camera.Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes());
    }

    public static boolean isMeteringAreaSupported(Camera.Parameters params) {
        return params.getMaxNumMeteringAreas() > 0;
    }

    public static boolean isVideoStabilizationSupported(Camera.Parameters params) {
        return params.isVideoStabilizationSupported();
    }

    public static boolean isHdrSupported(Camera.Parameters params) {
        return isSupported(SCENE_MODE_HDR, params.getSupportedSceneModes());
    }

    /**
     * 经 CameraHolder 打开相机，失败时抛出 RuntimeException。
     */
    public static CameraProxy openCamera(Activity activity, int cameraId) {
        return CameraHolder.getInstance().open(cameraId);
    }

    /**
     * 屏幕当前的旋转角度：0、90、180 或 270。
     */
    public static int getDisplayRotation(Activity activity) {
        // Any value other than the three listed rotations, including ROTATION_0, gives 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * 预览需要顺时针旋转的角度，前置相机另补偿镜像。
     */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        // cameraId must be a valid index into the cached info array, or the lookup throws.
        Camera.CameraInfo info = CameraHolder.getInstance().getCameraInfo()[cameraId];
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: add the angles, then take 360 minus the sum to undo the mirroring.
            // Orientation 270 with screen 0 gives 270, then 90; the final % 360 turns 360 into 0.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Back camera: subtract the screen rotation from the sensor orientation, adding 360 to
            // keep the result non-negative. Orientation 90 with screen 270 gives (90 − 270 + 360)
            // % 360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }
}
