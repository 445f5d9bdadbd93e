package cn.ralvonex.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves the api traffic table under the path "apitrafficstatistic". ContentAdapterFactory routes
 * by the same PATH constant, so a rename changes both together.
 */
public class ApiTrafficStatisticContentAdapter extends ContentAdapter {

    private static final String DATABASE_TABLE_TRAFFIC = "TB_api_Traffic";

    public static final String PATH = "apitrafficstatistic";

    private static final int TRAFFICS = 1;
    private static final int TRAFFIC_ID = 2;

    /**
     * Built once when the class loads; every column name maps to itself.
     */
    private static Map<String, String> sTrafficStatisticMap = sTrafficStatisticsMap();

    static Map<String, String> sTrafficStatisticsMap() {
        // 表对象映射
        Map<String, String> trafficStatisticMap = new HashMap<String, String>();
        trafficStatisticMap.put(ApiTrafficStatisticItems._ID, ApiTrafficStatisticItems._ID);
        trafficStatisticMap.put(ApiTrafficStatisticItems.URL, ApiTrafficStatisticItems.URL);
        trafficStatisticMap.put(ApiTrafficStatisticItems.USAGECOUNT, ApiTrafficStatisticItems.USAGECOUNT);
        trafficStatisticMap.put(ApiTrafficStatisticItems.ALLUP, ApiTrafficStatisticItems.ALLUP);// 上行流量
        trafficStatisticMap.put(ApiTrafficStatisticItems.ALLDOWN, ApiTrafficStatisticItems.ALLDOWN);// 下行流量
        return trafficStatisticMap;
    }

    /**
     * Return a Map that converts column names to the projection for that name.
     * 
     * @return a map of projections.
     */
    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sTrafficStatisticMap;
    }

    /**
     * Return the content URI that can be used to look up this provider.
     * 
     * @return the content URI to this provider.
     */
    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + getAuthority(context) + '/' + PATH);
    }

    /**
     * Returns the URI matching rules used to match against incoming Uris.
     * 
     * @return the URI matching rules.
     */
    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);

        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Code 1 matches the whole table. Code 2 matches one row by numeric id, such as
        // apitrafficstatistic/5.
        uriMatcher.addURI(authority, PATH, TRAFFICS);
        uriMatcher.addURI(authority, PATH + "/#", TRAFFIC_ID);
        return uriMatcher;
    }

    /**
     * Return true if inserts are allowed
     * 
     * @return true if inserts are allowed; false if inserts are not allowed.
     */
    @Override
    public boolean isInsertable(Context context, Uri uri) {
        // Inserts are accepted only on the table URI, never on a single-row URI.
        return getUriMatcher(context).match(uri) == TRAFFICS;
    }

    /**
     * Return the database table metadatas.
     * 
     * @return the database table metadatas.
     */
    @Override
    public String getTableName() {
        return DATABASE_TABLE_TRAFFIC;
    }

}
