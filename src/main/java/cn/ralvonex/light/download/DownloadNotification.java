/*
 * The download service passes its current downloads to updateNotification. For each download, its
 * visibility and whether it completed decide whether to cancel, skip or post a notification keyed
 * by the download id through SystemFacade; build makes the Notification that is posted. Posting
 * again under the same id replaces the earlier one, so repeated updates refresh a download's
 * progress rather than add notifications. On API 26 and later the constructor creates the
 * low-importance channel that the builder names.
 */
package cn.ralvonex.light.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.ralvonex.download.Downloads;
import cn.ralvonex.download.INotification;
import cn.ralvonex.download.SystemFacade;
import cn.ralvonex.download.UsuallyDownloadInfo;
import cn.ralvonex.download.UsuallyDownloadManager;
import cn.ralvonex.light.R;

import java.util.Collection;

/**
 * The download service's notifications: one a download, showing its progress while it runs and
 * its end once it completed; a tap opens the download center. Downloads whose visibility hides
 * them get none.
 */
public class DownloadNotification implements INotification<UsuallyDownloadInfo> {

    /**
     * Shared by the channel made in the constructor and the builder in build; both must use the
     * same id.
     */
    private static final String CHANNEL_ID = "download";

    private final Context mContext;
    private final SystemFacade mSystemFacade;

    public DownloadNotification(Context context, SystemFacade systemFacade) {
        mContext = context;
        mSystemFacade = systemFacade;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.download_center_activity_name), NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    @Override
    public void updateNotification(Collection<UsuallyDownloadInfo> infos) {
        // Iterating as Object keeps the loop from casting each entry, so entries of another class
        // reach the instanceof test instead of throwing ClassCastException.
        for (Object item : infos) {
            // OfflineDownloadService passes its OfflineDownloadInfo too: offline threads get none.
            if (!(item instanceof UsuallyDownloadInfo)) {
                continue;
            }
            UsuallyDownloadInfo info = (UsuallyDownloadInfo) item;
            if (info.mVisibility == UsuallyDownloadManager.Request.VISIBILITY_HIDDEN) {
                mSystemFacade.cancelNotification(info.mId);
                continue;
            }
            boolean completed = Downloads.DownloadColumns.isStatusCompleted(info.mStatus);
            if (completed && info.mVisibility == UsuallyDownloadManager.Request.VISIBILITY_VISIBLE) {
                // Only shown while running.
                mSystemFacade.cancelNotification(info.mId);
                continue;
            }
            // A running download with this visibility gets nothing posted and nothing cancelled.
            // Any visibility not handled above is posted, whether running or completed.
            if (!completed && info.mVisibility == UsuallyDownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION) {
                continue;
            }
            mSystemFacade.postNotification(info.mId, build(info, completed));
        }
    }

    private Notification build(UsuallyDownloadInfo info, boolean completed) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(mContext, CHANNEL_ID) : new Notification.Builder(mContext);
        String title = TextUtils.isEmpty(info.mTitle) ? mContext.getString(R.string.download_unknown_title) : info.mTitle;
        builder.setContentTitle(title);
        builder.setWhen(info.mLastMod);
        Intent intent = new Intent(mContext, DownloadCenterActivity.class);
        // Using the download id as the request code gives each download its own PendingIntent;
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        builder.setContentIntent(PendingIntent.getActivity(mContext, (int) info.mId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (completed) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            // Completed statuses below 300 read as complete and the rest as failed, e.g. 200 is
            // complete and 404 is failed.
            builder.setContentText(mContext.getString(info.mStatus < 300
                    ? R.string.download_notification_download_complete : R.string.downloadstatus_failed));
            builder.setAutoCancel(true);
        } else {
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            builder.setOngoing(true);
            // An unknown total makes max 0 and the bar indeterminate. Otherwise the bar shows
            // percent, e.g. 3 MB of 12 MB gives 25.
            int max = info.mTotalBytes > 0 ? 100 : 0;
            int progress = info.mTotalBytes > 0 ? (int) (info.mCurrentBytes * 100 / info.mTotalBytes) : 0;
            builder.setProgress(max, progress, max == 0);
            builder.setContentText(mContext.getString(R.string.downloadstatus_downloading));
        }
        return builder.build();
    }
}
