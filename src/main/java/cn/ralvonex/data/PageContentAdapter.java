/*
 * Describes the page table to the ContentAdapter base class: its URI path, its SQL table name, the
 * projection map of allowed columns, and a UriMatcher that tells the collection URI apart from a
 * single-row URI. The URI and the matcher are both built from the authority that getAuthority
 * returns for the given context. Inserts are accepted only on the collection URI.
 */
package cn.ralvonex.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面表的ContentAdapter
 */
public class PageContentAdapter extends ContentAdapter {

    public static final String PATH = "pages";

    /**
     * Built once when the class loads; every listed column maps to itself, so projections pass
     * column names through unchanged.
     */
    private static Map<String, String> sPageColumnItemsProjectionMap = createPageColumnItemsProjectionMap();

    private static final int PAGES = 1;
    private static final int PAGE_ID = 2;

    /**
     * 查询映射表定义
     *
     * @return Map<String, String>
     */
    static Map<String, String> createPageColumnItemsProjectionMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(PageColumnItems._ID, PageColumnItems._ID);
        map.put(PageColumnItems.TYPE, PageColumnItems.TYPE);
        map.put(PageColumnItems.URL, PageColumnItems.URL);
        map.put(PageColumnItems.EXURL, PageColumnItems.EXURL);
        map.put(PageColumnItems.CATEGORYID, PageColumnItems.CATEGORYID);
        map.put(PageColumnItems.NOTEID, PageColumnItems.NOTEID);
        map.put(PageColumnItems.NOTEPAGELIST, PageColumnItems.NOTEPAGELIST);
        map.put(PageColumnItems.ISOWNERVIEW, PageColumnItems.ISOWNERVIEW);
        map.put(PageColumnItems.PAGEINDEX, PageColumnItems.PAGEINDEX);
        map.put(PageColumnItems.PAGECOUNT, PageColumnItems.PAGECOUNT);
        map.put(PageColumnItems.STEPINDEX, PageColumnItems.STEPINDEX);
        map.put(PageColumnItems.SERVERPAGEINDEX, PageColumnItems.SERVERPAGEINDEX);
        map.put(PageColumnItems.SERVERPAGECOUNT, PageColumnItems.SERVERPAGECOUNT);
        map.put(PageColumnItems.REPLYID, PageColumnItems.REPLYID);
        return map;
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sPageColumnItemsProjectionMap;
    }

    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String resultAuthority = getAuthority(context);
        // A new matcher is built on each call; URIs that fit neither pattern give NO_MATCH.
        UriMatcher resultMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        resultMatcher.addURI(resultAuthority, PATH, PAGES);
        resultMatcher.addURI(resultAuthority, PATH + "/#", PAGE_ID);
        return resultMatcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        // Only the collection URI accepts inserts; 'pages/5' matches PAGE_ID and is refused.
        return getUriMatcher(context).match(uri) == PAGES;
    }

    @Override
    public String getTableName() {
        // The SQL table behind both the pages URI and the pages/# URI.
        return "TB_PAGE";
    }
}
