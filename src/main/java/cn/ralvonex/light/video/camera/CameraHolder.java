/*
 * Lazily creates one shared holder that opens at most one camera at a time and caches the device's
 * camera info. All methods lock on the holder, so open, release and the info cache can be used
 * from different threads. Opening always releases the previously held camera first.
 */
package cn.ralvonex.light.video.camera;

import android.hardware.Camera;

import cn.ralvonex.light.video.camera.proxy.CameraProxy;

/**
 * 相机持有者：全进程同一时刻只打开一个相机，记住它以便统一释放。
 */
public class CameraHolder {

    private static CameraHolder sHolder;

    private Camera.CameraInfo[] mInfo;
    private CameraProxy mCameraProxy;

    public static synchronized CameraHolder getInstance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    /**
     * 各相机的信息，按 cameraId 排列。
     */
    public synchronized Camera.CameraInfo[] getCameraInfo() {
        // Counted and filled once; later calls return the same array, indexed by camera id.
        if (mInfo == null) {
            int count = Camera.getNumberOfCameras();
            mInfo = new Camera.CameraInfo[count];
            for (int i = 0; i < count; i++) {
                mInfo[i] = new Camera.CameraInfo();
                Camera.getCameraInfo(i, mInfo[i]);
            }
        }
        return mInfo;
    }

    /**
     * 打开 cameraId 号相机；已打开的另一个相机先释放。打开失败时抛出 RuntimeException。
     */
    public synchronized CameraProxy open(int cameraId) {
        // Releasing first means the holder never keeps two cameras open, even when the same id is
        // opened again.
        release();
        Camera camera = Camera.open(cameraId);
        if (camera == null) {
            throw new RuntimeException("Fail to connect to camera " + cameraId);
        }
        mCameraProxy = new CameraProxy(camera);
        return mCameraProxy;
    }

    public synchronized void release() {
        if (mCameraProxy == null) {
            return;
        }
        // Releases the device and drops the proxy, so a second release call returns early.
        mCameraProxy.getCamera().release();
        mCameraProxy = null;
    }
}
