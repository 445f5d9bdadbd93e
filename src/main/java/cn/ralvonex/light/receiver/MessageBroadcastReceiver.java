/*
 * Base receiver that pulls the message_json extra out of each broadcast and passes it to the
 * subclass's action.
 */
package cn.ralvonex.light.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the ordered "android.push.message" broadcast that MessageReceiverMessage sends while a
 * message screen is in front. Hands the pushed message JSON ("message_json") to action().
 */
public abstract class MessageBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // A broadcast without the extra reaches action as null.
        action(intent.getStringExtra("message_json"));
    }

    /**
     * @param message the pushed message, as JSON text
     */
    protected abstract void action(String message);
}
