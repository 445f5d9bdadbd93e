/*
 * On click, logs the live statistics event and opens the live player for the room id in the
 * payload. Notifications are always allowed.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.util.UserEventStatistics;

import org.json.JSONObject;

public class LiveAnchorOnlineReceiverMessage extends EmptyReceiverMessage {

    @Override
    public void notificationClicked(Context context, ConfigurationEx pushSetting, JSONObject data) {
        UserEventStatistics.statePushEvent(context, R.string.stat_push_live);//统计事件
        // A missing "roomId" gives 0, which is passed on as is.
        int liveId = data.optInt("roomId");
        ActivityBuilder.showLivePlayerActivtiy(context, liveId, 3);
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx pushSetting, JSONObject jsData) {
        return true;
    }
}
