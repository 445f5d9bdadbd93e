/*
 * Describes the TB_USER table, under the path 'users', to the ContentAdapter base class. It
 * supplies a projection map that maps each column name to itself, the content URI, a matcher for
 * the collection and single-row URIs, and the insert rule, all built from getAuthority(context).
 */
package cn.ralvonex.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

class UserContentAdapter extends ContentAdapter {
	static final String PATH = "users";

	private static final int USERS = 1;
	private static final int USER_ID = 2;

	/**
	 * Created once when the class loads; it maps _ID and each UserColumnItems name to itself.
	 */
	private static Map<String, String> sUserColumnItemsProjectionMap = createUserColumnItemsProjectionMap();

	static Map<String, String> createUserColumnItemsProjectionMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(UserColumnItems._ID, UserColumnItems._ID);
		map.put(UserColumnItems.NAME, UserColumnItems.NAME);
		map.put(UserColumnItems.USERDATA, UserColumnItems.USERDATA);
		map.put(UserColumnItems.LASTLOGINTIME, UserColumnItems.LASTLOGINTIME);
        map.put(UserColumnItems.ORDERNO, UserColumnItems.ORDERNO);
        map.put(UserColumnItems.TIME_STAMP, UserColumnItems.TIME_STAMP);
		return map;
	}

	@Override
	protected Map<String, String> getColumItemProjectionMap() {
		return sUserColumnItemsProjectionMap;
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
		return getUriMatcher(context).match(uri) == USERS;
	}

	@Override
	public String getTableName() {
		return "TB_USER";
	}
}
