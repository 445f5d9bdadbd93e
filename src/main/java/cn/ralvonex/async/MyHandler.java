/*
 * Binds to the Looper of the thread that constructs it and forwards the messages it handles to the
 * Callback given at construction, adding send shortcuts built from a what code plus an int or an
 * object.
 */
package cn.ralvonex.async;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

public class MyHandler extends Handler {

    private final Callback mCallback;

    public MyHandler(@NonNull Callback callback) {
        super();
        this.mCallback = callback;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        // Handler's own handleMessage does nothing, so the callback does all the handling.
        super.handleMessage(msg);
        // Every dispatched message reaches this method, and the callback sees each message once.
        mCallback.handleMessage(msg);
    }

    public void sendMessage(int msgCode) {
        sendEmptyMessage(msgCode);
    }

    public void sendMessageDelayed(int msgCode, int delayMS) {
        sendEmptyMessageDelayed(msgCode, delayMS);
    }

    /**
     * The int goes into arg1, and obj is left null.
     */
    public void sendMessage(int msgCode, int msgObject) {
        sendMessage(this.obtainMessage(msgCode, msgObject, 0, null));
    }

    public void sendMessageDelayed(int msgCode, int msgObject, int delayMS) {
        sendMessageDelayed(this.obtainMessage(msgCode, msgObject, 0, null), delayMS);
    }

    public void sendMessage(int msgCode, Object msgObject) {
        sendMessage(this.obtainMessage(msgCode, 0, 0, msgObject));
    }
}
