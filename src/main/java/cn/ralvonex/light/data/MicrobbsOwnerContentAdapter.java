/*
 * Describes the "TB_MICROBBSOWNER" table to the ContentAdapter base under the "mymicrobbses" path,
 * in the same way MicrobbsModuleContentAdapter does for its table. Its columns reuse
 * MicrobbsModuleColumnItems, but compared with that adapter the projection adds USERID, USERSTATE,
 * BLOCKSTATE and UPDATE_COUNT_SWITCHER and has no ISMEMBER entry. getContentUri, getUriMatcher and
 * isInsertable all build on the same PATH and on the authority obtained from the context.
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

public class MicrobbsOwnerContentAdapter extends ContentAdapter {

    /**
     * Differs from the module adapter's "microbbses", so the two tables get distinct URIs under
     * the same authority.
     */
    public final static String PATH = "mymicrobbses";
    private static final int MICROBBSOWNERS = 1;
    private static final int MICROBBSOWNER_ID = 2;
    private static final String MICROBBSOWNER = "TB_MICROBBSOWNER";
    /**
     * Built once when the class loads and shared by every instance.
     */
    private static Map<String, String> sMicrobbsOwnerColumnItemsProjectionMap = createUserColumnItemsProjectionMap();

    /**
     * Each column maps to itself; the set is the module columns minus ISMEMBER plus the per-user
     * state columns, and a column missing here has to be added before it can be part of this
     * projection.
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
        // Literal names rather than constants, matching the module adapter; both must change
        // together if these columns are renamed.
        userColumnItemsProjectionMap.put("longitude", "longitude");
        userColumnItemsProjectionMap.put("latitude", "latitude");
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.CREATETIME, MicrobbsModuleColumnItems.CREATETIME);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.USERID, MicrobbsModuleColumnItems.USERID);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.USERSTATE, MicrobbsModuleColumnItems.USERSTATE);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.BLOCKSTATE, MicrobbsModuleColumnItems.BLOCKSTATE);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.TIME_STAMP, MicrobbsModuleColumnItems.TIME_STAMP);
        userColumnItemsProjectionMap.put(MicrobbsModuleColumnItems.UPDATE_COUNT_SWITCHER, MicrobbsModuleColumnItems.UPDATE_COUNT_SWITCHER);
        return userColumnItemsProjectionMap;
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sMicrobbsOwnerColumnItemsProjectionMap;
    }

    @Override
    public Uri getContentUri(Context context) {
        // A null context is passed straight to getAuthority; there is no fallback here.
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // ".../mymicrobbses" matches 1 and ".../mymicrobbses/3" matches 2, because "#" accepts
        // only digits.
        uriMatcher.addURI(authority, PATH, MICROBBSOWNERS);
        uriMatcher.addURI(authority, PATH + "/#", MICROBBSOWNER_ID);
        return uriMatcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        // A new matcher is built per call since it depends on the context's authority.
        UriMatcher uriMatcher = getUriMatcher(context);
        // Inserts are accepted only on the table URI, never on a row URI.
        return uriMatcher.match(uri) == MICROBBSOWNERS;
    }

    @Override
    public String getTableName() {
        return MICROBBSOWNER;
    }

}
