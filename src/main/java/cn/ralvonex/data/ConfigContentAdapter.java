package cn.ralvonex.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Package-private adapter for the TB_CONFIG table, reached through the "configes" path.
 */
class ConfigContentAdapter extends ContentAdapter {

    /**
     * ContentAdapterFactory routes by this constant too, so changing it changes which URIs reach
     * this adapter.
     */
    static final String PATH = "configes";

    private static final int CONFIGS = 1;
    private static final int CONFIG_ID = 2;

    /**
     * Built once when the class loads; each column name maps to itself.
     */
    private static Map<String, String> sConfigColumnItemsProjectionMap = createConfigColumnItemsProjectionMap();

    static Map<String, String> createConfigColumnItemsProjectionMap() {
        Map<String, String> locationsMap = new HashMap<String, String>();
        locationsMap.put(ConfigColumnItems._ID, ConfigColumnItems._ID);
        locationsMap.put(ConfigColumnItems.CONFIGNAME, ConfigColumnItems.CONFIGNAME);
        locationsMap.put(ConfigColumnItems.CONFIGVALUE, ConfigColumnItems.CONFIGVALUE);
        return locationsMap;
    }

    /**
     * Return a Map that converts column names to the projection for that name.
     * 
     * @return a map of projections.
     */
    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sConfigColumnItemsProjectionMap;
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
        // configes/3.
        uriMatcher.addURI(authority, PATH, CONFIGS);
        uriMatcher.addURI(authority, PATH + "/#", CONFIG_ID);
        return uriMatcher;
    }

    /**
     * Return true if inserts are allowed
     * 
     * @return true if inserts are allowed; false if inserts are not allowed.
     */
    @Override
    public boolean isInsertable(Context context, Uri uri) {
        // Inserts are accepted only on the table URI.
        return getUriMatcher(context).match(uri) == CONFIGS;
    }

    /**
     * Return the database table metadatas.
     * 
     * @return the database table metadatas.
     */
    @Override
    public String getTableName() {
        return "TB_CONFIG";
    }

}
