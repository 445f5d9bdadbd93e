/*
 * Holds one download row from the provider and decides when it may run. Reader copies cursor
 * columns into the public fields; startIfReady uses isReadyToStart (queue state, pause control,
 * status and, for some statuses, checkCanUseNetwork) and then marks the row 192 and hands it to
 * the shared download handler. checkCanUseNetwork tests the active network in turn for presence,
 * roaming and type against the allowed-network bitmask. update, delete and startDownloadThread are
 * the hooks the DownloadInfo base class overrides, and they cancel the active notification through
 * SystemFacade.
 */
package cn.ralvonex.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;

import cn.ralvonex.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The public m-fields mirror provider columns and are overwritten in place on each
 * updateFromDatabase call.
 */
public class UsuallyDownloadInfo extends DownloadInfo {

    /**
     * Constants used to indicate network state for a specific download, after applying any requested constraints.
     * The network is usable for the given download.
     */
    public static final int NETWORK_OK = 1;

    /**
     * There's no network connectivity.
     */
    public static final int NETWORK_NO_CONNECTION = 2;

    /**
     * The download exceeds the maximum size for this network.
     */
    public static final int NETWORK_UNUSABLE_DUE_TO_SIZE = 3;

    /**
     * The download exceeds the recommended maximum size for this network, the user must confirm for this download to
     * proceed without WiFi.
     */
    public static final int NETWORK_RECOMMENDED_UNUSABLE_DUE_TO_SIZE = 4;

    /**
     * The current connection is roaming, and the download can't proceed over a roaming connection.
     */
    public static final int NETWORK_CANNOT_USE_ROAMING = 5;

    /**
     * The requested network type conflicts with the currently active network.
     */
    public static final int NETWORK_TYPE_DISALLOWED_BY_REQUESTOR = 6;

    /**
     * The network is blocked for the requesting application.
     */
    public static final int NETWORK_BLOCKED = 7;

    public static final String EXTRA_IS_WIFI_REQUIRED = "isWifiRequired";

    public int mUid;

    public int mStatus;

    public int mControl;

    public int mNumFailed;

    public int mRetryAfter;

    public String mUri;

    public String mHint;

    public String mMimeType;

    public int mDestination;

    public int mVisibility;

    public long mLastMod;

    public String mPackage;

    public String mClass;

    public String mExtras;

    public String mFileName;

    public String mDescription;

    public String mTitle;

    public String mReferer;

    public long mTotalBytes;

    public long mCurrentBytes;

    /**
     * Exposed only as a read-only view through getHeaders.
     */
    private final List<Pair<String, String>> mRequestHeaders = new ArrayList<Pair<String, String>>();

    public int mAllowedNetworkTypes;

    public boolean mAllowRoaming;

    public int mBypassRecommendedSizeLimit;

    public static class Reader extends DownloadInfo.Reader {

        public Reader(final ContentResolver resolver, final Cursor cursor) {
            super(resolver, cursor);
        }

        /**
         * Builds the object through the private constructor, then fills it at once, so a caller
         * never gets an unfilled instance.
         */
        @Override
        public UsuallyDownloadInfo newDownloadInfo(final Context context, final SystemFacade systemFacade) {
            final UsuallyDownloadInfo usuallyDLInfo = new UsuallyDownloadInfo(context, systemFacade);
            updateFromDatabase(usuallyDLInfo);
            return usuallyDLInfo;
        }

        /**
         * Reads from the cursor's current row; the caller must place the cursor on the intended
         * row first.
         */
        @Override
        public void updateFromDatabase(final DownloadInfo info) {
            final UsuallyDownloadInfo usuallyDLInfo = (UsuallyDownloadInfo) info;
            usuallyDLInfo.mId = getLong("_id");
            usuallyDLInfo.mUri = getString("uri");
            usuallyDLInfo.mHint = getString("hint");
            usuallyDLInfo.mFileName = getString("filename");
            usuallyDLInfo.mVisibility = getInt("visibility");
            usuallyDLInfo.mMimeType = getString("mimetype");
            usuallyDLInfo.mDestination = getInt("destination");
            usuallyDLInfo.mControl = getInt("control");
            usuallyDLInfo.mStatus = getInt("status");
            usuallyDLInfo.mLastMod = getLong("lastmod");
            usuallyDLInfo.mPackage = getString("notificationpackage");
            usuallyDLInfo.mClass = getString("notificationclass");
            usuallyDLInfo.mExtras = getString("notificationextras");
            usuallyDLInfo.mReferer = getString("referer");
            usuallyDLInfo.mTotalBytes = this.getLong("total_bytes");
            usuallyDLInfo.mCurrentBytes = this.getLong("current_bytes");
            usuallyDLInfo.mAllowedNetworkTypes = getInt("allowed_network_types");
            // Stored as an integer column; any nonzero value counts as allowed.
            usuallyDLInfo.mAllowRoaming = getInt("allow_roaming") != 0;
            usuallyDLInfo.mTitle = getString("title");
            usuallyDLInfo.mDescription = getString("description");
        }
    }

