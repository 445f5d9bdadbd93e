/*
 * Serves the TB_SECRETMICROBBS table through the ContentAdapter base class. Content URIs use the
 * segment secretmbs, while getTableName reports the table name, so URIs and SQL use different
 * strings. The column names come from SecretMicrobbsColumnItems, nested in MicrobbsBo. A
 * UriMatcher built on each call separates the collection URI, which accepts inserts, from
 * single-row URIs that end in a numeric id.
 */
package cn.ralvonex.light.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cn.ralvonex.data.ContentAdapter;
import cn.ralvonex.light.bo.MicrobbsBo.SecretMicrobbsColumnItems;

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

    private static final int SECRETMICROBBSES = 1;
    private static final int SECRETMICROBBS_ID = 2;

    /**
     * Built once when the class loads and shared by all instances. Each SecretMicrobbsColumnItems column
     * maps to itself, and a column left out here is absent from the projection map.
     */
    private static Map<String, String> sSecretMicrobbsColumnItemsProjectionMap = createUserColumnItemsProjectionMap();

    public SecretMicrobbsContentAdapter() {
    }

    /**
     * Lists twenty columns, each mapped to its own name, so a requested column passes through
     * unchanged.
     */
    static Map<String, String> createUserColumnItemsProjectionMap() {
        Map<String, String> columnItems = new HashMap<String, String>();

        columnItems.put(SecretMicrobbsColumnItems._ID, SecretMicrobbsColumnItems._ID);
        columnItems.put(SecretMicrobbsColumnItems.CATEGORYID, SecretMicrobbsColumnItems.CATEGORYID);
        columnItems.put(SecretMicrobbsColumnItems.NAME, SecretMicrobbsColumnItems.NAME);
        columnItems.put(SecretMicrobbsColumnItems.FIRSTMODERATORNAME, SecretMicrobbsColumnItems.FIRSTMODERATORNAME);
        columnItems.put(SecretMicrobbsColumnItems.CATEGORYDESC, SecretMicrobbsColumnItems.CATEGORYDESC);
        columnItems.put(SecretMicrobbsColumnItems.FIRSTMODERATORID, SecretMicrobbsColumnItems.FIRSTMODERATORID);
        columnItems.put(SecretMicrobbsColumnItems.ARTICLETITLE, SecretMicrobbsColumnItems.ARTICLETITLE);
        columnItems.put(SecretMicrobbsColumnItems.ARTICLEID, SecretMicrobbsColumnItems.ARTICLEID);
        columnItems.put(SecretMicrobbsColumnItems.MEMBERCOUNT, SecretMicrobbsColumnItems.MEMBERCOUNT);
        columnItems.put(SecretMicrobbsColumnItems.PERMISSION, SecretMicrobbsColumnItems.PERMISSION);
        columnItems.put(SecretMicrobbsColumnItems.USERSTATE, SecretMicrobbsColumnItems.USERSTATE);
        columnItems.put(SecretMicrobbsColumnItems.ACTICLECOUNT, SecretMicrobbsColumnItems.ACTICLECOUNT);
        columnItems.put(SecretMicrobbsColumnItems.REPLYCOUNT, SecretMicrobbsColumnItems.REPLYCOUNT);
        columnItems.put(SecretMicrobbsColumnItems.ICONIMAGEURL, SecretMicrobbsColumnItems.ICONIMAGEURL);
        columnItems.put(SecretMicrobbsColumnItems.UNREADCOUNT, SecretMicrobbsColumnItems.UNREADCOUNT);
        columnItems.put(SecretMicrobbsColumnItems.CREATETIME, SecretMicrobbsColumnItems.CREATETIME);
        columnItems.put(SecretMicrobbsColumnItems.USERID, SecretMicrobbsColumnItems.USERID);
        columnItems.put(SecretMicrobbsColumnItems.USERMEMBERS, SecretMicrobbsColumnItems.USERMEMBERS);
        columnItems.put(SecretMicrobbsColumnItems.TIME_STAMP, SecretMicrobbsColumnItems.TIME_STAMP);
        columnItems.put(SecretMicrobbsColumnItems.UPDATE_COUNT_SWITCHER, SecretMicrobbsColumnItems.UPDATE_COUNT_SWITCHER);

        return columnItems;
    }

    /**
     * Returns the shared static map itself rather than a copy, so any change made through it is
     * seen by every instance.
     */
    protected Map<String, String> getColumItemProjectionMap() {
        return sSecretMicrobbsColumnItemsProjectionMap;
    }

    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    /**
     * Rebuilt on every call from the current authority. Because "#" accepts digits only,
     * .../secretmbs/abc gives NO_MATCH.
     */
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, PATH, SECRETMICROBBSES);
        matcher.addURI(authority, PATH + "/#", SECRETMICROBBS_ID);
        return matcher;
    }

    /**
     * True only for the collection URI; a row URI such as .../secretmbs/4 gives SECRETMICROBBS_ID
     * and false.
     */
    @Override
    public boolean isInsertable(Context context, Uri uri) {
        return getUriMatcher(context).match(uri) == SECRETMICROBBSES;
    }

    /**
     * The table name used for SQL, which differs from the URI segment held in PATH.
     */
    @Override
    public String getTableName() {
        return SECRETMICROBBS;
    }
}
