/*
 * On click, logs the invite statistics event and opens MicrobbsRequestActivity with no extras.
 * Notifications are always allowed, and display follows the inherited foreground check.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;
import android.content.Intent;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.profile.MicrobbsRequestActivity;
import cn.ralvonex.util.UserEventStatistics;

import org.json.JSONObject;

/**
 * 版块提醒消息
 */
public class MicroBBSRequestReceiverMessage extends EmptyReceiverMessage {

    @Override
    public void notificationClicked(Context context, ConfigurationEx pushSetting, JSONObject data) {
        // The event is logged first, so each click is counted before the activity starts.
        UserEventStatistics.statePushEvent(context, R.string.stat_push_invite);//统计事件
        Intent itent = new Intent(context, MicrobbsRequestActivity.class);
        context.startActivity(itent);
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx pushSetting, JSONObject jsData) {
        return true;
    }
}
