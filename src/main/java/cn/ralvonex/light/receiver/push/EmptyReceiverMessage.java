/*
 * Base push message that decides how a push is shown and what a click does by default.
 * showNotification either broadcasts the payload locally for in-app display or posts a system
 * notification, whose click and dismiss both go back to PushMessageService. Subclasses override
 * the click and enable hooks, and set needShowInner to false to force system notifications. The
 * static slist is shared by every instance and gathers notification ids so a later click can
 * cancel them together.
 */
package cn.ralvonex.light.receiver.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.notify.NotifyManager;
import cn.ralvonex.light.receiver.PushMessageService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmptyReceiverMessage extends ReceiverMessage {

    /**
     * When false, showNotification skips the foreground check and always posts a system
     * notification.
     */
    public boolean needShowInner = true;
    public static final String PUSH_NOTIFICATION_ACTION_DELETE = "cn.ralvonex.light.action.notification.DELETE";
    public static final String PUSH_NOTIFICATION_ACTION_CLICK = "cn.ralvonex.light.action.notification.CLICK";
    /**
     * Static and shared across all subclass instances. It is filled in showOutNotification and
     * emptied in MessageReceiverMessage.notificationClicked.
     */
    public static ArrayList<Integer> slist = new ArrayList<Integer>();

    /**
     * 展示回到桌面进入的通知，即系统通知
     *
     * @param context     上下文
     * @param publicMsg   公告信息
     * @param title       标题
     * @param description 描述
     * @param id          推送通知的ID
     */
    private void showOutNotification(Context context, int type, int id, String title, String description, String publicMsg) {

        // 让PushMessageService处理用户点击Notification跳转动作.
        Intent serviceIntent = new Intent(context, PushMessageService.class);
        // The action lets PushMessageService tell a click from a dismissal; the dismissal uses the
        // DELETE action with the same data.
        serviceIntent.setAction(PUSH_NOTIFICATION_ACTION_CLICK);
        // PendingIntent matching compares the data, so two notifications with the same id but
        // different descriptions get separate PendingIntents.
        serviceIntent.setData(Uri.parse("content://" + description));
        serviceIntent.putExtra("public_msg", publicMsg);
        serviceIntent.putExtra("description", description);
        serviceIntent.putExtra("title", title);

        // The notification id is the request code. FLAG_UPDATE_CURRENT replaces the extras of a
        // matching PendingIntent, so a repeat push with the same id and description carries the
        // newest title and payload.
        PendingIntent pendingIntent = PendingIntent
                .getService(context, id, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent deleteIntent = new Intent(context, PushMessageService.class);
        deleteIntent.setAction(PUSH_NOTIFICATION_ACTION_DELETE);
        deleteIntent.setData(Uri.parse("content://" + description));
        deleteIntent.putExtra("public_msg", publicMsg);

        PendingIntent deletePendingIntent = PendingIntent.getService(context, id, deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder builder = NotifyManager.get(context).newBuilder();

        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.notify_icon);
        builder.setContentTitle(title);
        builder.setContentText(description);
        builder.setContentIntent(pendingIntent);
        builder.setDeleteIntent(deletePendingIntent);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setDefaults(Notification.DEFAULT_ALL);

        Notification notification = builder.build();
        // Only ids of this type are recorded, so that opening the message list can cancel them all
        // at once.
        if (type == 10) {//只处理消息类型
            slist.add(id);
        }
        NotifyManager.get(context).notify(id, notification);

    }

    private void showInNotification(Context context, String publicMsg) {
        //通知的数据源是publicMsg json对象
        Intent intent = new Intent("com.ralvonex.light.NOTIFY_ACTION");
        intent.putExtra("data", publicMsg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public boolean isNotificationEnables(Context context, ConfigurationEx pushSetting, JSONObject jsData) {
        // The base answer is false, so a push is not enabled unless a subclass returns true.
        return false;
    }

    @Override
    public void showNotification(Context context, int type, int id, String title, String description,
                                 String publicMsg) {
        if (!needShowInner) {
            showOutNotification(context, type, id, title, description, publicMsg);
        } else {
            //顶部Activity是否为自己app中的,如果是app中的展示应用内消息,反之系统消息
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            ComponentName cn = tasks.isEmpty() ? null : tasks.get(0).topActivity;
            String currentClassName = cn == null ? "" : cn.getClassName();
            // Only the top activity of the most recent task is checked. A class name under this
            // package, with this process in the foreground, counts as the app being in front.
            if (isInForeground(am) && currentClassName.startsWith(context.getPackageName())) {
                showInNotification(context, publicMsg);
            } else {
                showOutNotification(context, type, id, title, description, publicMsg);
            }
        }
    }

    /**
     * Finds this process in the running-process list by pid and reports whether its importance is
     * FOREGROUND. A null list or no matching entry gives false.
     */
    private static boolean isInForeground(ActivityManager am) {
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        if (procs == null) {
            return false;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo p : procs) {
            if (p.pid == pid) {
                return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    @Override
    public void notificationClicked(Context context, ConfigurationEx pushSetting, JSONObject data) {
        // The default click only opens MainActivity, with the class resolved against the
        // application context.
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), MainActivity.class);
        context.startActivity(intent);
    }
}
