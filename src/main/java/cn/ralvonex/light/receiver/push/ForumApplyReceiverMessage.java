/*
 * On click, opens MicrobbsRequestActivity with no extras and logs no statistics event.
 * Notifications are always allowed, and display follows the inherited foreground check.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;
import android.content.Intent;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.profile.MicrobbsRequestActivity;

import org.json.JSONObject;

/**
 * 圈子申请列表
 */
public class ForumApplyReceiverMessage extends EmptyReceiverMessage {

    @Override
    public void notificationClicked(Context context, ConfigurationEx pushSetting, JSONObject data) {
        Intent intent = new Intent(context, MicrobbsRequestActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx pushSetting, JSONObject jsData) {
        return true;
    }
}
