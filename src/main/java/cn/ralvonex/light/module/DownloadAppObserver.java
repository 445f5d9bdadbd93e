/*
 * Watches a DownloadManager download and turns its status into listener callbacks. Once
 * updateDownloadId has stored a nonzero id, each content change triggers queryDownloadStatus. That
 * method reads the download's row and posts a message to mHandler, and the handler calls the
 * matching OnDownloadAppListener method. A missing row reports init, running reports downloading,
 * success reports success, and failure removes the download and then reports failure. Paused and
 * pending states only log.
 */
package cn.ralvonex.light.module;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import cn.ralvonex.log.Log;

public class DownloadAppObserver extends ContentObserver {

    private static final String TAG = DownloadAppObserver.class.getSimpleName();

    private Context mContext;
    /**
     * 0 means no download is being tracked yet; onChange does nothing until updateDownloadId sets
     * another value.
     */
    private long mDownloadId = 0;
    // 自定义一个Handler
    private static final int MSG_DOWNINIT = 0;
    private static final int MSG_DOWNLOADING = 1;
    private static final int MSG_DOWNLOADSUCCESS = 2;
    private static final int MSG_DOWNFAILED = 3;
    private DownloadManager mDownloadManager;
    private OnDownloadAppListener mOnDownloadAppListener;
    /**
     * A Handler built with no Looper argument binds to the thread that constructs the observer, so
     * the listener methods run on that thread rather than on the thread that calls
     * queryDownloadStatus.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNINIT:
                    mOnDownloadAppListener.onDownloadInit();
                    break;
                case MSG_DOWNLOADING:
                    mOnDownloadAppListener.onDownloading();
                    break;
                case MSG_DOWNLOADSUCCESS:
                    mOnDownloadAppListener.onDownloadSuccess();
                    break;
                case MSG_DOWNFAILED:
                    mOnDownloadAppListener.onDownloadFailed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * h is the handler on which the ContentObserver base class delivers onChange; it is separate
     * from mHandler, which delivers the listener calls.
     */
    public DownloadAppObserver(Handler h, Context context, OnDownloadAppListener onDownloadAppListener) {
        super(h);
        this.mContext = context;
        this.mDownloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        this.mOnDownloadAppListener = onDownloadAppListener;

    }

    @Override
    public void onChange(boolean selfChange) {
        // Every change notification queries again, so the same status, such as running, can be
        // reported many times in a row.
        if (mDownloadId != 0)
            this.queryDownloadStatus(mDownloadId);
    }

    public void queryDownloadStatus(long downloadId) {

        Cursor cursor = null;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        cursor = mDownloadManager.query(query);
        try {
            // No row for the id, for example after the failure branch below has removed it, is
            // reported as init.
            if (cursor != null && cursor.moveToFirst()) {

                int status = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));
                int reason = cursor.getColumnIndex((DownloadManager.COLUMN_REASON));
                int titleName = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
                int totalSize = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int downLoaded = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                String downloadTitle = cursor.getString(titleName);
                int totalBytes = cursor.getInt(totalSize);
                int downloadedBytes  = cursor.getInt(downLoaded);
                Log.d(TAG,downloadTitle + "\nDownloaded " + downloadedBytes + " / " + totalBytes);
                Message message = null;
                switch (status) {
                    // Paused and pending send no message, so the listener keeps whatever state it
                    // was last told.
                    case DownloadManager.STATUS_PAUSED:
                        Log.v(TAG, "STATUS_PAUSED. Nothing to do, just show downloading temp...");
                        break;
                    case DownloadManager.STATUS_PENDING:
                        Log.v(TAG, "STATUS_PENDING");
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        Log.d(TAG, "install_ralvonex STATUS_RUNNING");

                        message = mHandler.obtainMessage();
                        message.what = MSG_DOWNLOADING;
                        mHandler.sendMessage(message);
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        Log.v(TAG, "STATUS_COMPLETED");
                        message = mHandler.obtainMessage();
                        message.what = MSG_DOWNLOADSUCCESS;
                        mHandler.sendMessage(message);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        Log.v(TAG, "STATUS_FAILED");
                        // The failed entry is removed before the listener is told, so a later
                        // query for this id finds no row and reports init.
                        mDownloadManager.remove(downloadId);

                        message = mHandler.obtainMessage();
                        message.what = MSG_DOWNFAILED;
                        mHandler.sendMessage(message);
                        break;
                }
            } else {
                Message message = mHandler.obtainMessage();
                message.what = MSG_DOWNINIT;
                mHandler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * This must be called with the enqueued download's id before change notifications have any
     * effect.
     */
    public void updateDownloadId(long downloadID) {
        this.mDownloadId = downloadID;
    }

    public interface OnDownloadAppListener {
        public void onDownloadInit();

        public void onDownloading();

        public void onDownloadSuccess();

        public void onDownloadFailed();
    }
}
