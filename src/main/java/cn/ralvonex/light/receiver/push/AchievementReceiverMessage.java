/*
 * Handles a click on an achievement push. It logs a statistics event, saves the click time as the
 * achievement update time in the app configuration, and then opens a fixed web page. Notifications
 * of this kind are always allowed.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.impl.AndroidConfiguration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.util.UserEventStatistics;

import org.json.JSONObject;

/**
 * 成就消息的展示对象。
 */
public class AchievementReceiverMessage extends EmptyReceiverMessage {

    @Override
    public void notificationClicked(Context context, ConfigurationEx pushSetting, JSONObject data) {
        UserEventStatistics.statePushEvent(context, R.string.stat_push_achievement);//统计事件
        // The controller must return an AndroidConfiguration here, or the cast fails. The saved
        // value is wall-clock time in milliseconds.
        AndroidConfiguration configuration = (AndroidConfiguration) ApplicationController
                .getConfiguration(context);
        configuration.setAchievementUpdateTime(System.currentTimeMillis());

        ActivityBuilder.showWebActivity(context, "http://www.forum.example/m/my_level.jsp",
                WebViewActivity.WebViewEnum.WEB);
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx pushSetting, JSONObject jsData) {
        return true;
    }
}
