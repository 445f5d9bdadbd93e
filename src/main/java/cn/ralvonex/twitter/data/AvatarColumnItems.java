/*
 * Column names shared by the avatar tables, with _ID inherited from BaseColumns; the private
 * constructor keeps this holder from being instantiated.
 */
package cn.ralvonex.twitter.data;

import android.provider.BaseColumns;

public class AvatarColumnItems implements BaseColumns {
    public static final String MD5VALUE = "MD5VALUE";
    public static final String FILENAME = "FILENAME";
    public static final String USERID = "USERID";
    public static final String TIME_STAMP = "TIME_STAMP";
    

    private AvatarColumnItems() {
    }
}
