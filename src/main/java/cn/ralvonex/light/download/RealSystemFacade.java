/*
 * Implements SystemFacade with the device's own services. The notification manager is fetched once
 * in the constructor, while connectivity and telephony are looked up on each call. Notification
 * calls do nothing when no notification manager was obtained. The service's long ids are narrowed
 * to the int ids Android takes.
 */
package cn.ralvonex.light.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.telephony.TelephonyManager;

import cn.ralvonex.download.SystemFacade;

/**
 * The system as the download service sees it: the clock, the network, broadcasts, notifications
 * and threads of the running device.
 */
public class RealSystemFacade implements SystemFacade {

    /** The id of the summary notification for the running downloads. */
    private static final long ACTIVE_NOTIFICATION_ID = Long.MAX_VALUE;

    private final Context mContext;
    private final NotificationManager mNotificationManager;

    public RealSystemFacade(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity == null ? null : connectivity.getActiveNetworkInfo();
    }

    @Override
    public boolean isNetworkRoaming() {
        NetworkInfo info = getActiveNetworkInfo();
        // Roaming is reported only for an active mobile network; Wi-Fi or no network gives false.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.isNetworkRoaming();
    }

    @Override
    public boolean userOwnsPackage(String packageName) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(packageName, 0);
        // Compares the package's uid with the uid of the current binder call's caller. The
        // NameNotFoundException for an absent package reaches the caller.
        return info.uid == Binder.getCallingUid();
    }

    @Override
    public void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    @Override
    public void postNotification(long id, Notification notification) {
        if (mNotificationManager != null) {
            // The cast keeps the low 32 bits, e.g. id 4294967297 posts as 1.
            mNotificationManager.notify((int) id, notification);
        }
    }

    @Override
    public void cancelNotification(long id) {
        if (mNotificationManager != null) {
            mNotificationManager.cancel((int) id);
        }
    }

    @Override
    public void postActiveNotification(Notification notification) {
        // Long.MAX_VALUE narrows to -1, so the summary notification is posted and cancelled as id
        // -1.
        postNotification(ACTIVE_NOTIFICATION_ID, notification);
    }

    @Override
    public void cancelActiveNotification() {
        cancelNotification(ACTIVE_NOTIFICATION_ID);
    }

    @Override
    public void cancelAllNotifications() {
        if (mNotificationManager != null) {
            // Removes every notification this app posted, not only those of downloads.
            mNotificationManager.cancelAll();
        }
    }

    @Override
    public void startThread(Thread thread) {
        // Starts the given thread at once; no pool or executor is involved.
        thread.start();
    }
}
