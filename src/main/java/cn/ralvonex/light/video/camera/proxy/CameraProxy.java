/*
 * Wraps one open Camera handed out by CameraHolder.open; the buffer methods pass straight through
 * to it.
 */
package cn.ralvonex.light.video.camera.proxy;

import android.hardware.Camera;

/**
 * 已打开的相机：CameraHolder 打开后交给调用者，经它取相机、加预览缓冲区。
 */
public class CameraProxy {

    private final Camera camera;

    public CameraProxy(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Queues a buffer for preview frames delivered through setPreviewCallbackWithBuffer; each
     * frame fills one queued buffer.
     */
    public void addCallbackBuffer(byte[] callbackBuffer) {
        camera.addCallbackBuffer(callbackBuffer);
    }

    public void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        camera.setPreviewCallbackWithBuffer(cb);
    }
}
