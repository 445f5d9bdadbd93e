/*
 * Describes the history table TB_HISTORY to the content provider layer: a projection map that
 * passes each listed column through under its own name, a matcher for the historys path and its
 * numbered rows, and the collection content URI. Inserts are accepted only on the collection URI.
 */
package cn.ralvonex.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 历史记录的表
 *
 */
public class HistoryContentAdapter extends ContentAdapter {

    static final String PATH = "historys";
    
    private static final int HISTORYS = 1;
    private static final int HISTORY_ID = 2;

    /**
     * Created once when the class loads and shared by all instances through
     * getColumItemProjectionMap. A TB_HISTORY column left out of it gets no entry.
     */
    private static Map<String, String> sHistoryColumnItemsProjectionMap = createHistoryColumnItemsProjectionMap();

    static Map<String, String> createHistoryColumnItemsProjectionMap() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("_id", "_id");
        map.put("TYPE", "TYPE");
        map.put("TITLE", "TITLE"); 
        map.put("URL", "URL"); 
        map.put("PAGEINDEX", "PAGEINDEX"); 
        map.put("PAGECOUNT", "PAGECOUNT"); 
        map.put("TIME_STAMP", "TIME_STAMP"); 
        map.put("HISDATA", "HISDATA");
        map.put("USERID", "USERID");
        map.put("CATEGORYNAME", "CATEGORYNAME");
        return map;
    }

    @Override
    public  String getTableName() {
        return "TB_HISTORY";
    }
    
    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sHistoryColumnItemsProjectionMap;
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        final String authority = getAuthority(context);
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // 'historys' maps to HISTORYS and 'historys/<number>' to HISTORY_ID. isInsertable accepts
        // only the first, so a URI such as historys/3 is refused.
        uriMatcher.addURI(authority, PATH, HISTORYS);
        uriMatcher.addURI(authority, PATH + "/#", HISTORY_ID);
        return uriMatcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        return getUriMatcher(context).match(uri) == HISTORYS;
    }

    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

}
