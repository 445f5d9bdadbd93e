package cn.ralvonex.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

class SplashPlanContentAdapter extends ContentAdapter {

	private static final int PLANS = 1;

	private static final int PLAN_ID = 2;

	static final String PATH = "plans";

	/**
	 * Built once when the class loads and shared by every instance.
	 */
	private static Map<String, String> sSplashColumnItemsProjectionMap = createUserColumnItemsProjectionMap();

	/**
	 * Lists the columns that may be projected.
	 */
	static Map<String, String> createUserColumnItemsProjectionMap() {
		// Identity map: each key maps to the same name, covering _ID and the six
		// SplashPlanColumnItems columns that TB_SPLASH declares.
		Map<String, String> columnItemsProjectionMap = new HashMap<String, String>();
		
		columnItemsProjectionMap.put(SplashPlanColumnItems._ID, SplashPlanColumnItems._ID);
		columnItemsProjectionMap.put(SplashPlanColumnItems.FESTIVALID, SplashPlanColumnItems.FESTIVALID);
		columnItemsProjectionMap.put(SplashPlanColumnItems.BEGIN_TIME, SplashPlanColumnItems.BEGIN_TIME);
		columnItemsProjectionMap.put(SplashPlanColumnItems.END_TIME, SplashPlanColumnItems.END_TIME);
		columnItemsProjectionMap.put(SplashPlanColumnItems.IMAGE_PATH, SplashPlanColumnItems.IMAGE_PATH);
		columnItemsProjectionMap.put(SplashPlanColumnItems.IMAGE_URL, SplashPlanColumnItems.IMAGE_URL);
		columnItemsProjectionMap.put(SplashPlanColumnItems.TIME_STAMP, SplashPlanColumnItems.TIME_STAMP);
		return columnItemsProjectionMap;
	}

	@Override
	protected Map<String, String> getColumItemProjectionMap() {
		return sSplashColumnItemsProjectionMap;
	}

	@Override
	public boolean isInsertable(Context context, Uri url) {
		UriMatcher urlmatcher = getUriMatcher(context);
		// plans/123 matches PLAN_ID, and an unmatched URI gives NO_MATCH; both fall through to
		// false.
		switch (urlmatcher.match(url)) {
		case PLANS:
			return true;
		}
		return false;
	}

	@Override
	public String getTableName() {
		return SQLiteDataBaseHelper.DATABASE_TABLE_SPLASH;
	}

	@Override
	public Uri getContentUri(Context context) {
		String authority = getAuthority(context);
		return Uri.parse("content://" + authority + "/" + PATH);
	}

	@Override
	protected UriMatcher getUriMatcher(Context context) {
		String authority = getAuthority(context);
		// A new matcher is built on every call from the context's authority; the # segment matches
		// only digits.
		UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(authority, PATH, PLANS);
		sUriMatcher.addURI(authority, PATH + "/#", PLAN_ID);
		return sUriMatcher;
	}

}
