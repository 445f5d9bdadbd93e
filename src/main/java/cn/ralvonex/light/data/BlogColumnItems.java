/*
 * Holds the column names of the blog article table: BlogContentAdapter maps each of them onto
 * itself in its projection map, and BlogDBDataManager uses them as ContentValues keys, projection
 * entries and selection columns. The row id column _ID is inherited from BaseColumns.
 */
package cn.ralvonex.light.data;

import android.provider.BaseColumns;

public class BlogColumnItems implements BaseColumns {

    public static final String TITLE = "title";

    public static final String CONTENT = "content";

    public static final String TIME_STAMP = "time_stamp";

    public static final String CONTENTID = "contentid";

    public static final String MEDIA_URL = "media_url";

    public static final String MEDIA_TYPE = "media_type";

    public static final String HAS_MEDIA = "has_media";

    public static final String ALLOWED_TO_SHARE = "allowed_to_share";

    public static final String TYPE = "type";

    public static final String CONTENT_URL = "content_url";

    public static final String CATEGORYID = "categoryid";

    public static final String USERID = "userid";

    /**
     * The stored column is json_str; BlogDBDataManager fills it from the BlogItem child JSON
     * string.
     */
    public static final String CONTENT_JSON_STR = "json_str";

    public static final String CONTENT_TYPE = "content_type";
}
