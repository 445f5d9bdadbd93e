package cn.ralvonex.light.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Content adapter for table TB_MICROBBSOWNER, served under the path "mymicrobbses".
 */
public class MicrobbsOwnerContentAdapter extends ContentAdapter {

    public final static String PATH = "mymicrobbses";
    private static final int MICROBBSOWNERS = 1;
    private static final int MICROBBSOWNER_ID = 2;
    private static final String MICROBBSOWNER = "TB_MICROBBSOWNER";
    /**
     * Maps each column name to itself. It is built once when the class loads.
     */
    private static Map<String, String> sMicrobbsOwnerColumnItemsProjectionMap = createUserColumnItemsProjectionMap();

    static Map<String, String> createUserColumnItemsProjectionMap() {
        Map<String, String> userColumnItemsProjectionMap = new HashMap<String, String>();
        userColumnItemsProjectionMap.put(_ID, _ID);
        userColumnItemsProjectionMap.put(MicrobbsOwnerColumnItems.CATEGORYID, MicrobbsOwnerColumnItems.CATEGORYID);
        userColumnItemsProjectionMap.put(MicrobbsOwnerColumnItems.NAME, MicrobbsOwnerColumnItems.NAME);
        userColumnItemsProjectionMap.put(MicrobbsOwnerColumnItems.FIRSTMODERATORNAME, MicrobbsOwnerColumnItems.FIRSTMODERATORNAME);
        userColumnItemsProjectionMap.put(MicrobbsOwnerColumnItems.CATEGORYDESC, MicrobbsOwnerColumnItems.CATEGORYDESC);
        userColumnItemsProjectionMap.put(MicrobbsOwnerColumnItems.SORTCODE, MicrobbsOwnerColumnItems.SORTCODE);
        userColumnItemsProjectionMap.put(MicrobbsOwnerColumnItems.SORTNAME, MicrobbsOwnerColumnItems.SORTNAME);
        userColumnItemsProjectionMap.put(MicrobbsOwnerColumnItems.PERMISSION, MicrobbsOwnerColumnItems.PERMISSION);
        userColumnItemsProjectionMap.put(MicrobbsOwnerColumnItems.MEMBERCOUNT, MicrobbsOwnerColumnItems.MEMBERCOUNT);
        userColumnItemsProjectionMap.put(MicrobbsOwnerColumnItems.ACTICLECOUNT, MicrobbsOwnerColumnItems.ACTICLECOUNT);
        userColumnItemsProjectionMap.put(MicrobbsOwnerColumnItems.REPLYCOUNT, MicrobbsOwnerColumnItems.REPLYCOUNT);
        userColumnItemsProjectionMap.put(MicrobbsOwnerColumnItems.ICONIMAGEURL, MicrobbsOwnerColumnItems.ICONIMAGEURL);
        // longitude and latitude use literal names instead of constants, so they must match the
        // table's column names exactly.
        userColumnItemsProjectionMap.put("longitude", "longitude");
        userColumnItemsProjectionMap.put("latitude", "latitude");
        userColumnItemsProjectionMap.put(MicrobbsOwnerColumnItems.CREATETIME, MicrobbsOwnerColumnItems.CREATETIME);
        // Beyond the columns of MicrobbsModuleContentAdapter, this map adds USERID, USERSTATE,
        // BLOCKSTATE and UPDATECOUNTSWITCH.
        userColumnItemsProjectionMap.put(MicrobbsOwnerColumnItems.USERID, MicrobbsOwnerColumnItems.USERID);
        userColumnItemsProjectionMap.put(MicrobbsOwnerColumnItems.USERSTATE, MicrobbsOwnerColumnItems.USERSTATE);
        userColumnItemsProjectionMap.put(MicrobbsOwnerColumnItems.BLOCKSTATE, MicrobbsOwnerColumnItems.BLOCKSTATE);
        userColumnItemsProjectionMap.put(MicrobbsOwnerColumnItems.TIME_STAMP, MicrobbsOwnerColumnItems.TIME_STAMP);
        userColumnItemsProjectionMap.put(MicrobbsOwnerColumnItems.UPDATECOUNTSWITCH, MicrobbsOwnerColumnItems.UPDATECOUNTSWITCH);
        return userColumnItemsProjectionMap;
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sMicrobbsOwnerColumnItemsProjectionMap;
    }

    @Override
    public Uri getContentUri(Context context) {
        // No null-context fallback here; the context goes straight to getAuthority.
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, PATH, MICROBBSOWNERS);
        // "#" matches only a numeric segment, for example "mymicrobbses/7".
        uriMatcher.addURI(authority, PATH + "/#", MICROBBSOWNER_ID);
        return uriMatcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        UriMatcher uriMatcher = getUriMatcher(context);
        // Only the collection URI accepts inserts; a URI ending in an id returns false.
        return uriMatcher.match(uri) == MICROBBSOWNERS;
    }

    @Override
    public String getTableName() {
        return MICROBBSOWNER;
    }

}
