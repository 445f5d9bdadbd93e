/*
 * Constant column names for the board visit history table, plus _ID from BaseColumns. The private
 * constructor stops the class from being instantiated.
 */
package cn.ralvonex.data;

import android.provider.BaseColumns;

public class ModuleHistoryColumnItems implements BaseColumns {

    public static final String CATEGORYID = "CATEGORYID";// 板块id
    public static final String NAME = "NAME";// 板块名称
    public static final String VISITCOUNT = "VISITCOUNT";// 板块访问次数
    public static final String USERID = "USERID";// 用户
    public static final String MICROBBSTYPE = "MICROBBSTYPE";// 微论坛类型
    public static final String TIME_STAMP = "TIME_STAMP";// 时间戳

    private ModuleHistoryColumnItems() {
    }
}
