/*
 * Serves row counts of TB_HISTORY under a separate historycounts path. Its query override ignores
 * the projection and the sort order and runs SELECT COUNT(_id), so callers get one row with one
 * column. It reports itself as never insertable and supplies no projection map.
 */
package cn.ralvonex.data;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

public class HistoryCountContentAdapter extends ContentAdapter {

    static final String PATH = "historycounts";
    
    private static final int HISTORYS = 1;

    /**
     * Only the bare historycounts path is registered, so numbered sub-paths get NO_MATCH.
     */
    @Override
    protected UriMatcher getUriMatcher(Context context) {
        final String authority = getAuthority(context);
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(authority, PATH, HISTORYS);
        return uriMatcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        return false;
    }

    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    @Override
    public String getTableName() {
        return "TB_HISTORY";
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        // No projection map is supplied, because the query below builds its own column list.
        return null;
    }
    
    /**
     * Example: selection "USERID=?" with args {"7"} becomes SELECT COUNT(_id) FROM TB_HISTORY
     * WHERE USERID=? with 7 bound, and an empty or null selection counts every row. The selection
     * text is appended as given; only the args are bound as parameters.
     */
    @Override
    protected Cursor query(Context context, SQLiteDataBaseHelper helper, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(_id) FROM ");
        sql.append("TB_HISTORY");
        if (!TextUtils.isEmpty(selection)) {
            sql.append(" WHERE ").append(selection);
        }

        Cursor c = db.rawQuery(sql.toString(), selectionArgs);
        // Registers the counts URI on the cursor, so a change notified on that URI can prompt
        // observers to re-query.
        c.setNotificationUri(context.getContentResolver(), uri);
        
        return c;
    }

}
