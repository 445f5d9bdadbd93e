/*
 * Lazily created singleton that holds the system NotificationManager. On Android 8.0 and above it
 * first makes sure the high-importance channel exists, before any notification is built for that
 * channel. newBuilder returns compat builders bound to the channel id, and notify posts through
 * the manager.
 */
package cn.ralvonex.light.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 功能描述：Notification管理类
 */

public class NotifyManager {
    //渠道ID
    private final static String CHANNEL_ID = "ty_notification";
    //渠道名称
    private final static String CHANNEL_NAME = "云帆通知";
    /**
     * The unsynchronized lazy creation assumes get is called from one thread.
     */
    private static NotifyManager instance;
    private Context context;
    private NotificationManager notificationManager;

    private NotifyManager(Context context) {
        // Keeps the application context, so an Activity passed to get is not retained.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creates the channel only when absent, so the name and importance are set once per
            // install.
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                // 初始化NotificationChannel
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                        CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    public static NotifyManager get(Context context) {
        if (instance == null) {
            instance = new NotifyManager(context);
        }
        return instance;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public NotificationCompat.Builder newBuilder() {
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    /**
     * Posting again with the same type replaces the notification already shown under that id.
     */
    public void notify(int type, Notification notification) {
        notificationManager.notify(type, notification);
    }
}
