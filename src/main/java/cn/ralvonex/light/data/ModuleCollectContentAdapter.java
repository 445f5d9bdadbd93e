package cn.ralvonex.light.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 版块收藏表的ContentAdapter
 */
public class ModuleCollectContentAdapter extends ContentAdapter {

    public static final String PATH = "modulecollects";
    static final String DATABASE_TABLE_MODULECOLLECT = "TB_MODULECOLLECT";
    private static final int MODULECOLLECTS = 1;
    private static final int MODULECOLLECT_ID = 2;

    /**
     * Built once when the class loads and shared by every instance; each of the eight column names
     * maps to itself.
     */
    private static Map<String, String> sModuleCollectColumnItemsProjectionMap = createUserColumnItemsProjectionMap();

    static Map<String, String> createUserColumnItemsProjectionMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("_id", "_id");
        map.put("CATEGORYID", "CATEGORYID");
        map.put("NAME", "NAME");
        map.put("TYPE", "TYPE");
        map.put("CONTENTLIMITLEN", "CONTENTLIMITLEN");
        map.put("USERID", "USERID");
        map.put("DELETED", "DELETED");// 是否被删除
        map.put("TIME_STAMP", "TIME_STAMP");
        return map;
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sModuleCollectColumnItemsProjectionMap;
    }

    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        final String authority = getAuthority(context);
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, PATH, MODULECOLLECTS);
        // In UriMatcher, "#" matches only a numeric segment, so "modulecollects/12" gives
        // MODULECOLLECT_ID while "modulecollects/abc" gives NO_MATCH.
        uriMatcher.addURI(authority, PATH + "/#", MODULECOLLECT_ID);
        return uriMatcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        // A new matcher is built on every call rather than cached, so it follows the current
        // authority for the given context.
        UriMatcher uriMatcher = getUriMatcher(context);
        // Inserts are allowed on the table URI only; an id URI such as "modulecollects/12" returns
        // false.
        return uriMatcher.match(uri) == MODULECOLLECTS;
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLE_MODULECOLLECT;
    }
}
