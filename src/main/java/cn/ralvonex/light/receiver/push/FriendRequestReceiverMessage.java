/*
 * On click, logs the friend-request statistics event and then opens FriendRequestListActivity with
 * no extras. Notifications are always allowed, and display follows the inherited foreground check.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;
import android.content.Intent;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.profile.FriendRequestListActivity;
import cn.ralvonex.util.UserEventStatistics;

import org.json.JSONObject;

/**
 * 好友申请列表
 */
public class FriendRequestReceiverMessage extends EmptyReceiverMessage {

    @Override
    public void notificationClicked(Context context, ConfigurationEx pushSetting, JSONObject data) {
        // Logging comes first, so the event is counted on every click, whatever the launch does.
        UserEventStatistics.statePushEvent(context, R.string.stat_push_apply);//统计事件
        Intent intent = new Intent(context, FriendRequestListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx pushSetting, JSONObject jsData) {
        return true;
    }
}
