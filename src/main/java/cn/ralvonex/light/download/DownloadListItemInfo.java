/*
 * from builds a new object from the cursor's current row, and updateFromDatabase overwrites the
 * database fields of an existing object in place, leaving mChecked as it was. Each column is
 * looked up with getColumnIndexOrThrow, so a cursor lacking any of the nine columns throws
 * IllegalArgumentException. The cursor must already sit on a row and is not moved.
 */
package cn.ralvonex.light.download;

import android.content.Context;
import android.database.Cursor;

/**
 * One row of the download list as read from the downloads table, and whether it is checked in the
 * selection mode. The checked flag lives only here; refreshing from the database keeps it.
 */
public class DownloadListItemInfo {

    public long mId;
    public String mTitle;
    public String mUri;
    public String mFileName;
    public String mMimeType;
    public int mStatus;
    public long mTotalBytes;
    public long mCurrentBytes;
    public long mLastMod;
    /**
     * Not stored in the table: it is false for every object built by from and changes only through
     * setChecked.
     */
    private boolean mChecked;

    public static DownloadListItemInfo from(Context context, Cursor cursor) {
        DownloadListItemInfo info = new DownloadListItemInfo();
        updateFromDatabase(context, cursor, info);
        return info;
    }

    public static void updateFromDatabase(Context context, Cursor cursor, DownloadListItemInfo info) {
        info.mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        // String columns may come back null; DownloadListItem shows a placeholder for a null or
        // empty title.
        info.mTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        info.mUri = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
        info.mFileName = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
        info.mMimeType = cursor.getString(cursor.getColumnIndexOrThrow("mimetype"));
        info.mStatus = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        info.mTotalBytes = cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes"));
        info.mCurrentBytes = cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes"));
        info.mLastMod = cursor.getLong(cursor.getColumnIndexOrThrow("lastmod"));
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }
}
