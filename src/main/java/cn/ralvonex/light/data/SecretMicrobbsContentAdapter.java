package cn.ralvonex.light.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库私密微吧列表内容提供器
 */
public class SecretMicrobbsContentAdapter extends ContentAdapter {

    /**
     * Routing key for RalvonexContentAdapterFactory. It differs from the table name, which is held
     * in SECRETMICROBBS.
     */
    public static final String PATH = "secretmbs";

    private final static String SECRETMICROBBS = "TB_SECRETMICROBBS";

    /**
     * Matcher codes: 1 for the whole table, 2 for one row with a numeric id.
     */
    private static final int SECRETMICROBBSES = 1;
    private static final int SECRETMICROBBS_ID = 2;

    /**
     * Built once when the class loads and shared by all instances. Each SecretColumnItems column
     * maps to itself, and a column left out here is absent from the projection map.
     */
    private static Map<String, String> sSecretMicrobbsColumnItemsProjectionMap = createUserColumnItemsProjectionMap();

    public SecretMicrobbsContentAdapter() {
    }

    static Map<String, String> createUserColumnItemsProjectionMap() {
        Map<String, String> columnItems = new HashMap<String, String>();

        columnItems.put(SecretColumnItems._ID, SecretColumnItems._ID);
        columnItems.put(SecretColumnItems.CATEGORYID, SecretColumnItems.CATEGORYID);
        columnItems.put(SecretColumnItems.NAME, SecretColumnItems.NAME);
        columnItems.put(SecretColumnItems.FIRSTMODERATORNAME, SecretColumnItems.FIRSTMODERATORNAME);
        columnItems.put(SecretColumnItems.CATEGORYDESC, SecretColumnItems.CATEGORYDESC);
        columnItems.put(SecretColumnItems.FIRSTMODERATORID, SecretColumnItems.FIRSTMODERATORID);
        columnItems.put(SecretColumnItems.ARTICLETITLE, SecretColumnItems.ARTICLETITLE);
        columnItems.put(SecretColumnItems.ARTICLEID, SecretColumnItems.ARTICLEID);
        columnItems.put(SecretColumnItems.MEMBERCOUNT, SecretColumnItems.MEMBERCOUNT);
        columnItems.put(SecretColumnItems.PERMISSION, SecretColumnItems.PERMISSION);
        columnItems.put(SecretColumnItems.USERSTATE, SecretColumnItems.USERSTATE);
        columnItems.put(SecretColumnItems.ACTICLECOUNT, SecretColumnItems.ACTICLECOUNT);
        columnItems.put(SecretColumnItems.REPLYCOUNT, SecretColumnItems.REPLYCOUNT);
        columnItems.put(SecretColumnItems.ICONIMAGEURL, SecretColumnItems.ICONIMAGEURL);
        columnItems.put(SecretColumnItems.UNREADCOUNT, SecretColumnItems.UNREADCOUNT);
        columnItems.put(SecretColumnItems.CREATETIME, SecretColumnItems.CREATETIME);
        columnItems.put(SecretColumnItems.USERID, SecretColumnItems.USERID);
        columnItems.put(SecretColumnItems.USERMEMBERS, SecretColumnItems.USERMEMBERS);
        columnItems.put(SecretColumnItems.TIME_STAMP, SecretColumnItems.TIME_STAMP);
        columnItems.put(SecretColumnItems.UPDATECOUNTSWITCH, SecretColumnItems.UPDATECOUNTSWITCH);

        return columnItems;
    }

    protected Map<String, String> getColumItemProjectionMap() {
        return sSecretMicrobbsColumnItemsProjectionMap;
    }

    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, PATH, SECRETMICROBBSES);
        // "#" takes digits only: secretmbs/3 is a row URI, and secretmbs/abc matches nothing.
        matcher.addURI(authority, PATH + "/#", SECRETMICROBBS_ID);
        return matcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        // Inserts only on the table URI; row URIs and unmatched URIs return false.
        return getUriMatcher(context).match(uri) == SECRETMICROBBSES;
    }

    @Override
    public String getTableName() {
        // Returns the table name TB_SECRETMICROBBS, not PATH.
        return SECRETMICROBBS;
    }
}
