package cn.ralvonex.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.provider.BaseColumns;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public abstract class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    private static final boolean DEBUG = false;

    /** observer to get notified on changes */
    DownloadManagerContentObserver mObserver;

    /** the thread that updates the internal contents */
    UpdateThread mUpdateThread;

    /** Provides the current time and starts threads */
    SystemFacade mSystemFacade;

    /** receiving updates */
    private boolean mPendingUpdate;

    /** all downloads registered with the DownloadService indexed by their id */
    private final HashMap<Long, DownloadInfo> mDownloads = new HashMap<Long, DownloadInfo>();

    /** The class that shows notifications for the downloads */
    INotification mDownloadNotification;

    /** notifies DownloadManager when content changes */
    private class DownloadManagerContentObserver extends ContentObserver {

        /**
         * The Handler is bound to the thread that runs onCreate, so change callbacks arrive there.
         * They only set a flag and start a thread.
         */
        public DownloadManagerContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateFromProvider();
        }
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(fd, writer, args);
    }

    /**
     * The service can only be started, never bound.
     */
    public IBinder onBind(Intent i) {
        throw new UnsupportedOperationException("Cannot bind to Service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mObserver = new DownloadManagerContentObserver();
        // Descendant URIs are observed too, so a change to any single download row also triggers a
        // rescan.
        getContentResolver().registerContentObserver(getContentObserverUri(), true, mObserver);

        // An existing facade is kept; one is created only when none is set.
        if (mSystemFacade == null) {
            mSystemFacade = createSystemFacade(this);
        }
        mDownloadNotification = createNotification(this, mSystemFacade);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request triggers a full rescan of the provider.
        updateFromProvider();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates a reader that parses download info from the cursor
     *
     * @param cursor
     */
    protected abstract DownloadInfo.Reader createInfoReader(Cursor cursor);

    protected abstract INotification createNotification(Context context, SystemFacade systemFacade);

    protected abstract SystemFacade createSystemFacade(Context context);

    /**
     * @return the uri that is observed and queried for downloads
     */
    protected abstract Uri getContentObserverUri();

    /**
     * Removes the local copy of the info about a download.
     */
    private void deleteDownloadLocked(long id) {
        DownloadInfo info = mDownloads.get(id);
        // Only called with ids taken from mDownloads' own key set, so the entry is present.
        info.delete(info);
        mDownloads.remove(info.mId);
    }

    /**
     * Creates an entry for a new download.
     */
    private DownloadInfo insertDownloadLocked(DownloadInfo.Reader reader, long now) {
        DownloadInfo info = reader.newDownloadInfo(DownloadService.this, mSystemFacade);

        mDownloads.put(info.mId, info);
        info.startIfReady(now);
        return info;
    }

    /**
     * Updates an existing download from the reader and starts it if ready.
     */
    private void updateDownload(DownloadInfo.Reader reader, DownloadInfo info, long now) {
        info.update(reader, info);
        info.startIfReady(now);
    }

    /**
     * Schedules a read of the current contents of the download provider,
     * which starts downloads if appropriate and removes local entries that are
     * no longer in the provider.
     */
    private void updateFromProvider() {
        // Requests are merged: the flag is set and a thread is started only if none is running.
        // Many change events therefore lead to few rescans.
        synchronized (this) {
            mPendingUpdate = true;
            if (mUpdateThread == null) {
                mUpdateThread = new UpdateThread();
                mSystemFacade.startThread(mUpdateThread);
            }
        }
    }

    private class UpdateThread extends Thread {
        public UpdateThread() {
            super("Download Service");
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                synchronized (DownloadService.this) {
                    // Only one update thread may exist; mUpdateThread is set and cleared only
                    // under this lock.
                    if (mUpdateThread != this) {
                        throw new IllegalStateException(
                                "multiple UpdateThreads in DownloadService");
                    }
                    // The thread clears itself and exits only when no request arrived during the
                    // last pass. The check happens under the same lock that updateFromProvider
                    // uses.
                    if (!mPendingUpdate) {
                        mUpdateThread = null;
                        return;
                    }
                    mPendingUpdate = false;
                }

                synchronized (mDownloads) {
                    long now = mSystemFacade.currentTimeMillis();

                    // Every known id starts in this set and each provider row removes its own id.
                    // Whatever remains has been deleted from the provider.
                    Set<Long> idsNoLongerInDatabase = new HashSet<Long>(mDownloads.keySet());
                    Cursor cursor = getContentResolver().query(getContentObserverUri(), null, null, null, null);
                    if (null == cursor) {
                        // With no cursor the pass is skipped. The loop then exits unless another
                        // request came in.
                        continue;
                    }
                    try {
                        DownloadInfo.Reader reader = createInfoReader(cursor);
                        int idColumn = cursor.getColumnIndexOrThrow(BaseColumns._ID);
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            long id = cursor.getLong(idColumn);
                            idsNoLongerInDatabase.remove(id);
                            DownloadInfo info = mDownloads.get(id);
                            if (info != null) {
                                updateDownload(reader, info, now);
                            } else {
                                insertDownloadLocked(reader, now);
                            }
                            cursor.moveToNext();
                        }
                    } finally {
                        cursor.close();
                    }
                    // 数据库中已不存在的下载，从本地移除
                    for (Long id : idsNoLongerInDatabase) {
                        deleteDownloadLocked(id);
                    }

                    // The notification is refreshed after every pass with all current downloads.
                    mDownloadNotification.updateNotification(mDownloads.values());
                }
            }
        }
    }
}
