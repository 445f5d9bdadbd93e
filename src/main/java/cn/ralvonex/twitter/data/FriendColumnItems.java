/*
 * Column names for the friend table: the logged-in user's id, the friend's USERID and USERNAME,
 * FRIENDTYPE and PINGYING, plus _ID from BaseColumns.
 */
package cn.ralvonex.twitter.data;

import android.provider.BaseColumns;

class FriendColumnItems implements BaseColumns {
    public static final String LOGINEDUSERID = "LOGINEDUSERID";
    public static final String USERID = "USERID";
    public static final String USERNAME = "USERNAME";
    public static final String FRIENDTYPE = "FRIENDTYPE";
    public static final String PINGYING = "PINGYING";

    private FriendColumnItems() {
    }
}
