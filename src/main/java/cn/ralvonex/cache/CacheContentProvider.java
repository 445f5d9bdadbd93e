/*
 * Exposes one SQLite database with three cache tables through a ContentProvider. getTable maps
 * each URI to a table through URI_MATCHER, and query, insert, update and delete pass the caller's
 * selection straight to SQLiteDatabase on that table. The open helper is created in onCreate and
 * every call goes through it. The database itself opens lazily, on the first getReadableDatabase
 * or getWritableDatabase call.
 */
package cn.ralvonex.cache;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Temporary content cache: pages of threads (NoteCacheDataManager), blog contents
 * (BlogCacheDataManager) and book chapters (BookCacheDataManager), one table each.
 */
public class CacheContentProvider extends ContentProvider {

    public static final String AUTHORITY = "cn.ralvonex.cache.cachecontentprovider";

    /**
     * A projection of only the row id column, which all three tables share.
     */
    public static final String[] ID_PROJECTION = new String[]{"_id"};

    static final String TABLE_NOTE = "notecontent";
    static final String TABLE_BLOG = "blogcontent";
    static final String TABLE_BOOK = "bookcontent";

    private static final String DATABASE_NAME = "tempcache.db";
    /**
     * Raising this version runs onUpgrade, which drops and recreates all three tables, so every
     * cached row is lost.
     */
    private static final int DATABASE_VERSION = 1;

    private static final int NOTE = 1;
    private static final int BLOG = 2;
    private static final int BOOK = 3;

    /**
     * Only the bare table paths are registered, so a URI with an id appended, such as the one
     * insert returns, matches nothing.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_NOTE, NOTE);
        URI_MATCHER.addURI(AUTHORITY, TABLE_BLOG, BLOG);
        URI_MATCHER.addURI(AUTHORITY, TABLE_BOOK, BOOK);
    }

    private SQLiteOpenHelper mHelper;

    private static class CacheDataBaseHelper extends SQLiteOpenHelper {

        CacheDataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each table keys its rows by what it caches: category, thread and page for notes;
            // blog and article for blogs; book and chapter for books. Each stores the payload as a
            // BLOB beside a TIME_STAMP string.
            db.execSQL("CREATE TABLE " + TABLE_NOTE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "CATEGORYID TEXT, NOTEID INTEGER, PAGEINDEX INTEGER, NOTEDATA BLOB, TIME_STAMP TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_BLOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "BLOGID INTEGER, ARTICLEID INTEGER, BLOGDATA BLOB, TIME_STAMP TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_BOOK + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "BOOKID TEXT, CHAPTERID TEXT, BOOKDATA BLOB, FIRSTCHAPTER TEXT, TIME_STAMP TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOG);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK);
            onCreate(db);
        }
    }

    private static String getTable(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case NOTE:
                return TABLE_NOTE;
            case BLOG:
                return TABLE_BLOG;
            case BOOK:
                return TABLE_BOOK;
            default:
                // Any other URI fails with IllegalArgumentException before the database is
                // touched.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new CacheDataBaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // groupBy and having are always null, so a query is a plain filtered, ordered select.
        return mHelper.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Every table reports a directory MIME type, for example
        // "vnd.android.cursor.dir/vnd.ralvonex.notecontent".
        return "vnd.android.cursor.dir/vnd.ralvonex." + getTable(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = mHelper.getWritableDatabase().insert(getTable(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null URI here; otherwise
        // the new row id is appended to the table URI.
        if (rowId < 0) {
            return null;
        }
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
    }
}
