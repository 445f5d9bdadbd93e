/*
 * On click, logs the update statistics event and opens MarkListMessageActivity with no extras.
 * Notifications are always allowed, and display follows the inherited foreground check.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;
import android.content.Intent;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.ui.MarkListMessageActivity;
import cn.ralvonex.util.UserEventStatistics;

import org.json.JSONObject;

/**
 * 提醒未读消息对象
 */
public class MarkListMessageReceiverMessage extends EmptyReceiverMessage {

    @Override
    public void notificationClicked(Context context, ConfigurationEx pushSetting, JSONObject data) {
        // The event is logged before the launch, so every click is counted.
        UserEventStatistics.statePushEvent(context, R.string.stat_push_update);//统计事件
        Intent itent = new Intent(context, MarkListMessageActivity.class);
        context.startActivity(itent);
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx pushSetting, JSONObject jsData) {
        return true;
    }
}
