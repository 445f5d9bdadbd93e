/*
 * Thin wrapper that forwards both the permission check and the display call to one
 * ReceiverMessage, treating a null handler as notifications off.
 */
package cn.ralvonex.light.receiver.message;

import android.content.Context;

import cn.ralvonex.light.account.AccountSource;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.receiver.push.ReceiverMessage;

import org.json.JSONObject;

/**
 * The notification side of one push type, as BaiduPushMessageReceiver uses it: whether a pass-through
 * message of that type may be shown, and showing it. Both go to the type's ReceiverMessage handler.
 */
public class NotificationMessage {

    private final ReceiverMessage mReceiverMessage;

    public NotificationMessage(ReceiverMessage receiverMessage) {
        mReceiverMessage = receiverMessage;
    }

    /**
     * Asks the handler whether its notification is switched on for the current user's settings.
     */
    public boolean shouldNotify(Context context, AccountSource accountSource, JSONObject pushData) {
        // The settings come from ApplicationController's configuration for the context; with a
        // null handler the answer is always false.
        return mReceiverMessage != null
                && mReceiverMessage.isNotificationEnables(context, ApplicationController.getConfiguration(context), pushData);
    }

    public void showNotification(Context context, int pushType, int id, String title, String description, String customContent) {
        // With a null handler nothing is shown and no error is raised.
        if (mReceiverMessage != null) {
            mReceiverMessage.showNotification(context, pushType, id, title, description, customContent);
        }
    }
}
