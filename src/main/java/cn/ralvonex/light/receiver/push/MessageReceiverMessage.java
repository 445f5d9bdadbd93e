/*
 * Handles private-message pushes. If the user is already on the message list or message view
 * screen, isNotificationEnables forwards the payload by ordered broadcast and returns false;
 * otherwise it returns true. A click opens the message list and cancels every notification id
 * gathered in the shared slist.
 */
package cn.ralvonex.light.receiver.push;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.notify.NotifyManager;
import cn.ralvonex.light.profile.MessageListActivity;
import cn.ralvonex.light.profile.MessageViewActivity;
import cn.ralvonex.util.UserEventStatistics;

import java.util.List;

import org.json.JSONObject;

/**
 * 消息对象
 *
 */
public class MessageReceiverMessage extends EmptyReceiverMessage {
    private static final String tag = "MessageReceiverMessage";

    /**
     * Returns the top activity of the most recent task as ComponentName text, which holds package
     * and class. Returns null when no task list or an empty one comes back.
     */
    private String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
                .getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ComponentName f = runningTaskInfos.get(0).topActivity;
            return f.toString();
        } else {
            return null;
        }
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx pushSetting, JSONObject jsData) {
        String topActivityName = getTopActivityName(context);
        if (topActivityName != null) {
            // Matching is by substring of the simple class name. For example,
            // "ComponentInfo{pkg/pkg.profile.MessageListActivity}" contains "MessageListActivity".
            if (topActivityName.contains(MessageViewActivity.class.getSimpleName())
                    || topActivityName.contains(MessageListActivity.class.getSimpleName())) {
                Intent intent = new Intent("android.push.message");
                // Setting the package keeps the broadcast inside this app. Because it is ordered,
                // receivers get it one at a time by priority.
                intent.setPackage(context.getPackageName());
                intent.putExtra("message_json", jsData.toString());
                context.sendOrderedBroadcast(intent, null);
                return false;
            }
        }
        return true;
    }

    @Override
    public void notificationClicked(Context context, ConfigurationEx pushSetting, JSONObject data) {
        UserEventStatistics.statePushEvent(context, R.string.stat_push_mess);
        Intent itent = new Intent(context, MessageListActivity.class);
        context.startActivity(itent);
        // Cancels each recorded id, then clears the list so the same ids are not cancelled again
        // on the next click.
        for (Integer i : slist) {
            NotifyManager.get(context).getNotificationManager().cancel(i);
        }
        slist.clear();

    }

}
