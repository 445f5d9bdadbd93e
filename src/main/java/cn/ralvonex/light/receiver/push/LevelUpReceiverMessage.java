/*
 * On click, logs the level-up statistics event and opens WebViewActivity on a fixed page, passing
 * the LEVEL view type as its int value. Notifications are always allowed.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;
import android.content.Intent;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.util.UserEventStatistics;

import org.json.JSONObject;

/**
 * 义理龄提升消息展示。
 *
 */
public class LevelUpReceiverMessage extends EmptyReceiverMessage {

    public LevelUpReceiverMessage() {
        // Turning off in-app display makes every level-up push a system notification, even while
        // the app is in front.
        this.needShowInner = false;
    }

    @Override
    public void notificationClicked(Context context, ConfigurationEx pushSetting, JSONObject data) {
        UserEventStatistics.statePushEvent(context, R.string.stat_push_levelup);//统计事件
        Intent itent = new Intent(context, WebViewActivity.class);
        itent.putExtra("constant_webview_url", "http://www.forum.example/m/grade_my.jsp");
        itent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.LEVEL.value());
        context.startActivity(itent);
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx pushSetting, JSONObject jsData) {
        return true;
    }
}
