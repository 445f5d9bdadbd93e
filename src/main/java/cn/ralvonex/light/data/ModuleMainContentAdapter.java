package cn.ralvonex.light.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 版块表的ContentAdapter
 */
public class ModuleMainContentAdapter extends ContentAdapter {

    public static final String PATH = "modulemains";
    private static final String DATABASE_TABLE_MODULEMAIN = "TB_MODULEMAIN";
    private static final int MODULEMAINS = 1;
    private static final int MODULEMAIN_ID = 2;

    /**
     * Created once at class load and shared by every instance of the adapter.
     */
    private static Map<String, String> sModuleMainColumnItemsProjectionMap = createUserColumnItemsProjectionMap();

    static Map<String, String> createUserColumnItemsProjectionMap() {
        Map<String, String> map = new HashMap<String, String>();
        // Thirteen identity entries: _ID from BaseColumns plus the twelve named columns. The list
        // includes HISTORYTYPE, LASTUPDATETIME and ORDERNO, which ModuleMainDBDataManager never
        // writes.
        map.put(ModuleMainColumnItems._ID, ModuleMainColumnItems._ID);
        map.put(ModuleMainColumnItems.CATEGORYID, ModuleMainColumnItems.CATEGORYID);
        map.put(ModuleMainColumnItems.NAME, ModuleMainColumnItems.NAME);
        map.put(ModuleMainColumnItems.TYPE, ModuleMainColumnItems.TYPE);
        map.put(ModuleMainColumnItems.CONTENTLIMITLEN, ModuleMainColumnItems.CONTENTLIMITLEN);
        map.put(ModuleMainColumnItems.HISTORYTYPE, ModuleMainColumnItems.HISTORYTYPE);
        map.put(ModuleMainColumnItems.USERID, ModuleMainColumnItems.USERID);
        map.put(ModuleMainColumnItems.LASTUPDATETIME, ModuleMainColumnItems.LASTUPDATETIME);
        map.put(ModuleMainColumnItems.ORDERNO, ModuleMainColumnItems.ORDERNO);
        map.put(ModuleMainColumnItems.MODULEGROUPID, ModuleMainColumnItems.MODULEGROUPID);
        map.put(ModuleMainColumnItems.MODULEGROUPNAME, ModuleMainColumnItems.MODULEGROUPNAME);
        map.put(ModuleMainColumnItems.MODULEFLAG, ModuleMainColumnItems.MODULEFLAG);
        map.put(ModuleMainColumnItems.TIME_STAMP, ModuleMainColumnItems.TIME_STAMP);

        return map;
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sModuleMainColumnItemsProjectionMap;
    }

    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        final String authority = getAuthority(context);
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, PATH, MODULEMAINS);
        // "#" matches a numeric segment only, so "modulemains/7" maps to MODULEMAIN_ID.
        uriMatcher.addURI(authority, PATH + "/#", MODULEMAIN_ID);
        return uriMatcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        UriMatcher uriMatcher = getUriMatcher(context);
        // Only the whole-table URI accepts inserts, which is the URI that
        // ModuleMainDBDataManager's insert operations use.
        return uriMatcher.match(uri) == MODULEMAINS;
    }

    @Override
    public String getTableName() {
        // The table name stays private here, unlike the favourite adapter's package-visible
        // constant.
        return DATABASE_TABLE_MODULEMAIN;
    }
}
