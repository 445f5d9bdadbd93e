/*
 * DownloadService supplies the download engine and calls these factory methods to get its parts.
 * Overriding them points it at offline-article data while reusing the app's notification and
 * system classes.
 */
package cn.ralvonex.light.download;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.ralvonex.download.DownloadInfo;
import cn.ralvonex.download.DownloadService;
import cn.ralvonex.download.INotification;
import cn.ralvonex.download.OfflineDownloadInfo;
import cn.ralvonex.download.SystemFacade;
import cn.ralvonex.offline.OfflineManager;

/**
 * 实现离线帖子下载
 */
public class OfflineDownloadService extends DownloadService {

    /**
     * Supplies the reader, notification, system facade and observed content URI for the offline
     * article downloads that RalvonexOfflineContentProvider holds.
     */
    @Override
    protected DownloadInfo.Reader createInfoReader(Cursor cursor) {
        // Rows of the observed table are read as OfflineDownloadInfo through this service's
        // content resolver.
        return new OfflineDownloadInfo.Reader(getContentResolver(), cursor);
    }

    @Override
    protected INotification createNotification(Context context, SystemFacade systemFacade) {
        return new DownloadNotification(context, systemFacade);
    }

    @Override
    protected SystemFacade createSystemFacade(Context context) {
        return new RealSystemFacade(context);
    }

    @Override
    protected Uri getContentObserverUri() {
        // Depends on this service's context, so it is computed on each call.
        return OfflineManager.getArticleContentUri(this);
    }
}
