/*
 * Column names for the user relation table: logged-in user id, target USERID and USERNAME, and the
 * SPECIAL, FRIEND and FOLLOW columns, plus _ID from BaseColumns.
 */
package cn.ralvonex.twitter.data;

import android.provider.BaseColumns;

class RelationColumnItems implements BaseColumns {
    public static final String LOGINEDUSERID = "LOGINEDUSERID";
    public static final String USERID = "USERID";
    public static final String USERNAME = "USERNAME";
    public static final String SPECIAL = "SPECIAL";
    public static final String FRIEND = "FRIEND";
    public static final String FOLLOW = "FOLLOW";

    private RelationColumnItems() {
    }
}
