/*
 * Maps the avatarnulls content path onto table TB_AVATAR and exposes only _ID, USERID and
 * TIME_STAMP. AvatarDBManager uses this adapter's content URI for every read and write of
 * no-avatar records. Like the other adapters, it derives its URI and matcher from getAuthority and
 * accepts inserts only on the collection URI.
 */
package cn.ralvonex.twitter.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 无头像配置信息表
 * 
 */
public class AvatarNullContentAdapter extends ContentAdapter {
    /**
     * CONFIGS matches avatarnulls itself; CONFIG_ID matches avatarnulls followed by a numeric id.
     */
    private static final int CONFIGS = 1;
    private static final int CONFIG_ID = 2;
    public static final String PATH = "avatarnulls";
    /**
     * Built once at class load; because it lists only three columns, MD5VALUE and FILENAME are
     * absent from this map.
     */
    private static Map<String, String> sAvatarColumnItemsProjectionMap = createAvatarColumnItemsProjectionMap();

    static Map<String, String> createAvatarColumnItemsProjectionMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(AvatarColumnItems._ID, AvatarColumnItems._ID);
        map.put(AvatarColumnItems.USERID, AvatarColumnItems.USERID);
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

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, PATH, CONFIGS);
        uriMatcher.addURI(authority, PATH + "/#", CONFIG_ID);
        return uriMatcher;
    }

    /**
     * Returns true only for the collection path; a row path such as avatarnulls/5 returns false.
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
