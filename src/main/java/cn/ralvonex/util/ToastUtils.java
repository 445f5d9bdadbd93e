/*
 * A static facade over ContextUtils for toasts, network state and the soft keyboard. The one-line
 * methods forward unchanged, while the format and gravity variants build the text here and return
 * silently on a null context.
 */
package cn.ralvonex.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import cn.ralvonex.R;

/**
 * Toasts, with network checks that pick them (used by the video and live screens).
 */
public class ToastUtils {

    public static void showToast(Context context, int msgId) {
        ContextUtils.showToast(context, msgId);
    }

    public static void showToast(Context context, String msg) {
        ContextUtils.showToast(context, msg);
    }

    /**
     * Shows the string msgId formatted with args.
     */
    public static void showToastFormat(Context context, int msgId, Object[] args) {
        if (context == null) {
            return;
        }
        // getString substitutes args into the resource's format specifiers, so the array must
        // match them in count and type.
        ContextUtils.showToast(context, context.getString(msgId, args));
    }

    public static void showToastWithGravity(Context context, int msgId, int duration, int gravity) {
        if (context == null) {
            return;
        }
        // The toast is built from the application context, so it does not hold the calling screen;
        // the gravity is applied with zero x and y offset.
        Toast toast = Toast.makeText(context.getApplicationContext(), context.getString(msgId), duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showNoNetworkToast(Context context) {
        showToast(context, R.string.noconnection);
    }

    public static boolean isNetworkAvailable(Context context) {
        return ContextUtils.checkNetworkConnection(context);
    }

    public static boolean isWifiConnected(Context context) {
        return ContextUtils.isWifiConnecting(context);
    }

    public static void hideSoftInput(Context context, View view) {
        ContextUtils.hideSoftInput(context, view);
    }
}
