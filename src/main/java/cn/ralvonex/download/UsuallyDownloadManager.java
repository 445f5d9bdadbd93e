package cn.ralvonex.download;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Client API of the download provider: enqueues, pauses, resumes and removes downloads and installs downloaded
 * packages.
 */
public class UsuallyDownloadManager {

    private final Uri mBaseUri = Downloads.DownloadColumns.CONTENT_URI;

    private final ContentResolver mResolver;

    private final String mPackageName;

    private final String mClassName;

    /**
     * This class contains all the information necessary to request a new download. The URI is the only required
     * parameter.
     */
    public static class Request {
        public static final int NETWORK_MOBILE = 1 << 0;

        /** Bit flag for {@link #setAllowedNetworkTypes} corresponding to Wi-Fi. */
        public static final int NETWORK_WIFI = 1 << 1;

        /** Value for {@link #setNotificationVisibility}: this download is visible. */
        public static final int VISIBILITY_VISIBLE = 0;

        /**
         * This download is visible and keeps a notification after it's completed.
         */
        public static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;

        /**
         * This download doesn't show in the UI or in the notifications.
         */
        public static final int VISIBILITY_HIDDEN = 2;

        /**
         * This download shows in the notifications after it's completed, but it doesn't show in the UI.
         */
        public static final int VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION = 3;

        /** can take any of the following values: {@link #NETWORK_MOBILE} {@link #NETWORK_WIFI} */
        private int mAllowedNetworkTypes = ~0; // default to all network types allowed

        /** if the download is roaming network status will be checked against this flag */
        private boolean mRoamingAllowed = true;

        /** whether the download is stored in the cache destination */
        private boolean mUseCache = false;

        /** determines whether and when the download's notification is visible. */
        private int mNotificationVisibility = VISIBILITY_VISIBLE;

        private final Uri mUri;

        private Uri mDestinationUri;
        private CharSequence mTitle;
        private CharSequence mDescription;
        private String mMimeType;

        /**
         * @param uri the HTTP URI to download.
         */
        public Request(final Uri uri) {
            if (uri == null) {
                throw new NullPointerException();
            }
            String scheme = uri.getScheme();
            if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
                throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
            }
            mUri = uri;
        }

        Request(final String uri) {
            mUri = Uri.parse(uri);
        }

        private void setDestinationFromBase(final File base, final String subPath) {
            if (subPath == null) {
                throw new NullPointerException("subPath cannot be null");
            }
            mDestinationUri = Uri.withAppendedPath(Uri.fromFile(base), subPath);
        }

        /**
         * @param destUri
         */
        public Request setDestinationUri(final Uri destUri) {
            mDestinationUri = destUri;

            return this;
        }

        /**
         * @param mimeType
         */
        public Request setMimeType(final String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        /**
         * @param title
         */
        public Request setTitle(final CharSequence title) {
            mTitle = title;
            return this;
        }

        /**
         * @param description
         */
        public Request setDescription(final CharSequence description) {
            mDescription = description;
            return this;
        }

        /**
         * @param allowedNetworkTypes
         */
        public Request setAllowedNetworkTypes(final int allowedNetworkTypes) {
            mAllowedNetworkTypes = allowedNetworkTypes;
            return this;
        }

        /**
         * @param isAllowed
         */
        public Request setAllowedOverRoaming(final boolean isAllowed) {
            mRoamingAllowed = isAllowed;
            return this;
        }

        /**
         * Sets the notification visibility of this download. {@link #VISIBILITY_VISIBLE} by default.
         * @param vis one of the VISIBILITY_* values
         */
        public Request setNotificationVisibility(final int vis) {
            mNotificationVisibility = vis;
            return this;
        }

        public Request setShowRunningNotification(final boolean show) {
            if (show) {
                return setNotificationVisibility(VISIBILITY_VISIBLE);
            }
            return setNotificationVisibility(VISIBILITY_HIDDEN);
        }

        void pullValues(final ContentValues values, final String key, final Object value) {
            if (value == null) {
                return;
            }
            values.put(key, value.toString());
        }

        ContentValues toContentValues(final String packageName, final String receiverClass) {
            final ContentValues values = new ContentValues();
            values.put("uri", mUri.toString());
            values.put("notificationpackage", packageName);
            values.put("notificationclass", receiverClass);

            if (mDestinationUri != null) {
                // destination 2: explicit file uri
                values.put("destination", 2);
                values.put("hint", mDestinationUri.toString());
                values.put("filename", mDestinationUri.getPath());
            } else {
                // destination 1: cache, 0: external storage
                values.put("destination", mUseCache ? 1 : 0);
            }

            pullValues(values, "title", mTitle);
            pullValues(values, "description", mDescription);
            pullValues(values, "mimetype", mMimeType);
            values.put("allowed_network_types", mAllowedNetworkTypes);
            values.put("visibility", mNotificationVisibility);
            values.put("allow_roaming", mRoamingAllowed);

            return values;
        }

        public Request setDestinationToCache() {
            this.mUseCache = true;
            return this;
        }

        /**
         * Set the destination to a path in the application's external files directory
         * @param context to derive the external files directory
         * @param dirType, the type of the external files directory to use
         * @param subPath, The path value that will be concatenated to the directory root path
         */
        @TargetApi(8)
        public Request setDestinationInExternalFilesDir(final Context context, final String dirType, final String subPath) {
            setDestinationFromBase(context.getExternalFilesDir(dirType), subPath);
            return this;
        }

        /**
         * Set the destination to a path in a public directory of the external storage. The directory is created if
         * it doesn't exist.
         * @param dirType the type of the directory to use such as {@link Environment#DIRECTORY_DOWNLOADS}.
         * @param subPath the path relative to that directory.
         */
        @TargetApi(8)
        public Request setDestinationInExternalPublicDir(final String dirType, final String subPath) {
            final File externalDir = Environment.getExternalStoragePublicDirectory(dirType);
            if (externalDir.exists()) {
                if (!externalDir.isDirectory()) {
                    // If file with requested name exists, bail.
                    throw new IllegalStateException(externalDir.getAbsolutePath() + " already exists and is not a directory");
                }
            } else {
                if (!externalDir.mkdir()) {
                    // If directory doesn't exist and create fails, bail
                    throw new IllegalStateException("Unable to create directory: " + externalDir.getAbsolutePath());
                }
            }
            setDestinationFromBase(externalDir, subPath);
            return this;
        }
    }

