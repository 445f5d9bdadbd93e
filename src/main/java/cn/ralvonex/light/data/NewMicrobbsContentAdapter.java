/*
 * Maps the TB_NEWMICROBBS table to content URIs under the provider's authority for the
 * ContentAdapter base class. The base class supplies the authority through getAuthority. This
 * class adds the path segment, a matcher that tells the collection URI from a single-row URI
 * ending in a number, a projection map over NewMirobssColumnItems columns in which each name maps
 * to itself, and the table name. Only the collection URI accepts inserts.
 */
package cn.ralvonex.light.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库微吧列表内容提供器
 */
public class NewMicrobbsContentAdapter extends ContentAdapter {

    /**
     * Last path segment of the content URI. RalvonexContentAdapterFactory picks this adapter when a
     * URI's last segment or path matches it.
     */
    public static final String PATH = "newmicrobbses";

    /**
     * Match codes returned by the UriMatcher built in getUriMatcher: 1 for the bare collection
     * path, 2 for the path followed by a numeric id.
     */
    private static final int NEWMICROBBSES = 1;
    private static final int NEWMICROBBS_ID = 2;

    static final String DATABASE_TABLE_NEWMICROBBS = "TB_NEWMICROBBS";
    /**
     * Built once when the class loads, from the column list in createUserColumnItemsProjectionMap,
     * and shared by every instance.
     */
    private static Map<String, String> sNewMicrobbsItemsProjectionMap = createUserColumnItemsProjectionMap();

    public NewMicrobbsContentAdapter() {
    }

    /**
     * Each column maps to its own name, so a requested column passes through unchanged. A table
     * column left out of this list has no entry in the map, so a new column needs its own line
     * here.
     */
    static Map<String, String> createUserColumnItemsProjectionMap() {
        Map<String, String> columnItems = new HashMap<String, String>();

        columnItems.put(NewMirobssColumnItems._ID, NewMirobssColumnItems._ID);
        columnItems.put(NewMirobssColumnItems.NAME, NewMirobssColumnItems.NAME);
        columnItems.put(NewMirobssColumnItems.TYPE, NewMirobssColumnItems.TYPE);
        columnItems.put(NewMirobssColumnItems.ICON_RES_ID, NewMirobssColumnItems.ICON_RES_ID);
        columnItems.put(NewMirobssColumnItems.LATEST_CONTENT_TITLE, NewMirobssColumnItems.LATEST_CONTENT_TITLE);
        columnItems.put(NewMirobssColumnItems.TIME_STAMP, NewMirobssColumnItems.TIME_STAMP);
        columnItems.put(NewMirobssColumnItems.DELETE_TIME, NewMirobssColumnItems.DELETE_TIME);
        columnItems.put(NewMirobssColumnItems.USERID, NewMirobssColumnItems.USERID);
        columnItems.put(NewMirobssColumnItems.CATEGORYID, NewMirobssColumnItems.CATEGORYID);
        columnItems.put(NewMirobssColumnItems.UNREADED_NUMBER, NewMirobssColumnItems.UNREADED_NUMBER);
        columnItems.put(NewMirobssColumnItems.UNREADED_FLAG, NewMirobssColumnItems.UNREADED_FLAG);
        columnItems.put(NewMirobssColumnItems.DELETE_FLAG, NewMirobssColumnItems.DELETE_FLAG);
        columnItems.put(NewMirobssColumnItems.PERMISSION, NewMirobssColumnItems.PERMISSION);
        columnItems.put(NewMirobssColumnItems.UNCLETYPE, NewMirobssColumnItems.UNCLETYPE);
        columnItems.put(NewMirobssColumnItems.FAILDE_FLAG, NewMirobssColumnItems.FAILDE_FLAG);
        columnItems.put(NewMirobssColumnItems.ENTITYDATA, NewMirobssColumnItems.ENTITYDATA);
        columnItems.put(NewMirobssColumnItems.LIVE_STATUS, NewMirobssColumnItems.LIVE_STATUS);
        columnItems.put(NewMirobssColumnItems.CREATE_USER_ID, NewMirobssColumnItems.CREATE_USER_ID);
        columnItems.put(NewMirobssColumnItems.ARTICLETYPE, NewMirobssColumnItems.ARTICLETYPE);
        columnItems.put(NewMirobssColumnItems.INDEXID, NewMirobssColumnItems.INDEXID);

        columnItems.put(NewMirobssColumnItems.BBSITEMID, NewMirobssColumnItems.BBSITEMID);
        columnItems.put(NewMirobssColumnItems.BBSARTICLEID, NewMirobssColumnItems.BBSARTICLEID);

        return columnItems;
    }

    protected Map<String, String> getColumItemProjectionMap() {
        return sNewMicrobbsItemsProjectionMap;
    }

    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    /**
     * A fresh matcher is built on each call. Because "#" accepts only a numeric segment,
     * .../newmicrobbses/12 gives NEWMICROBBS_ID, while a non-numeric segment or another path gives
     * NO_MATCH.
     */
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, PATH, NEWMICROBBSES);
        matcher.addURI(authority, PATH + "/#", NEWMICROBBS_ID);
        return matcher;
    }

    /**
     * Inserts are allowed only on the collection URI: .../newmicrobbses matches NEWMICROBBSES and
     * returns true, while .../newmicrobbses/12 matches NEWMICROBBS_ID and returns false.
     */
    @Override
    public boolean isInsertable(Context context, Uri uri) {
        return getUriMatcher(context).match(uri) == NEWMICROBBSES;
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLE_NEWMICROBBS;
    }
}
