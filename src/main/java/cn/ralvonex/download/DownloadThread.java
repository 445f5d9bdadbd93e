package cn.ralvonex.download;

import android.content.ContentValues;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Pair;

import cn.ralvonex.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one ordinary file download of the download provider: fetches the URI over HTTP into the
 * destination file, resuming a partial file with a Range request, writes progress and the final
 * status back to the provider, and frees its slot in the DownloadHandler when done.
 */
class DownloadThread extends Thread {
    private static final String TAG = "DownloadThread";
    private static final int BUFFER_SIZE = 4096;
    private static final long MIN_PROGRESS_TIME = 1500;

    private final Context mContext;
    private final SystemFacade mSystemFacade;
    private final UsuallyDownloadInfo mInfo;
    private final StorageManager mStorageManager;
    private final DownloadHandler mDownloadHandler;

    private String mFileName;
    private long mCurrentBytes;
    private long mTotalBytes;

    DownloadThread(Context context, SystemFacade systemFacade, UsuallyDownloadInfo info,
                   StorageManager storageManager, DownloadHandler downloadHandler) {
        mContext = context;
        mSystemFacade = systemFacade;
        mInfo = info;
        mStorageManager = storageManager;
        mDownloadHandler = downloadHandler;
        mFileName = info.mFileName;
        mCurrentBytes = info.mCurrentBytes;
        mTotalBytes = info.mTotalBytes;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        int finalStatus = 491;
        try {
            executeDownload();
            finalStatus = 200;
        } catch (StopRequestException error) {
            Log.w(TAG, "Aborting request for download " + mInfo.mId + ": " + error.getMessage());
            finalStatus = error.mFinalStatus;
        } catch (Throwable ex) {
            Log.w(TAG, "Exception for id " + mInfo.mId + ": " + ex);
            finalStatus = 491;
        } finally {
            notifyDownloadCompleted(finalStatus);
            mDownloadHandler.dequeueDownload(mInfo.mId);
        }
        if (finalStatus == 200) {
            mInfo.mStatus = finalStatus;
            mInfo.sendIntentIfRequested();
        }
    }

