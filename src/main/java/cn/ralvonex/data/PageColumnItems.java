/*
 * Column names for the TB_PAGE table used by PageContentAdapter; extending BaseColumns brings in
 * the _ID key column as well.
 */
package cn.ralvonex.data;

import android.provider.BaseColumns;

/**
 * 页面表列名
 */
public class PageColumnItems implements BaseColumns {

    /**
     * The private constructor keeps this constants holder from being instantiated outside the
     * class.
     */
    private PageColumnItems() {

    }

    public static final String TYPE = "TYPE";

    public static final String URL = "URL";


    public static final String EXURL = "EXURL";

    public static final String CATEGORYID = "CATEGORYID";

    public static final String NOTEID = "NOTEID";

    public static final String NOTEPAGELIST = "NOTEPAGELIST";

    public static final String ISOWNERVIEW = "ISOWNERVIEW";

    public static final String PAGEINDEX = "PAGEINDEX";

    public static final String PAGECOUNT = "PAGECOUNT";

    public static final String STEPINDEX = "STEPINDEX";

    public static final String SERVERPAGEINDEX = "SERVERPAGEINDEX";

    public static final String SERVERPAGECOUNT = "SERVERPAGECOUNT";

    public static final String LITTLEPAGEINDEX = "LITTLEPAGEINDEX";

    public static final String REPLYID = "REPLYID";
}
