/*
 * Describes the microbbs module table "TB_MICROBBSMODULE" to the ContentAdapter base: a projection
 * of its columns, its content URI under the "microbbses" path, and a UriMatcher telling the whole
 * table apart from a single row. The column names come from MicrobbsModuleColumnItems, which
 * MicrobbsOwnerContentAdapter also uses for its own table.
 */
package cn.ralvonex.light.data;

import static android.provider.BaseColumns._ID;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;
import cn.ralvonex.light.bo.MicrobbsBo.MicrobbsModuleColumnItems;

import java.util.HashMap;
import java.util.Map;

public class MicrobbsModuleContentAdapter extends ContentAdapter {

    /**
     * Shared by getContentUri and both matcher patterns.
     */
    public final static String PATH = "microbbses";
    private static final int MICROBBSMODULES = 1;
    private static final int MICROBBSMODULE_ID = 2;
    private static final String MICROBBSMODULE = "TB_MICROBBSMODULE";
    /**
     * Built once when the class loads and shared by every instance.
     */
    private static Map<String, String> sMicrobbsModuleColumnItemsProjectionMap = createUserColumnItemsProjectionMap();

    /**
     * Each column maps to itself, so nothing is renamed; "longitude" and "latitude" are written as
     * literals instead of constants, so they must be edited here by hand if those column names
     * change.
     */
    static Map<String, String> createUserColumnItemsProjectionMap() {
        Map<String, String> userColumnItemsProjectionMap = new HashMap<String, String>();
        userColumnItemsProjectionMap.put(_ID, _ID);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.CATEGORYID, MicrobbsModuleColumnItems.CATEGORYID);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.NAME, MicrobbsModuleColumnItems.NAME);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.FIRSTMODERATORNAME, MicrobbsModuleColumnItems.FIRSTMODERATORNAME);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.CATEGORYDESC, MicrobbsModuleColumnItems.CATEGORYDESC);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.SORTCODE, MicrobbsModuleColumnItems.SORTCODE);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.SORTNAME, MicrobbsModuleColumnItems.SORTNAME);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.PERMISSION, MicrobbsModuleColumnItems.PERMISSION);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.MEMBERCOUNT, MicrobbsModuleColumnItems.MEMBERCOUNT);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.ACTICLECOUNT, MicrobbsModuleColumnItems.ACTICLECOUNT);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.REPLYCOUNT, MicrobbsModuleColumnItems.REPLYCOUNT);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.ICONIMAGEURL, MicrobbsModuleColumnItems.ICONIMAGEURL);
        userColumnItemsProjectionMap.put("longitude", "longitude");
        userColumnItemsProjectionMap.put("latitude", "latitude");
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.CREATETIME, MicrobbsModuleColumnItems.CREATETIME);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.ISMEMBER, MicrobbsModuleColumnItems.ISMEMBER);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.TIME_STAMP, MicrobbsModuleColumnItems.TIME_STAMP);
        return userColumnItemsProjectionMap;
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sMicrobbsModuleColumnItemsProjectionMap;
    }

    @Override
    public Uri getContentUri(Context context) {
        // Unlike MarkupUpdatePromptContentAdapter there is no fallback for a null context; it goes
        // straight to getAuthority.
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // ".../microbbses" matches 1 and ".../microbbses/7" matches 2, since "#" accepts only
        // digits; anything else is NO_MATCH.
        uriMatcher.addURI(authority, PATH, MICROBBSMODULES);
        uriMatcher.addURI(authority, PATH + "/#", MICROBBSMODULE_ID);
        return uriMatcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        // Rebuilt on every call because the authority depends on the given context.
        UriMatcher uriMatcher = getUriMatcher(context);
        // Only the table URI accepts inserts; a row URI gives false.
        return uriMatcher.match(uri) == MICROBBSMODULES;
    }

    @Override
    public String getTableName() {
        return MICROBBSMODULE;
    }

}
