/*
 * Describes the blog article table to the ContentAdapter base: its table name, its content URI
 * under the authority that getAuthority resolves for a context, the columns a query may name, and
 * which URIs accept inserts. BlogDBDataManager builds its base URI from getContentUri, so PATH and
 * the pattern registered in getUriMatcher must stay equal for its inserts to pass isInsertable.
 */
package cn.ralvonex.light.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;

import java.util.HashMap;
import java.util.Map;

public class BlogContentAdapter extends ContentAdapter {

    public static final String PATH = "blogcontent";

    public static final String BLOG_TABLE_NAME = "TB_FLOG_DATA";

    /**
     * Identity map over all fifteen column names, filled once at class load by the static block
     * below.
     */
    private static final Map<String, String> sProjectionMap = new HashMap<String, String>();

    private static final int BLOG_CONTENT = 1;


    static {
        sProjectionMap.put(BlogColumnItems._ID, BlogColumnItems._ID);
        sProjectionMap.put(BlogColumnItems.USERID, BlogColumnItems.USERID);
        sProjectionMap.put(BlogColumnItems.CONTENTID, BlogColumnItems.CONTENTID);
        sProjectionMap.put(BlogColumnItems.CATEGORYID, BlogColumnItems.CATEGORYID);
        sProjectionMap.put(BlogColumnItems.TITLE, BlogColumnItems.TITLE);
        sProjectionMap.put(BlogColumnItems.CONTENT, BlogColumnItems.CONTENT);
        sProjectionMap.put(BlogColumnItems.CONTENT_URL, BlogColumnItems.CONTENT_URL);
        sProjectionMap.put(BlogColumnItems.HAS_MEDIA, BlogColumnItems.HAS_MEDIA);
        sProjectionMap.put(BlogColumnItems.MEDIA_TYPE, BlogColumnItems.MEDIA_TYPE);
        sProjectionMap.put(BlogColumnItems.MEDIA_URL, BlogColumnItems.MEDIA_URL);
        sProjectionMap.put(BlogColumnItems.TYPE, BlogColumnItems.TYPE);
        sProjectionMap.put(BlogColumnItems.TIME_STAMP, BlogColumnItems.TIME_STAMP);
        sProjectionMap.put(BlogColumnItems.ALLOWED_TO_SHARE, BlogColumnItems.ALLOWED_TO_SHARE);
        sProjectionMap.put(BlogColumnItems.CONTENT_JSON_STR, BlogColumnItems.CONTENT_JSON_STR);
        sProjectionMap.put(BlogColumnItems.CONTENT_TYPE, BlogColumnItems.CONTENT_TYPE);
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sProjectionMap;
    }

    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String AUTHORITY = getAuthority(context);
        // A new matcher is built on each call because the authority comes from the context; only
        // the bare blogcontent path is registered, so a URI with a trailing id segment matches
        // nothing.
        UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, PATH, BLOG_CONTENT);
        return sUriMatcher;
    }

    @Override
    protected boolean isInsertable(Context context, Uri uri) {
        UriMatcher sUriMatcher = getUriMatcher(context);
        int count = sUriMatcher.match(uri);
        // Only the exact collection URI is insertable; any other URI gives NO_MATCH and so false.
        return count == BLOG_CONTENT;
    }

    @Override
    public String getTableName() {
        return BLOG_TABLE_NAME;
    }

}
