/*
 * Handles a tapped reward push by recording a reward push statistic and then opening
 * MsgRewardActivity. The payload is not read, and notifications of this kind are always enabled.
 */
package cn.ralvonex.light.receiver.push;

import android.content.Context;
import android.content.Intent;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.ui.MsgRewardActivity;
import cn.ralvonex.util.UserEventStatistics;

import org.json.JSONObject;

/**
 * 消息打赏推荐
 */
public class MsgRewardReceiverMessage extends EmptyReceiverMessage {

    @Override
    public void notificationClicked(Context context, ConfigurationEx oldConfiguration, JSONObject data) {
        // This is counted on top of the generic click statistic that clicknotification records
        // before it delegates here.
        UserEventStatistics.statePushEvent(context, R.string.stat_push_reward);
        Intent intent = new Intent(context, MsgRewardActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx oldConfiguration, JSONObject data) {
        return true;
    }
}
