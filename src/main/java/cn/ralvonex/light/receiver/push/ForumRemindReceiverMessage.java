/*
 * On click, logs the forum statistics event and then opens ForumRemindActivity with no extras.
 * Notifications are always allowed, and display follows the inherited foreground check.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;
import android.content.Intent;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.ui.ForumRemindActivity;
import cn.ralvonex.util.UserEventStatistics;

import org.json.JSONObject;

/**
 * 圈子动态
 */
public class ForumRemindReceiverMessage extends EmptyReceiverMessage {

    @Override
    public void notificationClicked(Context context, ConfigurationEx pushSetting, JSONObject data) {
        // The event is logged before the launch, so it is counted on every click.
        UserEventStatistics.statePushEvent(context, R.string.stat_push_forum);//统计事件
        Intent intent = new Intent(context, ForumRemindActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx pushSetting, JSONObject jsData) {
        return true;
    }
}
