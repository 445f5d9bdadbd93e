/*
 * Upper-case column names of the blog category table used by BlogInfoContentAdapter; _ID comes
 * from BaseColumns.
 */
package cn.ralvonex.light.data;

import android.provider.BaseColumns;

/**
 * 博客栏目
 */
class BlogInfoColumnItems implements BaseColumns {
    /**
     * Private, so this holder is never instantiated.
     */
    private BlogInfoColumnItems() {
    }

    public static final String NAME = "NAME";

    public static final String DESCRIPTION = "DESCRIPTION";

    public static final String ICON_RES_ID = "ICON_RES_ID";

    public static final String BLOGID = "BLOGID";

    public static final String CATEGORYID = "CATEGORYID";

    public static final String USERID = "USERID";
}
