/*
 * Maps the TB_ORDERBLOGINFOS table to content URIs in the same pattern as the other adapters in
 * this package. It supplies a projection map over six BlogInfoColumnItems columns, each mapped to
 * its own name, a matcher for the collection path and for a numeric row id, and the table name for
 * the ContentAdapter base class.
 */
package cn.ralvonex.light.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;

import java.util.HashMap;
import java.util.Map;

public class OrderBlogInfoContentAdapter extends ContentAdapter {

    public static final String PATH = "orderbloginfos";

    /**
     * Match codes: 1 for .../orderbloginfos and 2 for .../orderbloginfos/<number>.
     */
    private static final int ORDERE_BLOGINFOS = 1;
    private static final int ORDER_BLOGINFOS_ID = 2;

    static final String DATABASE_TABLE_ORDERBLOGINFOS = "TB_ORDERBLOGINFOS";

    public OrderBlogInfoContentAdapter() {
    }

    /**
     * Declared after the constructor but still built once when the class loads. It reuses the
     * BlogInfoColumnItems column names, so this table shares that column set.
     */
    private static Map<String, String> sBlogInfosItemsProjectionMap = createColumnItemsProjectionMap();

    static Map<String, String> createColumnItemsProjectionMap() {
        Map<String, String> columnItems = new HashMap<String, String>();
        columnItems.put(BlogInfoColumnItems._ID, BlogInfoColumnItems._ID);
        columnItems.put(BlogInfoColumnItems.NAME, BlogInfoColumnItems.NAME);
        columnItems.put(BlogInfoColumnItems.DESCRIPTION, BlogInfoColumnItems.DESCRIPTION);
        columnItems.put(BlogInfoColumnItems.ICON_RES_ID, BlogInfoColumnItems.ICON_RES_ID);
        columnItems.put(BlogInfoColumnItems.BLOGID, BlogInfoColumnItems.BLOGID);
        columnItems.put(BlogInfoColumnItems.USERID, BlogInfoColumnItems.USERID);
        return columnItems;
    }

    protected Map<String, String> getColumItemProjectionMap() {
        return sBlogInfosItemsProjectionMap;
    }

    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, PATH, ORDERE_BLOGINFOS);
        matcher.addURI(authority, PATH + "/#", ORDER_BLOGINFOS_ID);
        return matcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        // Only .../orderbloginfos allows an insert; a URI with a trailing row id yields
        // ORDER_BLOGINFOS_ID and false.
        return getUriMatcher(context).match(uri) == ORDERE_BLOGINFOS;
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLE_ORDERBLOGINFOS;
    }
}
