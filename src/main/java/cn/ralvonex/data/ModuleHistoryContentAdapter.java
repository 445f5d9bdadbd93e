/*
 * Describes the board visit history table TB_MODULEHISTORY to the shared ContentAdapter base. It
 * supplies the URI path modulehistorys, a projection map over the history columns, and a matcher
 * that separates the collection URI from single-row URIs. Only the collection URI accepts inserts.
 */
package cn.ralvonex.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class ModuleHistoryContentAdapter extends ContentAdapter {

    static final String PATH = "modulehistorys";

    /**
     * Match codes: MODULEHISTORYS is the collection URI and MODULEHISTORY_ID is a URI that ends in
     * a numeric row id.
     */
    private static final int MODULEHISTORYS = 1;
    private static final int MODULEHISTORY_ID = 2;

    private static Map<String, String> sModuleHistoryColumnItemsProjectionMap = createModuleHistoryColumnItemsProjectionMap();

    /**
     * Maps every history column, including _ID, to itself; the map is built once when the class
     * loads.
     */
    static Map<String, String> createModuleHistoryColumnItemsProjectionMap() {
        Map<String, String> projectionMap = new HashMap<String, String>();
        projectionMap.put(ModuleHistoryColumnItems._ID, ModuleHistoryColumnItems._ID);
        projectionMap.put(ModuleHistoryColumnItems.CATEGORYID, ModuleHistoryColumnItems.CATEGORYID);
        projectionMap.put(ModuleHistoryColumnItems.NAME, ModuleHistoryColumnItems.NAME);
        projectionMap.put(ModuleHistoryColumnItems.VISITCOUNT, ModuleHistoryColumnItems.VISITCOUNT);
        projectionMap.put(ModuleHistoryColumnItems.USERID, ModuleHistoryColumnItems.USERID);
        projectionMap.put(ModuleHistoryColumnItems.MICROBBSTYPE, ModuleHistoryColumnItems.MICROBBSTYPE);
        projectionMap.put(ModuleHistoryColumnItems.TIME_STAMP, ModuleHistoryColumnItems.TIME_STAMP);
        return projectionMap;
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sModuleHistoryColumnItemsProjectionMap;
    }

    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        // Rebuilt on every call from the current authority. For example, a URI ending in
        // modulehistorys/12 matches MODULEHISTORY_ID.
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, PATH, MODULEHISTORYS);
        uriMatcher.addURI(authority, PATH + "/#", MODULEHISTORY_ID);
        return uriMatcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        // Returns true only for the collection URI. Row-id URIs and URIs that do not match are
        // refused.
        UriMatcher uriMatcher = getUriMatcher(context);
        switch (uriMatcher.match(uri)) {
            case MODULEHISTORYS:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String getTableName() {
        return "TB_MODULEHISTORY";
    }

}
