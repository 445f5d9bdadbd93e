/*
 * Column-name constants for the user login table, with _ID from BaseColumns; the private
 * constructor prevents instances.
 */
package cn.ralvonex.data;

import android.provider.BaseColumns;

/**
 * 用户登录数据
 */
class UserColumnItems implements BaseColumns {

    private UserColumnItems() {
    }

    public static final String NAME = "USERNAME";
    public static final String USERDATA = "USERDATA";
    public static final String ORDERNO = "ORDERNO";
    public static final String LASTLOGINTIME = "LASTLOGINTIME";
    public static final String TIME_STAMP = "TIME_STAMP"; // 时间戳
}
