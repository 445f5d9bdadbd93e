/*
 * Column names for the follow table, plus _ID from BaseColumns; package-private and never
 * instantiated.
 */
package cn.ralvonex.twitter.data;

import android.provider.BaseColumns;

class FollowColumnItems implements BaseColumns {
    public static final String LOGINEDUSERID = "LOGINEDUSERID";
    public static final String FRIENDS = "FRIENDS";
    public static final String FOLLOWS = "FOLLOWS";

    private FollowColumnItems() {
    }
}
