/*
 * Column-name constants for the user account table, with _ID inherited from BaseColumns; the
 * private constructor prevents instances.
 */
package cn.ralvonex.data;

import android.provider.BaseColumns;

/**
 * 用户账户数据
 */
class UserAccountColumnItems implements BaseColumns {

    private UserAccountColumnItems() {
    }

    public static final String NAME = "USERNAME"; // 账户
    public static final String USERID = "USERID"; // 用户ID
    public static final String MOBILENUMBER = "MOBILENUMBER"; // 用户手机号
    public static final String DPASSWORD = "DPASSWORD"; // 加密后的字符串
    public static final String DELETEFLAG = "DELETEFLAG"; // 删除标识
    public static final String ORDERNO = "ORDERNO"; // 排序标识
    public static final String TIME_STAMP = "TIME_STAMP"; // 时间戳
}
