/*
 * Describes the TB_USERACCOUNT table to the ContentAdapter base class. It supplies the URI path, a
 * projection map that maps each column name to itself, a UriMatcher for the collection and
 * single-row URIs, and the rule for which URI accepts inserts. The URI and the matcher are rebuilt
 * from getAuthority(context) on every call.
 */
package cn.ralvonex.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

//用户帐号操作类
class UserAccountContentAdapter extends ContentAdapter {
    static final String PATH = "useraccounts";
    private static final int USERS = 1;
    private static final int USER_ID = 2;

    /**
     * Built once when the class loads and shared by all instances; each UserAccountColumnItems
     * constant, including _ID, maps to the identical column name.
     */
    private static Map<String, String> sUserAccountColumnItemsProjectionMap = createUserAccountColumnItemsProjectionMap();

    static Map<String, String> createUserAccountColumnItemsProjectionMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(UserAccountColumnItems._ID, UserAccountColumnItems._ID);
        map.put(UserAccountColumnItems.NAME, UserAccountColumnItems.NAME);
        map.put(UserAccountColumnItems.USERID, UserAccountColumnItems.USERID);
        map.put(UserAccountColumnItems.MOBILENUMBER, UserAccountColumnItems.MOBILENUMBER);
        map.put(UserAccountColumnItems.DPASSWORD, UserAccountColumnItems.DPASSWORD);
        map.put(UserAccountColumnItems.DELETEFLAG, UserAccountColumnItems.DELETEFLAG);
        map.put(UserAccountColumnItems.TIME_STAMP, UserAccountColumnItems.TIME_STAMP);
        map.put(UserAccountColumnItems.ORDERNO, UserAccountColumnItems.ORDERNO);
        return map;
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sUserAccountColumnItemsProjectionMap;
    }

    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = getAuthority(context);
        uriMatcher.addURI(authority, PATH, USERS);
        uriMatcher.addURI(authority, PATH + "/#", USER_ID);
        return uriMatcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        // Inserts are allowed only on the collection URI, so a URI ending in a row id returns
        // false.
        return getUriMatcher(context).match(uri) == USERS;
    }

    @Override
    public String getTableName() {
        return "TB_USERACCOUNT";
    }
}
