/*
 * Describes the bookmark update reminder table to the shared ContentAdapter base: its table name,
 * a projection of its columns, the content URI made from the authority plus the
 * "markupupdateprompt" path, and a UriMatcher that tells the whole table apart from one row.
 * MarkupUpdatePromptDBDataManager creates a fresh instance of this class for each query, insert,
 * update and delete, and uses it only to get the URI or the authority.
 */
package cn.ralvonex.light.data;

import static android.provider.BaseColumns._ID;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cn.ralvonex.QingApplication;
import cn.ralvonex.data.ContentAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 书签更新提醒列表
 */
public class MarkupUpdatePromptContentAdapter extends ContentAdapter {
    /**
     * Shared by getContentUri and both UriMatcher patterns, so changing it moves every URI of this
     * table at once.
     */
    public static final String PATH = "markupupdateprompt";
    static final String DATABASE_TABLE_MARKUPUPDATEPROMPT = "TB_MARKUP_UPDATEPROMPT";
    /**
     * Match codes: 1 stands for the whole table and 2 for a single row addressed by a numeric id
     * after the path.
     */
    private static final int MARKUPUPDATEPROMPT = 1;
    private static final int MARKUPUPDATEPROMPT_ID = 2;
    /**
     * Built once when the class loads and shared by every instance.
     */
    private static Map<String, String> sMarkupUpdatePromptItemsProjectionMap = createUserColumnItemsProjectionMap();

    /**
     * Each column name, _ID included, maps to itself, so the projection renames nothing; a column
     * added to the table needs its own entry here.
     */
    static Map<String, String> createUserColumnItemsProjectionMap() {
        Map<String, String> userColumnItemsProjectionMap = new HashMap<String, String>();
        userColumnItemsProjectionMap.put(_ID, _ID);
        userColumnItemsProjectionMap.put(MarkupUpdatePromptColumnItems.MARKUPID, MarkupUpdatePromptColumnItems.MARKUPID);
        userColumnItemsProjectionMap.put(MarkupUpdatePromptColumnItems.USERID, MarkupUpdatePromptColumnItems.USERID);
        userColumnItemsProjectionMap.put(MarkupUpdatePromptColumnItems.LOGINID, MarkupUpdatePromptColumnItems.LOGINID);
        userColumnItemsProjectionMap.put(MarkupUpdatePromptColumnItems.TITLE, MarkupUpdatePromptColumnItems.TITLE);
        userColumnItemsProjectionMap.put(MarkupUpdatePromptColumnItems.NOTEID, MarkupUpdatePromptColumnItems.NOTEID);
        userColumnItemsProjectionMap.put(MarkupUpdatePromptColumnItems.AUTHOR, MarkupUpdatePromptColumnItems.AUTHOR);
        userColumnItemsProjectionMap.put(MarkupUpdatePromptColumnItems.CATEGORYID, MarkupUpdatePromptColumnItems.CATEGORYID);
        userColumnItemsProjectionMap.put(MarkupUpdatePromptColumnItems.CATEGORYNAME, MarkupUpdatePromptColumnItems.CATEGORYNAME);
        userColumnItemsProjectionMap.put(MarkupUpdatePromptColumnItems.UPDATETIME, MarkupUpdatePromptColumnItems.UPDATETIME);
        userColumnItemsProjectionMap.put(MarkupUpdatePromptColumnItems.UPDATERESCOUNT, MarkupUpdatePromptColumnItems.UPDATERESCOUNT);
        userColumnItemsProjectionMap.put(MarkupUpdatePromptColumnItems.UPDATECOUNTSWITCH, MarkupUpdatePromptColumnItems.UPDATECOUNTSWITCH);
        userColumnItemsProjectionMap.put(MarkupUpdatePromptColumnItems.UPDATERESFLOORID, MarkupUpdatePromptColumnItems.UPDATERESFLOORID);
        userColumnItemsProjectionMap.put(MarkupUpdatePromptColumnItems.UPDATERESID, MarkupUpdatePromptColumnItems.UPDATERESID);
        userColumnItemsProjectionMap.put(MarkupUpdatePromptColumnItems.MARKRESID, MarkupUpdatePromptColumnItems.MARKRESID);
        userColumnItemsProjectionMap.put(MarkupUpdatePromptColumnItems.MARKFLOORID, MarkupUpdatePromptColumnItems.MARKFLOORID);
        userColumnItemsProjectionMap.put(MarkupUpdatePromptColumnItems.LASTCONTENT, MarkupUpdatePromptColumnItems.LASTCONTENT);
        return userColumnItemsProjectionMap;
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sMarkupUpdatePromptItemsProjectionMap;
    }

    @Override
    public Uri getContentUri(Context context) {
        // With a null context the authority comes from the application-wide context, so callers
        // that have no Context still get a usable URI; the other adapters in this package have no
        // such fallback.
        String authority = context != null ? getAuthority(context) : getAuthority(QingApplication.getsContext());
        return Uri.parse("content://" + authority + "/" + PATH);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, PATH, MARKUPUPDATEPROMPT);
        uriMatcher.addURI(authority, PATH + "/#", MARKUPUPDATEPROMPT_ID);
        return uriMatcher;
    }

    @Override
    public boolean isInsertable(Context context, Uri uri) {
        // A new matcher is built on every call because it depends on the authority taken from the
        // given context.
        UriMatcher uriMatcher = getUriMatcher(context);
        // Only the table URI accepts inserts, so a row URI such as ".../markupupdateprompt/42"
        // yields false.
        return uriMatcher.match(uri) == MARKUPUPDATEPROMPT;
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLE_MARKUPUPDATEPROMPT;
    }
}