    private UsuallyDownloadInfo(final Context context, final SystemFacade systemFacade) {
        super(context, systemFacade);
    }

    private int checkIsNetworkTypeAllowed(final int networkType) {
        final int flag = translateNetworkTypeToApiFlag(networkType);
        // ~0 is -1, with every bit set, and means no restriction, even for network types that map
        // to flag 0.
        final boolean allowAllNetworkTypes = this.mAllowedNetworkTypes == ~0; // ALLOW_ALL_NETWORK_TYPES
        // Example: with mAllowedNetworkTypes = NETWORK_WIFI (2), a mobile connection maps to flag
        // 1, and 1 & 2 = 0, so the download is disallowed.
        if (!allowAllNetworkTypes && (flag & this.mAllowedNetworkTypes) == 0) {
            return NETWORK_TYPE_DISALLOWED_BY_REQUESTOR;
        }
        return NETWORK_OK;
    }

    private int translateNetworkTypeToApiFlag(final int networkType) {
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                return UsuallyDownloadManager.Request.NETWORK_MOBILE;

            case ConnectivityManager.TYPE_WIFI:
                return UsuallyDownloadManager.Request.NETWORK_WIFI;

            default:
                // Unknown connection types get 0, which fails every mask except ~0.
                return 0;
        }
    }

    public Uri getDownloadsUri() {
        // Row URI of this download, the provider base URI with mId appended, used when writing
        // status changes back.
        return ContentUris.withAppendedId(Downloads.DownloadColumns.CONTENT_URI, mId);
    }

    public Collection<Pair<String, String>> getHeaders() {
        return Collections.unmodifiableList(mRequestHeaders);
    }

    /**
     * Turns a NETWORK_* code into a log sentence; NETWORK_OK and unknown codes both fall to the
     * generic text.
     */
    public String getLogMessageForNetworkError(final int networkError) {
        switch (networkError) {
            case NETWORK_CANNOT_USE_ROAMING:
                return "download cannot use the current network connection because it is roaming";
            case NETWORK_NO_CONNECTION:
                return "no network connection available";
            case NETWORK_RECOMMENDED_UNUSABLE_DUE_TO_SIZE:
                return "download size exceeds recommended limit for mobile network";
            case NETWORK_TYPE_DISALLOWED_BY_REQUESTOR:
                return "download was requested to not use the current network type";
            case NETWORK_UNUSABLE_DUE_TO_SIZE:
                return "download size exceeds limit for mobile network";
            case NETWORK_BLOCKED:
                return "network is blocked for requesting application";
            default:
                return "unknown error with network connectivity";
        }
    }

    /**
     * Checks run in order: no active network, then roaming without permission, then network type,
     * so the first failing rule decides the result.
     */
    public int checkCanUseNetwork() {
        final NetworkInfo info = mSystemFacade.getActiveNetworkInfo();
        if (info == null) {
            return NETWORK_NO_CONNECTION;
        }
        if (info.isRoaming() && !mAllowRoaming) {
            return NETWORK_CANNOT_USE_ROAMING;
        }
        return this.checkIsNetworkTypeAllowed(info.getType());
    }

    private boolean isReadyToStart(final long now) {
        // Returns false for a download that is already queued, which keeps startIfReady from
        // enqueuing it twice.
        if (DownloadInfo.mDownloadHandler.hasDownloadInQueue(mId)) {
            // Download is queued, so already ready to go. Nothing to do.
            return false;
        }

        // Pause control outranks status: a paused row never starts, whatever its status.
        if (mControl == 1) {
            // the download is paused, so it's not going to start
            return false;
        }

        // Statuses 0, 190, 192 and 198 start unconditionally; 195 and 196 depend on the network
        // check; 199 needs mounted external storage; any other status never starts.
        switch (mStatus) {
            case 0:
            case 190:
            case 192:
                return true;

            case 195:
            case 196:
                // start only when the current network may be used
                final int netCheckStatus = checkCanUseNetwork();
                return netCheckStatus == NETWORK_OK;

            case 198:
                return true;

            case 199:
                // needs mounted external storage
                return "mounted".equals(Environment.getExternalStorageState());

            default:
                return false;
        }
    }

    @Override
    void delete(final DownloadInfo info) {
        // Acts on the passed info, not on this instance.
        final UsuallyDownloadInfo usuallyDLInfo = (UsuallyDownloadInfo) info;
        // Only the in-memory object changes here; the provider row is not updated by this method.
        if (usuallyDLInfo.mStatus == 192) {
            // stop a running download
            usuallyDLInfo.mStatus = 490;
        }
        // Files under destination 0 are kept; for the other destinations, the file at mFileName is
        // removed when a name is known.
        if (usuallyDLInfo.mDestination != 0 && usuallyDLInfo.mFileName != null) {
            Log.d("dev_tag", "deleteDownloadLocked() deleting " + usuallyDLInfo.mFileName);
            new File(usuallyDLInfo.mFileName).delete();
        }
        // Cancels the active notification whichever download is deleted.
        mSystemFacade.cancelActiveNotification();
    }

    @Override
    void startDownloadThread() {
        // With no SystemFacade, nothing starts and no error is raised.
        if (mSystemFacade != null) {                          
            // Each thread receives the process-wide StorageManager and the shared download
            // handler, so space checks and queueing are shared among downloads.
            final DownloadThread downloader = new DownloadThread(mContext, mSystemFacade, this,
                    StorageManager.getInstance(mContext), DownloadInfo.mDownloadHandler);
            mSystemFacade.startThread(downloader);
        }
    }

    @Override
    void startIfReady(final long now) {
        if (!isReadyToStart(now)) {
            return;
        }

        // Writes the provider only when the status actually changes, which spares an update for
        // rows already marked 192.
        if (mStatus != 192) {
            this.mStatus = 192;
            final ContentValues values = new ContentValues();
            values.put("status", mStatus);
            mContext.getContentResolver().update(getDownloadsUri(), values, null, null);
        }

        // enqueue download
        DownloadInfo.mDownloadHandler.enqueueDownload(this);
    }

    public void sendIntentIfRequested() {
        // Passes mFileName to the static installer; its boolean result, false when the file is
        // missing or empty, is dropped.
        UsuallyDownloadManager.install(this.mContext, this.mFileName);
    }

    /**
     * Refreshes the given download from the database and cancels the active notification when its state changed.
     */
    @Override
    void update(final DownloadInfo.Reader reader, final DownloadInfo newInfoObject) {
        // The DownloadInfo passed in is refreshed, not this one.
        final UsuallyDownloadInfo newInfo = (UsuallyDownloadInfo) newInfoObject;

        // Captured before the reader overwrites the fields; the comparisons below need the values
        // from before the refresh.
        final int oldVisibility = newInfo.mVisibility;
        final int oldStatus = newInfo.mStatus;

        reader.updateFromDatabase(newInfo);

        // True when a completed download leaves VISIBILITY_VISIBLE_NOTIFY_COMPLETED.
        final boolean visibilityDropped = oldVisibility == UsuallyDownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                && newInfo.mVisibility != UsuallyDownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                && Downloads.DownloadColumns.isStatusCompleted(newInfo.mStatus);
        // True only on the step from not completed to completed; a row that was already completed
        // does not cancel again.
        final boolean bump = !Downloads.DownloadColumns.isStatusCompleted(oldStatus) && Downloads.DownloadColumns.isStatusCompleted(newInfo.mStatus);
        if (visibilityDropped || bump) {
        	mSystemFacade.cancelActiveNotification();
        }
    }

    /**
     * Returns whether this download has a visible notification after completion.
     */
    public boolean hasCompletionNotification() {
        // Completion comes first, so a running download never reports a completion notification,
        // whatever its visibility.
        if (!Downloads.DownloadColumns.isStatusCompleted(mStatus)) {
            return false;
        }
        if (mVisibility == UsuallyDownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED) {
            return true;
        }
        return false;
    }
}
