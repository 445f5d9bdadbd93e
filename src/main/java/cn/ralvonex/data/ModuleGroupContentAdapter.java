/*
 * Describes the board group table TB_MODULEGROUP to the shared ContentAdapter base. It supplies
 * the URI path, a projection map of the table's columns, and a URI matcher that tells the
 * collection URI apart from single-row URIs. Only the collection URI accepts inserts.
 */
package cn.ralvonex.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class ModuleGroupContentAdapter extends ContentAdapter {

    static final String PATH = "modulegroups";

    private static final int MODULEGROUPS = 1;
    private static final int MODULEGROUP_ID = 2;

    /**
     * Maps each column name to itself and is built once, when the class loads.
     */
    private static Map<String, String> sModuleGroupColumnItemsProjectionMap = createModuleGroupColumnItemsProjectionMap();

    static Map<String, String> createModuleGroupColumnItemsProjectionMap() {
        Map<String, String> projectionMap = new HashMap<String, String>();
        projectionMap.put(ModuleGroupColumnItems._ID, ModuleGroupColumnItems._ID);
        projectionMap.put(ModuleGroupColumnItems.NAME, ModuleGroupColumnItems.NAME);
        projectionMap.put(ModuleGroupColumnItems.ORDERNO, ModuleGroupColumnItems.ORDERNO);
        return projectionMap;
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sModuleGroupColumnItemsProjectionMap;
    }

    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, PATH, MODULEGROUPS);
        uriMatcher.addURI(authority, PATH + "/#", MODULEGROUP_ID);
        return uriMatcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        UriMatcher uriMatcher = getUriMatcher(context);
        switch (uriMatcher.match(uri)) {
            case MODULEGROUPS:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String getTableName() {
        return "TB_MODULEGROUP";
    }

}
