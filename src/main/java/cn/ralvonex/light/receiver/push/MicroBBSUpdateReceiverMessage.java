/*
 * Handles a tapped push notification by opening MainActivity with the tab_index extra set to 2.
 * Notifications of this kind are always reported as enabled.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;
import android.content.Intent;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.MainActivity;

import org.json.JSONObject;

public class MicroBBSUpdateReceiverMessage extends EmptyReceiverMessage {


    @Override
    public void notificationClicked(Context context, ConfigurationEx oldConfiguration, JSONObject data) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tab_index", 2);
        context.startActivity(intent);
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx oldConfiguration, JSONObject data) {
        // Enabled whatever the configuration or payload holds.
        return true;
    }


}
