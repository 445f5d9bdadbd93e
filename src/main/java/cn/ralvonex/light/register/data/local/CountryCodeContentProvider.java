/*
 * Exposes the country table and the users table of one SQLite database through two content URIs.
 * onCreate builds the database helper and a UriMatcher that maps the default path to code 1 and
 * the users path to code 2. Each CRUD method matches the incoming URI, picks the table for that
 * code, and passes the caller's selection, values and sort order to SQLiteDatabase unchanged. An
 * unknown URI is not an error: delete and update return 0, and insert and query return null.
 */
package cn.ralvonex.light.register.data.local;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * provider - countrycode
 */

public class CountryCodeContentProvider extends ContentProvider {

    /**
     * ContentResolver calls on these URIs reach this provider only if this string equals the
     * authority it is registered under.
     */
    private static String AUTHORITY = "cn.ralvonex.light.provider.countrycode";

    private static String DEFAULT_PATH = "path";

    /**
     * The path "path" maps to matcher code 1, the country table.
     */
    public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DEFAULT_PATH);

    private CountryCodeSQLiteOpenHelper mSQLiteOpenHelper;

    private static String PATH_USERS = "users";

    /**
     * AccountManagerHelper inserts user rows here, and the matcher maps this path to code 2.
     */
    public static final Uri CONTENT_USERS = Uri.parse("content://" + AUTHORITY + "/" + PATH_USERS);

    private UriMatcher uriMatcher;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            return 0;
        }
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = CountryCodeSQLiteOpenHelper.TABLE_NAME;
                break;
            case 2:
                tableName = CountryCodeSQLiteOpenHelper.TABLE_USERS;
                break;
        }
        // selection is passed through unchanged, so a null selection deletes every row of the
        // chosen table, and the returned count includes all of them.
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        int count = db.delete(tableName, selection, selectionArgs);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // The same directory MIME type is returned for both paths, and also for URIs the matcher
        // rejects.
        return "vnd.android.cursor.dir/" + AUTHORITY;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            return null;
        }
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = CountryCodeSQLiteOpenHelper.TABLE_NAME;
                break;
            case 2:
                tableName = CountryCodeSQLiteOpenHelper.TABLE_USERS;
                break;
        }
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        long rowId = db.insert(tableName, null, values);
        // db.insert reports failure as -1, so an id is appended only when the row id is positive;
        // for row 5, .../users becomes .../users/5. On failure the caller gets back the URI it
        // passed in.
        Uri insertUri = uri;
        if (rowId > 0) {
            insertUri = ContentUris.withAppendedId(uri, rowId);
        }
        return insertUri;
    }

    @Override
    public boolean onCreate() {
        mSQLiteOpenHelper = new CountryCodeSQLiteOpenHelper(getContext());
        // onCreate runs before any other provider method, so the helper and the matcher are set by
        // the time a CRUD call arrives.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, DEFAULT_PATH, 1);
        uriMatcher.addURI(AUTHORITY, PATH_USERS, 2);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            return null;
        }
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = CountryCodeSQLiteOpenHelper.TABLE_NAME;
                break;
            case 2:
                tableName = CountryCodeSQLiteOpenHelper.TABLE_USERS;
                break;
        }
        SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
        // Grouping and having are always null, and the caller owns the returned cursor and must
        // close it.
        return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            return 0;
        }
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = CountryCodeSQLiteOpenHelper.TABLE_NAME;
                break;
            case 2:
                tableName = CountryCodeSQLiteOpenHelper.TABLE_USERS;
                break;
        }
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        int count = db.update(tableName, values, selection, selectionArgs);
        return count;
    }
}
