package cn.ralvonex.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Download provider base: keeps the rows of the ordinary file downloads (the columns
 * UsuallyDownloadManager writes and UsuallyDownloadInfo reads) in its own database, under
 * my_downloads and all_downloads of the subclass's authority, and starts the subclass's download
 * service when a download is added or its control changes.
 */
public abstract class UsuallyDownloadProvider extends ContentProvider {
    private static final String DB_NAME = "downloads.db";
    private static final int DB_VERSION = 1;
    private static final String DB_TABLE = "downloads";

    private static final int MY_DOWNLOADS = 1;
    private static final int MY_DOWNLOADS_ID = 2;
    private static final int ALL_DOWNLOADS = 3;
    private static final int ALL_DOWNLOADS_ID = 4;

    private UriMatcher mUriMatcher;
    private SQLiteOpenHelper mOpenHelper;

    /**
     * The authority this provider is registered under.
     */
    public abstract String getAuthority();

    /**
     * The download service started for new or resumed downloads.
     */
    public abstract Class getStartServerClassName();

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + DB_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "uri TEXT, hint TEXT, filename TEXT, mimetype TEXT, destination INTEGER,"
                    + "visibility INTEGER, control INTEGER DEFAULT 0, status INTEGER DEFAULT 190,"
                    + "numfailed INTEGER DEFAULT 0, lastmod BIGINT, notificationpackage TEXT,"
                    + "notificationclass TEXT, notificationextras TEXT, referer TEXT,"
                    + "total_bytes INTEGER DEFAULT -1, current_bytes INTEGER DEFAULT 0,"
                    + "allowed_network_types INTEGER DEFAULT -1, allow_roaming INTEGER DEFAULT 1,"
                    + "title TEXT, description TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(getAuthority(), "my_downloads", MY_DOWNLOADS);
        mUriMatcher.addURI(getAuthority(), "my_downloads/#", MY_DOWNLOADS_ID);
        mUriMatcher.addURI(getAuthority(), "all_downloads", ALL_DOWNLOADS);
        mUriMatcher.addURI(getAuthority(), "all_downloads/#", ALL_DOWNLOADS_ID);
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case MY_DOWNLOADS:
            case ALL_DOWNLOADS:
                return "vnd.android.cursor.dir/download";
            default:
                return "vnd.android.cursor.item/download";
        }
    }

    private int match(Uri uri) {
        int match = mUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return match;
    }

    /**
     * Adds the row id of an item URI to the caller's selection.
     */
    private static String whereWithId(Uri uri, int match, String selection) {
        if (match != MY_DOWNLOADS_ID && match != ALL_DOWNLOADS_ID) {
            return selection;
        }
        String idClause = "_id=" + ContentUris.parseId(uri);
        return (selection == null || selection.length() == 0) ? idClause : idClause + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(DB_TABLE);
        Cursor cursor = builder.query(mOpenHelper.getReadableDatabase(), projection,
                whereWithId(uri, match, selection), selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        if (match != MY_DOWNLOADS && match != ALL_DOWNLOADS) {
            throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
        }
        ContentValues filteredValues = new ContentValues(values);
        if (!filteredValues.containsKey("status")) {
            filteredValues.put("status", 190);
        }
        filteredValues.put("lastmod", System.currentTimeMillis());
        long rowID = mOpenHelper.getWritableDatabase().insert(DB_TABLE, null, filteredValues);
        if (rowID == -1) {
            return null;
        }
        startDownloadService();
        notifyContentChanged();
        return ContentUris.withAppendedId(Downloads.DownloadColumns.CONTENT_URI, rowID);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = mOpenHelper.getWritableDatabase().update(DB_TABLE, values,
                whereWithId(uri, match, selection), selectionArgs);
        if (count > 0) {
            // A pause or resume is carried out by the service.
            if (values.containsKey("control")) {
                startDownloadService();
            }
            notifyContentChanged();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = mOpenHelper.getWritableDatabase().delete(DB_TABLE, whereWithId(uri, match, selection), selectionArgs);
        if (count > 0) {
            notifyContentChanged();
        }
        return count;
    }

    private void startDownloadService() {
        Context context = getContext();
        context.startService(new Intent(context, getStartServerClassName()));
    }

    private void notifyContentChanged() {
        getContext().getContentResolver().notifyChange(Downloads.DownloadColumns.ALL_DOWNLOADS_CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(Downloads.DownloadColumns.CONTENT_URI, null);
    }
}
