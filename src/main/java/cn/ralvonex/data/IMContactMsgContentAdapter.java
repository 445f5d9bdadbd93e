/*
 * Describes the IM message table to the shared content provider. It gives the table name and
 * builds the content URI from the authority and the "immessages" path. Its matcher separates the
 * collection URI from numeric single-row URIs, and only the collection URI may be inserted into.
 * The projection map lists every column a provider-built query may request, each under its own
 * name.
 */
package cn.ralvonex.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class IMContactMsgContentAdapter extends ContentAdapter {

    /**
     * Used both in the content URI and in both matcher patterns, so a URI from getContentUri
     * matches IMCONTACTMSGS.
     */
    static final String PATH = "immessages";
    /**
     * Match codes only need to differ within this matcher; other adapters reuse the same values in
     * their own matchers.
     */
    private static final int IMCONTACTMSGS = 1;
    private static final int IMCONTACTMSG_ID = 2;

    /**
     * Created once at class load and shared by every instance through getColumItemProjectionMap.
     */
    private static Map<String, String> sIMContactMsgColumnItemsProjectionMap =
            createIMContactMsgColumnItemsProjectionMap();

    /**
     * IMContactMsgColumnItems的投影
     *
     * @return 列名映射
     */
    static Map<String, String> createIMContactMsgColumnItemsProjectionMap() {
        // Identity mapping: a query may name any of these columns, and a column missing here
        // cannot be requested through the provider's own query path.
        Map<String, String> map = new HashMap<String, String>();
        map.put("_id", "_id");
        map.put("USERID", "USERID");
        map.put("OTHERUSERID", "OTHERUSERID");
        map.put("OTHERUSERNAME", "OTHERUSERNAME");
        map.put("SYSMESSAGEID", "SYSMESSAGEID");
        map.put("ORIENTATION", "ORIENTATION");
        map.put("CONTENT", "CONTENT");
        map.put("MEDIAFLAG", "MEDIAFLAG");
        map.put("PICTURES", "PICTURES");
        map.put("FILEPATH", "FILEPATH");
        map.put("FILETYPE", "FILETYPE");
        map.put("AUDIOPLAYED", "AUDIOPLAYED");
        map.put("MESSAGETYPE", "MESSAGETYPE");
        map.put("MESSAGETIME", "MESSAGETIME");
        map.put("DURATION", "DURATION");
        map.put("READTIME", "READTIME");
        map.put("SENDSTATUS", "SENDSTATUS");
        map.put("HTMLFLAG", "HTMLFLAG");
        map.put("TIME_STAMP", "TIME_STAMP");
        map.put("FILEID", "FILEID");
        map.put("FILENAME", "FILENAME");
        map.put("FILEEXTNAME", "FILEEXTNAME");
        map.put("PENDINGFLAG", "PENDINGFLAG");
        map.put("REDPACKET", "REDPACKET");
        map.put("TOUSERID", "TOUSERID");
        map.put("TOUSERNAME", "TOUSERNAME");
        map.put("FROMUSERID", "FROMUSERID");
        map.put("FROMUSERNAME", "FROMUSERNAME");
        map.put("EXTCOLUMN1", "EXTCOLUMN1");
        map.put("EXTCOLUMN2", "EXTCOLUMN2");
        map.put("GIFTMONEY", "GIFTMONEY");
        map.put("GIFTNUMBER", "GIFTNUMBER");
        map.put("GIFTUNIT", "GIFTUNIT");
        map.put("GIFTNAME", "GIFTNAME");
        map.put("GIFTTYPE", "GIFTTYPE");
        return map;
    }

    /**
     * 获取列投影
     */
    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return sIMContactMsgColumnItemsProjectionMap;
    }

    /**
     * 获取内容提供者的URI
     */
    @Override
    public Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    /**
     * 创建UriMatcher的实例
     */
    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, PATH, IMCONTACTMSGS);
        // Matches a trailing numeric id, e.g. immessages/42; the provider then reads that second
        // path segment as the row id.
        matcher.addURI(authority, PATH + "/#", IMCONTACTMSG_ID);
        return matcher;
    }

    /**
     * 判断URI是否可用于插入操作
     */
    @Override
    public boolean isInsertable(Context context, Uri uri) {
        // A new matcher is built on each call, and only the bare collection path counts as
        // insertable, so immessages/42 is refused.
        return (getUriMatcher(context).match(uri) == IMCONTACTMSGS);
    }

    /**
     * 获取表名
     */
    @Override
    public String getTableName() {
        // The provider passes this name straight to SQLite for delete, insert, query and update.
        return "TB_IMCONTACTMSG";
    }
}
