/*
 * Describes the blog category table to the ContentAdapter base: its table name, its content URI,
 * the columns a query may name, and its URI patterns. The matcher accepts both the collection URI
 * and a URI with a numeric id segment, but isInsertable allows inserts only on the collection
 * form.
 */
package cn.ralvonex.light.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 博客栏目表
 */
public class BlogInfoContentAdapter extends ContentAdapter {

    public static final String PATH = "bloginfos";

    static final String DATABASE_TABLE_BLOGINFOS = "TB_BLOGINFOS";

    private static final int BLOGINFOS = 1;

    private static final int BLOGINFOS_ID = 2;
    
    /**
     * Built once at class load; it maps six column names onto themselves.
     */
    private static Map<String, String> sBlogInfosItemsProjectionMap = createColumnItemsProjectionMap();

    static Map<String, String> createColumnItemsProjectionMap() {
        Map<String, String> retItems = new HashMap<String, String>();
        retItems.put(BlogInfoColumnItems._ID, BlogInfoColumnItems._ID);
        retItems.put(BlogInfoColumnItems.NAME, BlogInfoColumnItems.NAME);
        retItems.put(BlogInfoColumnItems.DESCRIPTION, BlogInfoColumnItems.DESCRIPTION);
        retItems.put(BlogInfoColumnItems.ICON_RES_ID, BlogInfoColumnItems.ICON_RES_ID);
        retItems.put(BlogInfoColumnItems.BLOGID, BlogInfoColumnItems.BLOGID);
        retItems.put(BlogInfoColumnItems.CATEGORYID, BlogInfoColumnItems.CATEGORYID);
        return retItems;
    }
    
    @Override
    protected Map<String, String> getColumItemProjectionMap()
    {
    	return sBlogInfosItemsProjectionMap;
    }
   
    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        // A new matcher is built on each call because the authority is resolved from the context.
        String AUTHORITY = getAuthority(context);
        UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, PATH, BLOGINFOS);
        // The # wildcard matches one numeric segment, e.g. bloginfos/5.
        sUriMatcher.addURI(AUTHORITY, PATH + "/#", BLOGINFOS_ID);
        return sUriMatcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        // Matching bloginfos/5 yields BLOGINFOS_ID and so false; only the bare bloginfos URI
        // returns true.
        UriMatcher sUriMatcher = getUriMatcher(context);
        int count = sUriMatcher.match(uri);
        return count == BLOGINFOS;
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLE_BLOGINFOS;
    }
}
