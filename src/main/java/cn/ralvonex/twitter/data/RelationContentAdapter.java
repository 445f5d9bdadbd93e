/*
 * Maps the userrelations content path onto table TB_USERRELATION for the ContentAdapter base. The
 * content URI and a newly built URI matcher both come from getAuthority. A static projection map
 * covers the six relation columns, and inserts are accepted only on the collection URI, never on a
 * single row.
 */
package cn.ralvonex.twitter.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户关系
 */
public class RelationContentAdapter extends ContentAdapter {
    /**
     * Match codes: CONFIGS for userrelations, CONFIG_ID for userrelations followed by a numeric
     * row id.
     */
    private static final int CONFIGS = 1;
    private static final int CONFIG_ID = 2;
    public static final String PATH = "userrelations";
    /**
     * Built once at class load and shared; the map holds LOGINEDUSERID, USERID, USERNAME, SPECIAL,
     * FRIEND and FOLLOW, each mapped to itself.
     */
    private static Map<String, String> sRelationUserColumnItemsProjectionMap = createRelationUserColumnItemsProjectionMap();

    static Map<String, String> createRelationUserColumnItemsProjectionMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(RelationColumnItems.LOGINEDUSERID, RelationColumnItems.LOGINEDUSERID);
        map.put(RelationColumnItems.USERID, RelationColumnItems.USERID);
        map.put(RelationColumnItems.USERNAME, RelationColumnItems.USERNAME);
        map.put(RelationColumnItems.SPECIAL, RelationColumnItems.SPECIAL);
        map.put(RelationColumnItems.FRIEND, RelationColumnItems.FRIEND);
        map.put(RelationColumnItems.FOLLOW, RelationColumnItems.FOLLOW);
        return map;
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sRelationUserColumnItemsProjectionMap;
    }

    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    /**
     * A new matcher is built on every call. For authority A, A/userrelations gives CONFIGS,
     * A/userrelations/3 gives CONFIG_ID, and A/userrelations/x gives NO_MATCH because # accepts
     * digits only.
     */
    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, PATH, CONFIGS);
        uriMatcher.addURI(authority, PATH + "/#", CONFIG_ID);
        return uriMatcher;
    }

    /**
     * True only for the collection URI; a row URI or an unmatched URI returns false.
     */
    @Override
    public boolean isInsertable(Context context, Uri uri) {
        switch (getUriMatcher(context).match(uri)) {
        case CONFIGS:
            return true;
        case CONFIG_ID:
            return false;
        default:
            return false;
        }
    }

    /**
     * The table name that the ContentAdapter base receives for this path.
     */
    @Override
    public String getTableName() {
        return "TB_USERRELATION";
    }
}
