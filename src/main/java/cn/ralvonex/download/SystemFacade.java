/*
 * Groups clock, connectivity, package ownership, broadcasts, notifications and thread launching
 * behind one interface; the download code shown calls getActiveNetworkInfo,
 * cancelActiveNotification and startThread through it.
 */
package cn.ralvonex.download;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;

/**
 * Structure-ized access to system services.
 */
public interface SystemFacade {
    long currentTimeMillis();

    NetworkInfo getActiveNetworkInfo();

    boolean isNetworkRoaming();

    boolean userOwnsPackage(String packageName) throws PackageManager.NameNotFoundException;

    void sendBroadcast(Intent intent);

    void postNotification(long id, Notification notification);

    void cancelNotification(long id);
    
    void postActiveNotification(Notification notification);
    
    void cancelActiveNotification();

    void cancelAllNotifications();

    /**
     * UsuallyDownloadInfo.startDownloadThread runs its DownloadThread through this call instead of
     * starting it itself.
     */
    void startThread(Thread thread);
}
