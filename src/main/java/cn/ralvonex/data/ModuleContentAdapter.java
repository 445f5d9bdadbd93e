/*
 * Describes the module table to the shared content provider. It names the table, builds the
 * content URI from the authority and the "modules" path, and registers a collection pattern and a
 * numeric single-row pattern. Only the collection form is insertable. Its projection map, built
 * from ModuleColumnItems, limits the columns that provider-built queries may request.
 */
package cn.ralvonex.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class ModuleContentAdapter extends ContentAdapter{

    /**
     * Used both in the content URI and in both matcher patterns, so they always agree.
     */
    static final String PATH = "modules";
    private static final int MODULES = 1;
    private static final int MODULE_ID = 2;

    /**
     * Built once at class load and shared through getColumItemProjectionMap.
     */
    private static Map<String, String> sModuleColumnItemsProjectionMap = createUserColumnItemsProjectionMap();

    /**
     * ModuleColumnItems的投影
     *
     * @return 列名映射
     */
    static Map<String, String> createUserColumnItemsProjectionMap() {
        Map<String, String> map = new HashMap<String, String>();
        // Keys and values are the same constant, so columns pass through under their own names,
        // and a column added to ModuleColumnItems stays unqueryable until it is put here too.
        map.put(ModuleColumnItems._ID, ModuleColumnItems._ID);
        map.put(ModuleColumnItems.CATEGORYID, ModuleColumnItems.CATEGORYID);
        map.put(ModuleColumnItems.NAME, ModuleColumnItems.NAME);
        map.put(ModuleColumnItems.TYPE, ModuleColumnItems.TYPE);
        map.put(ModuleColumnItems.DESC, ModuleColumnItems.DESC);
        map.put(ModuleColumnItems.CATEGORY, ModuleColumnItems.CATEGORY);
        map.put(ModuleColumnItems.SUBITEMS, ModuleColumnItems.SUBITEMS);
        map.put(ModuleColumnItems.CONTENTLIMITLEN, ModuleColumnItems.CONTENTLIMITLEN);
        map.put(ModuleColumnItems.REPLYCOUNT, ModuleColumnItems.REPLYCOUNT);
        map.put(ModuleColumnItems.ARTICLECOUNT, ModuleColumnItems.ARTICLECOUNT);
        map.put(ModuleColumnItems.CLICKCOUNT, ModuleColumnItems.CLICKCOUNT);
        map.put(ModuleColumnItems.MODULEGROUPID, ModuleColumnItems.MODULEGROUPID);
        map.put(ModuleColumnItems.MODULEGROUPNAME, ModuleColumnItems.MODULEGROUPNAME);
        map.put(ModuleColumnItems.MODULEFLAG, ModuleColumnItems.MODULEFLAG);
        map.put(ModuleColumnItems.TIME_STAMP, ModuleColumnItems.TIME_STAMP);
        return map;
    }

    /**
     * 获取列投影
     */
    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sModuleColumnItemsProjectionMap;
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
        matcher.addURI(authority, PATH, MODULES);
        // "#" accepts only digits, e.g. modules/3 gives MODULE_ID, while modules/x matches
        // nothing.
        matcher.addURI(authority, PATH + "/#", MODULE_ID);
        return matcher;
    }

    /**
     * 判断URI是否可用于插入操作
     */
    @Override
    public boolean isInsertable(Context context, Uri uri) {
        // Builds a fresh matcher on each call; only the bare collection URI passes, so modules/3
        // makes the provider's insert throw.
        return (getUriMatcher(context).match(uri) == MODULES);
    }

    /**
     * 获取表名
     */
    @Override
    public String getTableName() {
        // The provider passes this name to SQLite for delete, insert, query and update.
        return "TB_MODULE";
    }
}
