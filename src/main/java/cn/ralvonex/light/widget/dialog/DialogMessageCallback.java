/*
 * A single shared Handler.Callback that passes every message to ConfirmDialog.dispatchMessage, so
 * handling any message ends ConfirmDialog's nested loop.
 */
package cn.ralvonex.light.widget.dialog;

import android.os.Handler;
import android.os.Message;

public final class DialogMessageCallback implements Handler.Callback {
    public static final DialogMessageCallback INSTANCE = new DialogMessageCallback();

    private DialogMessageCallback() {
    }

    @Override
    public final boolean handleMessage(Message message) {
        return ConfirmDialog.dispatchMessage(message);
    }
}
