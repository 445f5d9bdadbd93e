/*
 * Handles a tapped system-message push by recording a system push statistic and opening
 * SystemMsgActivity. The payload is ignored, and notifications of this kind are always enabled.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;
import android.content.Intent;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.profile.SystemMsgActivity;
import cn.ralvonex.util.UserEventStatistics;

import org.json.JSONObject;

/**
 * 系统消息推荐
 */
public class SystemMessageReceiverMessage extends EmptyReceiverMessage {

    @Override
    public void notificationClicked(Context context, ConfigurationEx oldConfiguration, JSONObject data) {
        // This is counted on top of the generic click statistic that clicknotification records.
        UserEventStatistics.statePushEvent(context, R.string.stat_push_system);
        Intent intent = new Intent(context, SystemMsgActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx oldConfiguration, JSONObject data) {
        return true;
    }
}
