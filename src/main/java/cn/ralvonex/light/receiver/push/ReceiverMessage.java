/*
 * Base contract for push message kinds: subclasses show a notification, report whether it is
 * enabled and react when it is tapped. clicknotification is the entry point for taps; it logs a
 * shared click statistic before handing off to the subclass's notificationClicked.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.util.UserEventStatistics;

import org.json.JSONObject;

/**
 * 消息控制类
 */
public abstract class ReceiverMessage {
    public abstract void showNotification(Context context, int type, int kind, String title, String description, String url);

    public void clicknotification(Context context, ConfigurationEx globalContext, JSONObject data) {
        UserEventStatistics.statePushEvent(context, R.string.stat_push_click);
        this.notificationClicked(context, globalContext, data);
    }

    public abstract void notificationClicked(Context context, ConfigurationEx globalContext, JSONObject data);

    public abstract boolean isNotificationEnables(Context context, ConfigurationEx globalContext, JSONObject data);
}
