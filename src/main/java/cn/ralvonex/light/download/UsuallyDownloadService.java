/*
 * Supplies the concrete parts that the generic DownloadService needs: a UsuallyDownloadInfo.Reader
 * over each cursor using this service's content resolver, a DownloadNotification, a
 * RealSystemFacade, and the all-downloads content URI to observe. Each factory returns a new
 * object per call, except the URI, which is a shared constant.
 */
package cn.ralvonex.light.download;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.ralvonex.download.DownloadInfo;
import cn.ralvonex.download.DownloadService;
import cn.ralvonex.download.Downloads;
import cn.ralvonex.download.INotification;
import cn.ralvonex.download.SystemFacade;
import cn.ralvonex.download.UsuallyDownloadInfo;

/**
 * 实现普通文件下载
 * 
 */

public class UsuallyDownloadService extends DownloadService {

    @Override
    protected DownloadInfo.Reader createInfoReader(Cursor cursor) {
        return new UsuallyDownloadInfo.Reader(getContentResolver(), cursor);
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
        return Downloads.DownloadColumns.ALL_DOWNLOADS_CONTENT_URI;
    }

}
