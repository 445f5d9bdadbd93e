/*
 * Describes the IM contact table to the shared content provider: the table name, the content URI
 * built from the authority and path, and a matcher that tells the collection URI from a single-row
 * URI so that only the collection URI accepts inserts. When the provider builds a query itself, it
 * uses the projection map returned here.
 */
package cn.ralvonex.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class IMContactContentAdapter extends ContentAdapter {

    /**
     * Used both in the content URI and in both matcher patterns, so the URI from getContentUri
     * always matches the collection code.
     */
    static final String PATH = "imcontacts";
    private static final int IMCONTACTS = 1;
    private static final int IMCONTACT_ID = 2;

    /**
     * Built once when the class loads and returned by every call to getColumItemProjectionMap.
     */
    private static Map<String, String> sIMContactColumnItemsProjectionMap = createIMContactColumnItemsProjectionMap();

    /**
     * IMContactColumnItems的投影
     *
     * @return 列名映射
     */
    static Map<String, String> createIMContactColumnItemsProjectionMap() {
        // Each key maps to the same name, so queries may request only these columns and none is
        // renamed.
        Map<String, String> map = new HashMap<String, String>();
        map.put("_id", "_id");
        map.put("USERID", "USERID");
        map.put("OTHERUSERID", "OTHERUSERID");
        map.put("OTHERUSERNAME", "OTHERUSERNAME");
        map.put("UNREADCOUNT", "UNREADCOUNT");
        map.put("TYPE", "TYPE");
        map.put("CONTENT", "CONTENT");
        map.put("DURATION", "DURATION");
        map.put("LASTMESSAGETIME", "LASTMESSAGETIME");
        map.put("DURATION", "DURATION");
        map.put("TIME_STAMP", "TIME_STAMP");
        map.put("EXTCOLUMN1", "EXTCOLUMN1");
        return map;
    }

    /**
     * 获取列投影
     */
    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sIMContactColumnItemsProjectionMap;
    }

    /**
     * 获取内容提供者的URI
     */
    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    /**
     * 创建UriMatcher的实例
     */
    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, PATH, IMCONTACTS);
        // "#" matches only a numeric segment, so imcontacts/7 gives IMCONTACT_ID, while
        // imcontacts/abc matches nothing.
        matcher.addURI(authority, PATH + "/#", IMCONTACT_ID);
        return matcher;
    }

    /**
     * 判断URI是否可用于插入操作
     */
    @Override
    public boolean isInsertable(Context context, Uri uri) {
        return (getUriMatcher(context).match(uri) == IMCONTACTS);
    }

    /**
     * 获取表名
     */
    @Override
    public String getTableName() {
        return "TB_IMCONTACT";
    }
}
