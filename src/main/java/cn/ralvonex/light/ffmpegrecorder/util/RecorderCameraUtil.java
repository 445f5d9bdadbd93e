/*
 * Static helpers for setting up the recording camera. One chooses a preview size from a camera's
 * list; the other, through CameraUtil, gives the rotation for the current display.
 */
package cn.ralvonex.light.ffmpegrecorder.util;

import android.app.Activity;
import android.hardware.Camera;

import cn.ralvonex.light.video.camera.CameraUtil;

import java.util.List;

/**
 * 录像用的相机工具：挑预览尺寸、算预览方向。
 */
public class RecorderCameraUtil {

    private static final double ASPECT_TOLERANCE = 0.1;

    /**
     * 相机的尺寸都是横向的，w、h 可按竖屏给出：取与 w×h 比例相同（差 0.1 以内）且短边最接近的尺寸，
     * 没有同比例的就只按短边最接近取。
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // Putting the long side first makes 480×640 and 640×480 the same target.
        int targetWidth = Math.max(w, h);
        int targetHeight = Math.min(w, h);
        double targetRatio = (double) targetWidth / targetHeight;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // With a 640×480 target (1.33), 1280×720 (1.78) is skipped and 1024×768 (1.33) is
            // kept.
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            // The short side is compared, and the strict less-than keeps the first of equally
            // close sizes.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // The fallback ignores the ratio, so null comes back only for a null or empty list.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 使预览在当前屏幕方向下显示正向的角度。
     */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        return CameraUtil.getDisplayOrientation(CameraUtil.getDisplayRotation(activity), cameraId);
    }
}
