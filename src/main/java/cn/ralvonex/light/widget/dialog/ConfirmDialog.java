/*
 * Shows a blocking alert. showConfirmDialog builds a non-cancelable AlertDialog and then runs a
 * nested Looper.loop() on the calling thread, so the call does not return while the dialog is up.
 * Tapping the positive button posts a message to mHandler on the main looper. Its callback calls
 * dispatchMessage, whose exception unwinds out of the nested loop; the catch below absorbs it, and
 * showConfirmDialog returns.
 */
package cn.ralvonex.light.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmDialog {

    /**
     * Bound to the main looper, so the button's message reaches the nested loop only when
     * showConfirmDialog runs on the main thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper(), DialogMessageCallback.INSTANCE);

    // Throws to leave the nested Looper.loop() started in showConfirmDialog
    static boolean dispatchMessage(Message message) {
        throw new RuntimeException();
    }

    public static void showConfirmDialog(Activity activity, String title, String msg) {

        AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton(
                "\u6211\u77e5\u9053\u4e86", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mHandler.sendMessage(mHandler.obtainMessage());
            }
        }).setCancelable(false).create();
        alertDialog.show();
        Button btnOk = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btnOk != null) {
            btnOk.setTextSize(18);
        }

        TextView message = (TextView) alertDialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextSize(18);
        }

        // Normally ends only when dispatchMessage's exception escapes the loop and is caught here.
        try {
            Looper.loop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