    private void executeDownload() throws StopRequestException {
        int networkUsable = mInfo.checkCanUseNetwork();
        if (networkUsable != UsuallyDownloadInfo.NETWORK_OK) {
            throw new StopRequestException(networkUsable == UsuallyDownloadInfo.NETWORK_TYPE_DISALLOWED_BY_REQUESTOR ? 196 : 195,
                    mInfo.getLogMessageForNetworkError(networkUsable));
        }
        File target = locateTarget();
        // A partial file is resumed only when it holds exactly the bytes counted so far.
        boolean resume = target.exists() && mCurrentBytes > 0 && target.length() == mCurrentBytes;
        if (!resume) {
            mCurrentBytes = 0;
        }

        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(mInfo.mUri).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setInstanceFollowRedirects(true);
            for (Pair<String, String> header : mInfo.getHeaders()) {
                connection.addRequestProperty(header.first, header.second);
            }
            if (!TextUtils.isEmpty(mInfo.mReferer)) {
                connection.setRequestProperty("Referer", mInfo.mReferer);
            }
            if (resume) {
                connection.setRequestProperty("Range", "bytes=" + mCurrentBytes + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                resume = false;
                mCurrentBytes = 0;
                mTotalBytes = connection.getContentLength();
            } else if (code == HttpURLConnection.HTTP_PARTIAL && resume) {
                long length = connection.getContentLength();
                mTotalBytes = length < 0 ? -1 : mCurrentBytes + length;
            } else if (code >= 400 && code < 600) {
                throw new StopRequestException(code, "http error " + code);
            } else {
                throw new StopRequestException(494, "unhandled http code " + code);
            }

            ContentValues values = new ContentValues();
            values.put("filename", mFileName);
            values.put("total_bytes", mTotalBytes);
            if (mInfo.mMimeType == null && connection.getContentType() != null) {
                values.put("mimetype", connection.getContentType());
            }
            mContext.getContentResolver().update(mInfo.getDownloadsUri(), values, null, null);

            try {
                mStorageManager.verifySpace(mInfo.mDestination, mFileName, mTotalBytes < 0 ? 0 : mTotalBytes - mCurrentBytes);
            } catch (Exception e) {
                throw new StopRequestException(198, e.getMessage(), e);
            }

            in = connection.getInputStream();
            out = new FileOutputStream(target, resume);
            byte[] buffer = new byte[BUFFER_SIZE];
            long lastUpdateTime = 0;
            int count;
            while (true) {
                checkPausedOrCanceled();
                try {
                    count = in.read(buffer);
                } catch (IOException e) {
                    throw new StopRequestException(mInfo.checkCanUseNetwork() == UsuallyDownloadInfo.NETWORK_OK ? 495 : 195,
                            "while reading response: " + e, e);
                }
                if (count == -1) {
                    break;
                }
                try {
                    mStorageManager.verifySpaceBeforeWritingToFile(mInfo.mDestination, mFileName, count);
                } catch (Exception e) {
                    throw new StopRequestException(198, e.getMessage(), e);
                }
                out.write(buffer, 0, count);
                mCurrentBytes += count;
                long now = mSystemFacade.currentTimeMillis();
                if (now - lastUpdateTime > MIN_PROGRESS_TIME) {
                    lastUpdateTime = now;
                    reportProgress();
                }
            }
            if (mTotalBytes >= 0 && mCurrentBytes != mTotalBytes) {
                throw new StopRequestException(495, "closed socket before end of file");
            }
            mTotalBytes = mCurrentBytes;
        } catch (IOException e) {
            throw new StopRequestException(492, "while writing " + mFileName + ": " + e, e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "close failed: " + e);
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The file named by the row (destination 2) or a file named after the URI in the destination
     * directory.
     */
    private File locateTarget() throws StopRequestException {
        if (!TextUtils.isEmpty(mFileName)) {
            File file = new File(mFileName);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return file;
        }
        File dir;
        try {
            dir = mStorageManager.locateDestinationDirectory(null, mInfo.mDestination, mTotalBytes);
        } catch (Exception e) {
            throw new StopRequestException(199, e.getMessage(), e);
        }
        String name = null;
        if (!TextUtils.isEmpty(mInfo.mHint)) {
            name = new File(mInfo.mHint).getName();
        }
        // the request's title (callers set it, and the list shows it), else the URI's last segment
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(mInfo.mTitle)) {
            name = mInfo.mTitle.replace('/', '_');
        }
        if (TextUtils.isEmpty(name)) {
            String path = android.net.Uri.parse(mInfo.mUri).getLastPathSegment();
            name = TextUtils.isEmpty(path) ? "download_" + mInfo.mId : path.replace('/', '_');
        }
        String ext = android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(mInfo.mMimeType);
        ext = TextUtils.isEmpty(ext) || name.endsWith("." + ext) ? "" : "." + ext;
        // another download's file is never reused: name-1, name-2, ... (created here, so two
        // downloads started together can't take the same name)
        File file = new File(dir, name + ext);
        try {
            for (int n = 1; !file.createNewFile(); n++) {
                file = new File(dir, name + "-" + n + ext);
            }
        } catch (IOException e) {
            throw new StopRequestException(492, "can't create " + file + ": " + e, e);
        }
        mFileName = file.getAbsolutePath();
        return file;
    }

    /**
     * The service refreshes mInfo from the provider, so a pause or a removal shows here.
     */
    private void checkPausedOrCanceled() throws StopRequestException {
        if (mInfo.mControl == 1) {
            throw new StopRequestException(193, "download paused by owner");
        }
        if (mInfo.mStatus == 490) {
            throw new StopRequestException(490, "download canceled");
        }
    }

    private void reportProgress() {
        ContentValues values = new ContentValues();
        values.put("current_bytes", mCurrentBytes);
        mContext.getContentResolver().update(mInfo.getDownloadsUri(), values, null, null);
    }

    private void notifyDownloadCompleted(int finalStatus) {
        ContentValues values = new ContentValues();
        values.put("status", finalStatus);
        values.put("filename", mFileName);
        values.put("current_bytes", mCurrentBytes);
        values.put("total_bytes", mTotalBytes);
        values.put("lastmod", mSystemFacade.currentTimeMillis());
        if (finalStatus != 200 && finalStatus != 193) {
            values.put("numfailed", mInfo.mNumFailed + 1);
        }
        mInfo.mFileName = mFileName;
        mInfo.mCurrentBytes = mCurrentBytes;
        mInfo.mTotalBytes = mTotalBytes;
        mContext.getContentResolver().update(mInfo.getDownloadsUri(), values, null, null);
    }
}
