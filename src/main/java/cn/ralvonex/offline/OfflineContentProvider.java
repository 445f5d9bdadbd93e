/*
 * Serves offline download records and their page data from OfflineDataBaseHelper's SQLite database
 * through the ContentProvider interface. onCreate must run first: it makes the helper and the
 * UriMatcher, and every operation goes through matchType, which maps a URI path to one of seven
 * codes. Four codes address the download table or the data table, as a whole or by row id, and
 * support query, update and delete; the two whole-table codes also accept inserts. The three
 * aggregate codes work only in query, through hand-built SQL. Writes notify observers of the URI
 * they touched, and each returned cursor is registered on the URI it was read from.
 */
package cn.ralvonex.offline;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 离线内容管理类
 */
public class OfflineContentProvider extends ContentProvider {
    private static final String DEFAULT_AUTHORITY = "cn.ralvonex.provider.offline";
    private final static String TAG = "OfflineContentProvider";
    /**
     * Each map sends a column name to itself. Handed to SQLiteQueryBuilder, a map limits a
     * projection to these names: a null projection selects every mapped column, and a name outside
     * the map is rejected with IllegalArgumentException. EXT1, EXT2 and EXT3 exist in the download
     * table but are not in this map.
     */
    private static Map<String, String> sDownloadColumnItemsProjectionMap = null;
    private static Map<String, String> sDownloadDataColumnItemsProjectionMap = null;

    /**
     * Applied by the table queries when the caller passes no sort order, so the rows with the
     * highest _id come first.
     */
    private static final String DEFAULT_ODEDER = "_id DESC";

    /**
     * Match codes returned by the UriMatcher. An unregistered path matches as UriMatcher.NO_MATCH
     * (-1), which falls to the default branch of each switch and throws.
     */
    private static final int DOWNLOADS = 1;
    private static final int DOWNLOAD_ID = 2;
    private static final int DOWNLOADDATAS = 3;
    private static final int DOWNLOADDATA_ID = 4;
    private static final int DOWNLOADCOUNT = 5;
    private final static int DOWNLOADPAGEMAX = 6;
    private static final int DOWNLOAD_UPDATE_COUNT = 7;
    private OfflineDataBaseHelper mOfflineDataBaseHelper;
    private UriMatcher mUriMatcher;

