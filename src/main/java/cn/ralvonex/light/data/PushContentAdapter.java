/*
 * Exposes the TB_PUSH table through the ContentAdapter base class under the path segment pushs.
 * PushDBDataManager creates an instance on each call to obtain the collection URI.
 * RalvonexContentAdapterFactory picks this adapter for URIs whose path matches that segment. The
 * projection map lists the ten push columns under their own names.
 */
package cn.ralvonex.light.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库推送消息内容提供器
 */
public class PushContentAdapter extends ContentAdapter {

    /**
     * Path segment of every URI this adapter serves. The factory tests it both as the last segment
     * and as "/pushs" anywhere inside the path.
     */
    public static final String PATH = "pushs";

    /**
     * Match codes from getUriMatcher: PUSHS for the collection URI, PUSH_ID for a URI ending in a
     * numeric row id.
     */
    private static final int PUSHS = 1;
    private static final int PUSH_ID = 2;

    private final static String DATABASE_TABLE_PUSH = "TB_PUSH";
    private static Map<String, String> sPushColumnItemsProjectionMap = createUserColumnItemsProjectionMap();

    public PushContentAdapter() {
    }

    static Map<String, String> createUserColumnItemsProjectionMap() {
        Map<String, String> columnItems = new HashMap<String, String>();

        columnItems.put(PushColumnItems._ID, PushColumnItems._ID);
        columnItems.put(PushColumnItems.PUSHID, PushColumnItems.PUSHID);
        columnItems.put(PushColumnItems.PUSHTYPE, PushColumnItems.PUSHTYPE);
        columnItems.put(PushColumnItems.USERID, PushColumnItems.USERID);
        columnItems.put(PushColumnItems.PUSHTIME, PushColumnItems.PUSHTIME);
        columnItems.put(PushColumnItems.PUSHDATA, PushColumnItems.PUSHDATA);
        columnItems.put(PushColumnItems.READTIME, PushColumnItems.READTIME);
        columnItems.put(PushColumnItems.ISMESSAGETYPE, PushColumnItems.ISMESSAGETYPE);
        columnItems.put(PushColumnItems.TITLE, PushColumnItems.TITLE);
        columnItems.put(PushColumnItems.CONTENT, PushColumnItems.CONTENT);

        return columnItems;
    }

    protected Map<String, String> getColumItemProjectionMap() {
        return sPushColumnItemsProjectionMap;
    }

    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, PATH, PUSHS);
        matcher.addURI(authority, PATH + "/#", PUSH_ID);
        return matcher;
    }

    /**
     * Inserts go only to the collection URI, which is the URI that PushDBDataManager.insert
     * passes.
     */
    @Override
    public boolean isInsertable(Context context, Uri uri) {
        return getUriMatcher(context).match(uri) == PUSHS;
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLE_PUSH;
    }
}
