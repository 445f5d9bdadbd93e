/*
 * Forwards every message to a Callback kept in a field, and adds short senders for a what code
 * alone, with an int in arg1, or with an Object in obj.
 */
package cn.ralvonex.light.async;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

public class MyHandler extends Handler {
    private final Callback mCallback;

    /**
     * The callback is not handed to Handler, so every message reaches handleMessage and the
     * callback sees it once.
     */
    public MyHandler(@NonNull Callback callback) {
        super();
        mCallback = callback;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        // Handler's own handleMessage does nothing, so the callback does all the work; its boolean
        // return is ignored.
        super.handleMessage(msg);
        mCallback.handleMessage(msg);
    }

    public void sendMessage(int what) {
        sendEmptyMessage(what);
    }

    public void sendMessageDelayed(int what, int delay_ms) {
        sendEmptyMessageDelayed(what, delay_ms);
    }

    /**
     * param goes into arg1 with no obj, so BackgroundTasks would skip such a message.
     */
    public void sendMessage(int what, int param) {
        this.sendMessage(this.obtainMessage(what, param, 0, null));
    }

    public void sendMessageDelayed(int what, int param, int delay_ms) {
        this.sendMessageDelayed(this.obtainMessage(what, param, 0, null), delay_ms);
    }

    public void sendMessage(int what, Object param) {
        this.sendMessage(this.obtainMessage(what, 0, 0, param));
    }

}