    /**
     * @param resolver the content resolver that will be used to access the download provider
     * @param packageName the name of the package making the download request
     * @param receiverClass the name of the class stored as the download's notification class
     */
    public UsuallyDownloadManager(ContentResolver resolver, String packageName, String receiverClass) {
        mResolver = resolver;
        mPackageName = packageName;
        mClassName = receiverClass;
    }

    /**
     * Makes a request to download the given URI.
     * @param request parameters specifying the desired download
     * @return an ID for the download. This ID is used to make future calls related to this download.
     */
    public long enqueue(final Request request) {
        final ContentValues values = request.toContentValues(mPackageName, mClassName);
        final Uri downloadUri = mResolver.insert(Downloads.DownloadColumns.CONTENT_URI, values);
        final long id = Long.parseLong(downloadUri.getLastPathSegment());
        return id;
    }

    /**
     * Get the DownloadProvider URI for the download with the given ID.
     */
    public Uri getDownloadUri(final long id) {
        return ContentUris.withAppendedId(mBaseUri, id);
    }

    /**
     * Install the downloaded file that saved as 'downloadId' on the sdcard. In order to do this, we need to get the
     * filename.
     * @param downloadId the ID of the downloaded file.
     */

    public boolean install(final Context context, final long downloadId) {
        final Cursor cursor = mResolver.query(this.getDownloadUri(downloadId), new String[] { "filename" }, null, null, null);
        String filename = null;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                filename = cursor.getString(0);
            }
            cursor.close();
        }

        if (null != filename) {
            return install(context, filename);
        }
        return false;
    }

    /**
     * Pause the download(s) specified by the given ID(s).
     *
     * @param ids the IDs of the download to pause
     * @return the number of downloads actually paused
     */
    public long pauseDownload(final long... ids) {
        if (null == ids || 0 == ids.length) {
            throw new IllegalArgumentException("input param 'ids' can't be null");
        }

        final ContentValues values = new ContentValues();
        values.put("control", 1);
        values.put("status", 193);

        if (ids.length == 1) {
            return mResolver.update(getDownloadUri(ids[0]), values, null, null);
        }
        return mResolver.update(mBaseUri, values, getWhereClauseForIds(ids), getWhereArgsForIds(ids));
    }

    /**
     * Resume the download(s) specified by the given ID(s).
     *
     * @param ids the IDs of the download to resume
     * @return the number of downloads actually resumed
     */
    public long resumeDownload(final long... ids) {
        if (null == ids || 0 == ids.length) {
            throw new IllegalArgumentException("input param 'ids' can't be null");
        }

        final ContentValues values = new ContentValues();
        values.put("control", 0);
        values.put("status", 192);

        if (ids.length == 1) {
            return mResolver.update(getDownloadUri(ids[0]), values, null, null);
        }

        return mResolver.update(mBaseUri, values, getWhereClauseForIds(ids), getWhereArgsForIds(ids));
    }

    /**
     * Delete the database entries of the given downloads.
     * @param ids the IDs of the download to remove
     * @return the number of downloads actually removed
     */
    public int removeDownload(final long... ids) {
        if (null == ids || 0 == ids.length) {
            throw new IllegalArgumentException("input param 'ids' can't be null");
        }
        final int count = mResolver.delete(mBaseUri, getWhereClauseForIds(ids), getWhereArgsForIds(ids));
        return count;
    }

    static String getWhereClauseForIds(final long[] ids) {
        final StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                whereClause.append("OR ");
            }
            whereClause.append("_id");
            whereClause.append(" = ? ");
        }
        whereClause.append(")");
        return whereClause.toString();
    }

    static String[] getWhereArgsForIds(final long[] ids) {
        final String[] whereArgs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            whereArgs[i] = Long.toString(ids[i]);
        }
        return whereArgs;
    }

    /**
     * Whether the given value means running.
     *
     * @param status, the value to check
     * @return true if the value is 0
     */
    public static boolean isStatusRun(final int status) {
        return status == 0;
    }

    /**
     * Whether the given value means paused.
     *
     * @param status, the value to check
     * @return true if the value is 1
     */
    public static boolean isStatusPause(final int status) {
        return status == 1;
    }

    /**
     * query a DB entry for a file whether is in completed status.
     *
     * @param status, the file's DB status
     * @return true if status equals Downloads.DownloadColumns.isStatusCompleted
     */
    public static boolean isStatusCompleted(final int status) {
        return Downloads.DownloadColumns.isStatusCompleted(status);
    }

    /**
     * Install the downloaded file that saved as 'filename' on the sdcard. Return false if the file is not exists.
     * @param context the application context
     * @param filename the full path filename of the downloaded file.
     */
    public static boolean install(final Context context, final String filename) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final File file = new File(filename);
        if (file.length() <= 0 || !file.exists() || !file.isFile()) {
            return false;
        }
        final Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(context, "cn.ralvonex.light.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            contentUri = Uri.fromFile(file);
        }
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
