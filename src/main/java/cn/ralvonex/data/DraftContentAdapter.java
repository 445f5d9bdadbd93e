/*
 * Describes the drafts table to the content provider layer: the table name TB_DRAFT, a projection
 * map that passes each listed column through under its own name, a URI matcher for the drafts
 * path, and the content URI built from the context's authority. DraftDataManager takes its drafts
 * URI from this class, so PATH and the authority together decide where every draft read and write
 * goes.
 */
package cn.ralvonex.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 草稿信息字段处理
 * 
 */
public class DraftContentAdapter extends ContentAdapter {
    static final String PATH = "drafts";

    private static final int DRAFTS = 1;
    private static final int DRAFT_ID = 2;

    /**
     * Built once when the class loads and shared by all instances, since getColumItemProjectionMap
     * returns this same map each time.
     */
    private static Map<String, String> sDraftColumnItemsProjectionMap = createDraftColumnItemsProjectionMap();

    /**
     * Keys and values are identical, so each listed column name passes through unchanged. A column
     * added to the draft table but left out here gets no entry.
     */
    static Map<String, String> createDraftColumnItemsProjectionMap() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("_id", "_id");
        map.put("USERID", "USERID");
        map.put("TITLE", "TITLE");
        map.put("CONTENT", "CONTENT");
        map.put("TYPE", "TYPE");
        map.put("CATEGORYID", "CATEGORYID");
        map.put("CATEGORY", "CATEGORY");
        map.put("NAME", "NAME");
        map.put("IMAGEPATH", "IMAGEPATH");
        map.put("VOICEPATH", "VOICEPATH");
        map.put("VOICETIME", "VOICETIME");
        map.put("TIME_STAMP", "TIME_STAMP");
        map.put("ISSECRETBULUO", "ISSECRETBULUO");
        map.put("REPLYID", "REPLYID");
        map.put("VIDEO_PATH", "VIDEO_PATH");
        map.put("VIDEO_SUMMARY", "VIDEO_SUMMARY");
        map.put("IS_UPLOAD", "IS_UPLOAD");
        map.put("VIDEO_IDS", "VIDEO_IDS");
        map.put("VOTE", "VOTE");
        map.put("LOACALIMAGEPATH", "LOACALIMAGEPATH");
        map.put("PAYNUM", "PAYNUM");
        return map;
    }

    @Override
    public String getTableName() {
        return "TB_DRAFT";
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sDraftColumnItemsProjectionMap;
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        final String authority = getAuthority(context);
        // A fresh matcher is built on every call because the authority comes from the context.
        // 'drafts' matches DRAFTS, 'drafts/<number>' matches DRAFT_ID, and anything else gives
        // NO_MATCH.
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(authority, PATH, DRAFTS);
        uriMatcher.addURI(authority, PATH + "/#", DRAFT_ID);
        return uriMatcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        // Only the bare collection URI accepts inserts. A URI ending in a row number, such as
        // drafts/12, matches DRAFT_ID and returns false.
        return getUriMatcher(context).match(uri) == DRAFTS;
    }

    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

}
