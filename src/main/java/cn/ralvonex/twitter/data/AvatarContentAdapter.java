/*
 * Maps the avatars content path onto table TB_AVATAR for the ContentAdapter base. It builds its
 * content URI and URI matcher from the authority returned by getAuthority. It exposes a fixed
 * projection map of the five avatar columns and accepts inserts only on the whole collection URI,
 * never on a single row.
 */
package cn.ralvonex.twitter.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 头像Adapter
 * 
 */
public class AvatarContentAdapter extends ContentAdapter {
    /**
     * Match codes returned by the UriMatcher: CONFIGS for the bare collection path, CONFIG_ID for
     * that path followed by a numeric row id.
     */
    private static final int CONFIGS = 1;
    private static final int CONFIG_ID = 2;
    public static final String PATH = "avatars";
    /**
     * Built once at class load and shared by every instance; each column name maps to itself.
     */
    private static Map<String, String> sAvatarColumnItemsProjectionMap = createAvatarColumnItemsProjectionMap();

    static Map<String, String> createAvatarColumnItemsProjectionMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(AvatarColumnItems._ID, AvatarColumnItems._ID);
        map.put(AvatarColumnItems.FILENAME, AvatarColumnItems.FILENAME);
        map.put(AvatarColumnItems.USERID, AvatarColumnItems.USERID);
        map.put(AvatarColumnItems.MD5VALUE, AvatarColumnItems.MD5VALUE);
        map.put(AvatarColumnItems.TIME_STAMP, AvatarColumnItems.TIME_STAMP);
        return map;
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sAvatarColumnItemsProjectionMap;
    }

    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    /**
     * A new matcher is built on every call, so each isInsertable check pays that cost. For
     * authority A, A/avatars gives CONFIGS, A/avatars/12 gives CONFIG_ID, and anything else gives
     * NO_MATCH.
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
     * Only the collection URI accepts inserts; a row URI or an unmatched URI returns false.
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

    @Override
    public String getTableName() {
        return "TB_AVATAR";
    }
}
