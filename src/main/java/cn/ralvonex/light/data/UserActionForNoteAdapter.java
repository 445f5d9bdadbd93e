/*
 * Exposes TB_NOTE_ACTION_DATA through the ContentAdapter base under the "useraction" path. It
 * supplies the table name, a projection map of the allowed columns, a content URI built from
 * getAuthority, and a UriMatcher holding that one path. Inserts are accepted only for URIs that
 * match it.
 */
package cn.ralvonex.light.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;

import java.util.HashMap;
import java.util.Map;

public class UserActionForNoteAdapter extends ContentAdapter {

    public static final String PATH = "useraction";
    public static final String USER_ACTION_NOT_TABLE_NAME = "TB_NOTE_ACTION_DATA";
    private static final int USER_ACTION_FOR_NOTE = 1;

    /**
     * Maps each column name to itself; ITEMID resolves to the categoryid column.
     */
    private static final Map<String, String> sProjectionMap = new HashMap<String, String>();
    static {
        sProjectionMap.put(UserActionForNoteColumnItems._ID, UserActionForNoteColumnItems._ID);
        sProjectionMap.put(UserActionForNoteColumnItems.USERID, UserActionForNoteColumnItems.USERID);
        sProjectionMap.put(UserActionForNoteColumnItems.ITEMID, UserActionForNoteColumnItems.ITEMID);
        sProjectionMap.put(UserActionForNoteColumnItems.NOTEID, UserActionForNoteColumnItems.NOTEID);
        sProjectionMap.put(UserActionForNoteColumnItems.READMODE, UserActionForNoteColumnItems.READMODE);
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sProjectionMap;
    }

    @Override
    public Uri getContentUri(Context context) {
        String authority = getAuthority(context);
        return Uri.parse("content://" + authority + "/" + PATH);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, PATH, USER_ACTION_FOR_NOTE);
        return uriMatcher;
    }

    @Override
    protected boolean isInsertable(Context context, Uri uri) {
        // A new matcher is built on each call, and any other URI gives NO_MATCH, so the insert is
        // refused.
        UriMatcher uriMatcher = getUriMatcher(context);
        return uriMatcher.match(uri) == USER_ACTION_FOR_NOTE;
    }

    @Override
    public String getTableName() {
        return USER_ACTION_NOT_TABLE_NAME;
    }
}
