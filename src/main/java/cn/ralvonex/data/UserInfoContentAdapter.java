/*
 * Describes the user-info table to the content-adapter base class. It supplies the table name, the
 * content URI built from the context's authority, a URI matcher, and a column projection map. The
 * matcher accepts two forms: the bare collection path and the collection path followed by a
 * numeric row id. `isInsertable` builds a fresh matcher on every call and accepts only the
 * collection form. The projection map is built once when the class loads and is shared by every
 * instance.
 */
package cn.ralvonex.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

class UserInfoContentAdapter extends ContentAdapter {

    /**
     * Path segment used by both `getContentUri` and the matcher, so the URI handed out and the
     * patterns matched always agree.
     */
    static final String PATH = "userInfos";

    private static final int USERINFOS = 1;

    /**
     * Matcher code for one row; the "#" pattern matches digits only, so userInfos/7 matches and
     * userInfos/abc does not.
     */
    private static final int USERINFO_ID = 2;

    /**
     * Filled once by the static block below; `getColumItemProjectionMap` returns this same map
     * object to every caller.
     */
    private static Map<String, String> sUserInfoColumnItemsProjectionMap;

    static {
        sUserInfoColumnItemsProjectionMap = createUserInfoColumnItemsProjectionMap();
    }

    /**
     * Every entry maps a column name to the identical name, listing the columns this adapter
     * exposes.
     */
    static Map<String, String> createUserInfoColumnItemsProjectionMap() {
        Map<String, String> userInfoColumnItemsProjectionMap = new HashMap<String, String>();

        userInfoColumnItemsProjectionMap.put("_id", "_id");
        userInfoColumnItemsProjectionMap.put("USERID", "USERID");
        userInfoColumnItemsProjectionMap.put("USERNAME", "USERNAME");
        userInfoColumnItemsProjectionMap.put("FREETEXT", "FREETEXT");
        userInfoColumnItemsProjectionMap.put("VIP", "VIP");
        userInfoColumnItemsProjectionMap
                .put("VIP_DESCRIPTION", "VIP_DESCRIPTION");
        userInfoColumnItemsProjectionMap.put("SEX", "SEX");
        userInfoColumnItemsProjectionMap.put("CITY", "CITY");
        userInfoColumnItemsProjectionMap.put("PROVINCE", "PROVINCE");
        userInfoColumnItemsProjectionMap.put("BIRTHDAY", "BIRTHDAY");
        userInfoColumnItemsProjectionMap.put("REGISTERDATE",
                "REGISTERDATE");
        userInfoColumnItemsProjectionMap.put("ABOUTME", "ABOUTME");
        userInfoColumnItemsProjectionMap.put("ADDRESS", "ADDRESS");
        userInfoColumnItemsProjectionMap.put("DESC", "DESC");
        userInfoColumnItemsProjectionMap.put("POSTCOUNT", "POSTCOUNT");
        userInfoColumnItemsProjectionMap.put("TWEETCOUNT",
                "TWEETCOUNT");
        userInfoColumnItemsProjectionMap
                .put("ATMECOUNT", "ATMECOUNT");
        userInfoColumnItemsProjectionMap.put("COMMENTCOUNT",
                "COMMENTCOUNT");
        userInfoColumnItemsProjectionMap.put("LIKECOUNT", "LIKECOUNT");
        userInfoColumnItemsProjectionMap.put("MARKCOUNT", "MARKCOUNT");
        userInfoColumnItemsProjectionMap.put("ARTICLECOUNT",
                "ARTICLECOUNT");
        userInfoColumnItemsProjectionMap.put("REPLYCOUNT",
                "REPLYCOUNT");
        userInfoColumnItemsProjectionMap
                .put("FANSCOUNT", "FANSCOUNT");
        userInfoColumnItemsProjectionMap.put("FOLLOWCOUNT",
                "FOLLOWCOUNT");
        userInfoColumnItemsProjectionMap.put("FRIENDCOUNT",
                "FRIENDCOUNT");
        userInfoColumnItemsProjectionMap.put("TIME_STAMP", "TIME_STAMP");
        userInfoColumnItemsProjectionMap.put("RANK_LEVEL", "RANK_LEVEL");
        return userInfoColumnItemsProjectionMap;
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sUserInfoColumnItemsProjectionMap;
    }

    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        final String authority = getAuthority(context);
        // Any URI that fits neither pattern added below makes `match` return `NO_MATCH` (-1).
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, PATH, USERINFOS);
        uriMatcher.addURI(authority, PATH + "/#", USERINFO_ID);
        return uriMatcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        // A row URI such as .../userInfos/7 matches `USERINFO_ID`, so it returns false; only the
        // bare collection URI can be inserted into.
        return getUriMatcher(context).match(uri) == USERINFOS;
    }

    @Override
    public String getTableName() {
        return "TB_USERINFO";
    }
}
