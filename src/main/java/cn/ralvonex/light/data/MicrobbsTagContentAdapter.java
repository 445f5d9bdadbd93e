/*
 * Describes the microbbs tag table "TB_MICROBBSTAG" to the ContentAdapter base: a projection of
 * _ID, tag id and tag name, a content URI under the "microbbstags" path, and a UriMatcher telling
 * the whole table from one row.
 */
package cn.ralvonex.light.data;

import static android.provider.BaseColumns._ID;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;
import cn.ralvonex.light.bo.MicrobbsTag.MicrobbsTagColumnItems;

import java.util.HashMap;
import java.util.Map;

public class MicrobbsTagContentAdapter extends ContentAdapter {

    public final static String PATH = "microbbstags";
    private static final int MICROBBSTAGS = 1;
    private static final int MICROBBSTAG_ID = 2;
    private static final String MICROBBSTAG = "TB_MICROBBSTAG";
    /**
     * Built once when the class loads and shared by every instance.
     */
    private static Map<String, String> sMicrobbsTagColumnItemsProjectionMap = createUserColumnItemsProjectionMap();

    /**
     * Only three columns, each mapped to itself; a new tag column needs an entry here.
     */
    static Map<String, String> createUserColumnItemsProjectionMap() {
        Map<String, String> userColumnItemsProjectionMap = new HashMap<String, String>();
        userColumnItemsProjectionMap.put(_ID, _ID);
        userColumnItemsProjectionMap.put(MicrobbsTagColumnItems.TAGID, MicrobbsTagColumnItems.TAGID);
        userColumnItemsProjectionMap.put(MicrobbsTagColumnItems.TAGNAME, MicrobbsTagColumnItems.TAGNAME);
        return userColumnItemsProjectionMap;
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sMicrobbsTagColumnItemsProjectionMap;
    }

    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // ".../microbbstags" matches 1 and ".../microbbstags/5" matches 2, since "#" accepts only
        // digits.
        uriMatcher.addURI(authority, PATH, MICROBBSTAGS);
        uriMatcher.addURI(authority, PATH + "/#", MICROBBSTAG_ID);
        return uriMatcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        UriMatcher uriMatcher = getUriMatcher(context);
        // Only the table URI accepts inserts; a row URI gives false.
        return uriMatcher.match(uri) == MICROBBSTAGS;
    }

    @Override
    public String getTableName() {
        return MICROBBSTAG;
    }

}