    private static Map<String, String> buildOfflineColumnItemsProjectionMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("_id", "_id");
        map.put("TYPE", "TYPE");
        map.put("TITLE", "TITLE");
        map.put("WRITERID", "WRITERID");
        map.put("WRITER", "WRITER");
        map.put("CATEGORYNAME", "CATEGORYNAME");
        map.put("URL", "URL");
        map.put("PAGEINDEX", "PAGEINDEX");
        map.put("PAGECOUNT", "PAGECOUNT");
        map.put("BOOKCHAPTERID", "BOOKCHAPTERID");
        map.put("DOWNLOADSTATE", "DOWNLOADSTATE");
        map.put("DOWNLOADFLAG", "DOWNLOADFLAG");
        map.put("FILEVERSION", "FILEVERSION");
        map.put("TIME_STAMP", "TIME_STAMP");
        map.put("USERID", "USERID");
        map.put("NOTE_TYPE_PUBLISH", "NOTE_TYPE_PUBLISH");
        map.put("LAST_UPDATETIME", "LAST_UPDATETIME");
        map.put("FILE_INDEX", "FILE_INDEX");
        map.put("SDOFFLINEID", "SDOFFLINEID");
        map.put("CATEGORYID", "CATEGORYID");
        map.put("NOTEID", "NOTEID");
        map.put("STOPFLAG", "STOPFLAG");
        map.put("ATTACHDATA", "ATTACHDATA");
        map.put("HASNEW", "HASNEW");
        map.put("LAST_REPLY_TIME", "LAST_REPLY_TIME");
        return map;
    }

    private static Map<String, String> createOfflineDataColumnItemsProjectionMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("_id", "_id");
        map.put("PARENTID", "PARENTID");
        map.put("CATEGORYID", "CATEGORYID");
        map.put("NOTEID", "NOTEID");
        map.put("PAGEINDEX", "PAGEINDEX");
        map.put("NOTEDATA", "NOTEDATA");
        map.put("TIME_STAMP", "TIME_STAMP");
        return map;
    }

    private void createURIMatcher() {
        // The # wildcard accepts digits only. As a result, the id segment that later gets joined
        // into ROWID= clauses is always numeric.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Paths are registered under the authority OfflineManager gives for this context, so a URI
        // with any other authority returns NO_MATCH.
        mUriMatcher.addURI(getAuthority(), "offlines", DOWNLOADS);
        mUriMatcher.addURI(getAuthority(), "offlines/#", DOWNLOAD_ID);
        mUriMatcher.addURI(getAuthority(), "offlineitems", DOWNLOADDATAS);
        mUriMatcher.addURI(getAuthority(), "offlineitems/#", DOWNLOADDATA_ID);
        mUriMatcher.addURI(getAuthority(), "offlinecount", DOWNLOADCOUNT);
        mUriMatcher.addURI(getAuthority(), "maxpage", DOWNLOADPAGEMAX);
        // The path is the constant OfflineManager.DOWNLOAD_UPDATE_COUNT, so a caller building this
        // URI must use that same constant.
        mUriMatcher.addURI(getAuthority(), OfflineManager.DOWNLOAD_UPDATE_COUNT, DOWNLOAD_UPDATE_COUNT);
    }

    /**
     * 获取匹配值
     * 
     * @param uri 资源标识
     * @return int 类型
     */
    private int matchType(Uri uri) {
        // mUriMatcher is set in onCreate. Before that, every URI is reported as unknown instead of
        // failing with a NullPointerException.
        if (mUriMatcher == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return mUriMatcher.match(uri);
    }

    static {
        sDownloadColumnItemsProjectionMap = buildOfflineColumnItemsProjectionMap();
        sDownloadDataColumnItemsProjectionMap = createOfflineDataColumnItemsProjectionMap();
    }

    /**
     * Called from onCreate. A subclass can override it to supply a different helper.
     */
    protected OfflineDataBaseHelper createOfflineDataBaseHelper() {
        return new OfflineDataBaseHelper(this.getContext());
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        final SQLiteDatabase db = mOfflineDataBaseHelper.getWritableDatabase();
        int count;
        String tableName;
        switch (matchType(uri)) {
            case DOWNLOADS:
                tableName = OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOAD;
                count = db.delete(tableName, where, whereArgs);
                break;
            case DOWNLOAD_ID:
                tableName = OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOAD;
                // Segment 0 is the table path and segment 1 is the numeric id. For example,
                // offlines/12 with where STOPFLAG=1 deletes with ROWID=12 AND (STOPFLAG=1). The
                // parentheses keep an OR in the caller's clause from widening the id condition.
                String segment = uri.getPathSegments().get(1);
                count = db.delete(
                        tableName,
                        "ROWID=" + segment
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case DOWNLOADDATAS:
                tableName = OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOADDATA;
                count = db.delete(tableName, where, whereArgs);
                break;
            case DOWNLOADDATA_ID:
                tableName = OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOADDATA;
                String segment1 = uri.getPathSegments().get(1);
                count = db.delete(
                        tableName,
                        "ROWID=" + segment1
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are told about the URI exactly as given, whether or not any row was removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public String getAuthority() {
        return OfflineManager.getAuthority(getContext());
    }

    @Override
    public String getType(Uri uri) {
        // Only the four table codes have a MIME type; the count and maximum URIs reach the default
        // branch and throw. Both tables report the same type strings, so the type tells a list
        // from a single row but not one table from the other.
        switch (matchType(uri)) {
            case DOWNLOADS:
                return "vnd.android.cursor.dir/vnd.google.note";

            case DOWNLOAD_ID:
            case DOWNLOADDATA_ID:
                return "vnd.android.cursor.item/vnd.google.note";

            case DOWNLOADDATAS:
                return "vnd.android.cursor.dir/vnd.google.note";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (initialValues == null) {
            throw new IllegalArgumentException("initialValues can not be null");
        }

        int type = matchType(uri);
        // Only the whole-table URIs accept inserts. An id URI or an aggregate URI throws here.
        if (type != DOWNLOADS && type != DOWNLOADDATAS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues values = new ContentValues(initialValues);
        final SQLiteDatabase db = mOfflineDataBaseHelper.getWritableDatabase();
        String tableName;
        if (type == DOWNLOADS) {
            tableName = OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOAD;
        } else {
            tableName = OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOADDATA;
        }
        long rowId = db.insert(tableName, null, values);
        // SQLiteDatabase.insert returns -1 on failure, so a positive id is the success test. For
        // example, an insert into offlines that yields row 7 both notifies and returns offlines/7.
        if (rowId > 0) {
            Uri dlUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(dlUri, null);
            return dlUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        this.mOfflineDataBaseHelper = createOfflineDataBaseHelper();
        createURIMatcher();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs,
            String sortOrder) {
        final int type = matchType(uri);
        // The three aggregate URIs ignore projection and sortOrder. Each returns a cursor with one
        // row and one column, computed over the download table or the data table.
        if (type == DOWNLOAD_UPDATE_COUNT) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOAD);
            final SQLiteDatabase db = mOfflineDataBaseHelper.getReadableDatabase();
            StringBuffer stringBuffer = new StringBuffer();
            // COUNT(HASNEW) counts rows whose HASNEW is not null. HASNEW defaults to 0, so without
            // a where clause this counts rows with 0 as well as rows with 1.
            stringBuffer.append("SELECT COUNT(HASNEW) FROM ")
                    .append(OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOAD);
            if (!TextUtils.isEmpty(where)) {
                // 1>0 is always true, so the caller's clause can follow AND without checking
                // whether it is the first condition. For example, where HASNEW=? gives SELECT
                // COUNT(HASNEW) FROM TB_DOWNLOAD WHERE 1>0 AND HASNEW=?, with whereArgs bound to
                // the ?.
                stringBuffer.append(" WHERE 1>0 AND ").append(where);
            }

            Cursor c = db.rawQuery(stringBuffer.toString(), whereArgs);
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        } else if (type == DOWNLOADCOUNT) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOAD);
            final SQLiteDatabase db = mOfflineDataBaseHelper.getReadableDatabase();
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("SELECT COUNT(_id) FROM ")
                    .append(OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOAD);
            if (!TextUtils.isEmpty(where)) {
                stringBuffer.append(" WHERE 1>0 AND ").append(where);
            }

            Cursor c = db.rawQuery(stringBuffer.toString(), whereArgs);

            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        } else if (type == DOWNLOADPAGEMAX) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOADDATA);
            final SQLiteDatabase db = mOfflineDataBaseHelper.getReadableDatabase();
            StringBuffer stringBuffer = new StringBuffer();
            // When no row matches, MAX yields one row holding NULL rather than no rows, so the
            // caller sees a null value.
            stringBuffer.append("SELECT MAX(PAGEINDEX) FROM ")
                    .append(OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOADDATA);
            if (!TextUtils.isEmpty(where)) {
                stringBuffer.append(" WHERE 1>0 AND ").append(where);
            }
            Cursor c = db.rawQuery(stringBuffer.toString(), whereArgs);
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        } else {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            switch (type) {
                case DOWNLOADS:
                    qb.setTables(OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOAD);
                    qb.setProjectionMap(sDownloadColumnItemsProjectionMap);
                    break;
                case DOWNLOAD_ID:
                    qb.setTables(OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOAD);
                    qb.setProjectionMap(sDownloadColumnItemsProjectionMap);
                    String segment = uri.getPathSegments().get(1);
                    // SQLiteQueryBuilder joins appended where text and the caller's selection with
                    // AND. For example, offlines/3 with where USERID=? returns row 3 only if it
                    // also matches.
                    qb.appendWhere("ROWID=" + segment);
                    break;
                case DOWNLOADDATAS:
                    qb.setTables(OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOADDATA);
                    qb.setProjectionMap(sDownloadDataColumnItemsProjectionMap);
                    break;
                case DOWNLOADDATA_ID:
                    qb.setTables(OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOADDATA);
                    qb.setProjectionMap(sDownloadDataColumnItemsProjectionMap);
                    String segment1 = uri.getPathSegments().get(1);
                    qb.appendWhere("ROWID=" + segment1);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }

            String orderBy;
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = DEFAULT_ODEDER;
            } else {
                orderBy = sortOrder;
            }

            final SQLiteDatabase db = mOfflineDataBaseHelper.getReadableDatabase();
            Cursor c = qb.query(db, projection, where, whereArgs, null, null, orderBy);
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        final SQLiteDatabase db = mOfflineDataBaseHelper.getWritableDatabase();
        int count;
        String tableName;
        int matchType = matchType(uri);
        // Routes exactly as delete does, but applies values. The insert-only and aggregate URIs
        // throw here as well.
        switch (matchType) {
            case DOWNLOADS:
                tableName = OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOAD;
                count = db.update(tableName, values, where, whereArgs);
                break;
            case DOWNLOAD_ID:
                tableName = OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOAD;
                String segment = uri.getPathSegments().get(1);
                count = db.update(
                        tableName,
                        values,
                        "ROWID=" + segment
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case DOWNLOADDATAS:
                tableName = OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOADDATA;
                count = db.update(tableName, values, where, whereArgs);
                break;
            case DOWNLOADDATA_ID:
                tableName = OfflineDataBaseHelper.DATABASE_TABLE_DOWNLOADDATA;
                String segment1 = uri.getPathSegments().get(1);
                count = db.update(
                        tableName,
                        values,
                        "ROWID=" + segment1
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
