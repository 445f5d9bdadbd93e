/*
 * Receives broadcasts with the notify action and passes their "data" string extra to the subclass,
 * which decides how to show the in-app notification window.
 */
package cn.ralvonex.light.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 应用内消息通知
 *
 */
public abstract class InnerNotifyReceiver extends BroadcastReceiver {
    public final static String NOTIFY_ACTION = "com.ralvonex.light.NOTIFY_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(NOTIFY_ACTION)) {
            String data = intent.getStringExtra("data");
            showInnerNotifyWindow(data);
        }
    }

    /**
     * Receives the raw extra, which may be null.
     */
    public abstract void showInnerNotifyWindow(String data);

}
