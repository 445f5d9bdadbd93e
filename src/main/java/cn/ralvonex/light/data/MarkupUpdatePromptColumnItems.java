/*
 * Holds the column-name constants for a markup update prompt table; implementing BaseColumns also
 * brings in the standard _ID and _COUNT names, and each constant's value equals its own name.
 */
package cn.ralvonex.light.data;

import android.provider.BaseColumns;

class MarkupUpdatePromptColumnItems implements BaseColumns {
    //跟踪记录的Id
    public static final String MARKUPID = "MARKUPID";

    //userId触发接受响应user的Id
    public static final String USERID = "USERID";

    //登录用户的id
    public static final String LOGINID = "LOGINID";

    public static final String NOTEID = "NOTEID";

    //跟踪的原贴标签
    public static final String MARKRESID = "MARKRESID";

    //跟踪的原贴回复楼层
    public static final String MARKFLOORID = "MARKFLOORID";

    //版块Id
    public static final String CATEGORYID = "CATEGORYID";

    //版块名
    public static final String CATEGORYNAME = "CATEGORYNAME";

    //作者
    public static final String AUTHOR = "AUTHOR";

    //原贴标题
    public static final String TITLE = "TITLE";

    //最后发帖时间
    public static final String UPDATETIME = "UPDATETIME";

    //本次回复数
    public static final String UPDATERESCOUNT = "UPDATERESCOUNT";

    //本次回复标签
    public static final String UPDATERESID = "UPDATERESID";

    //本次回复楼层Id
    public static final String UPDATERESFLOORID = "UPDATERESFLOORID";

    //最后回复的内容
    public static final String LASTCONTENT = "LASTCONTENT";

    //跟踪更新提示更新回复数量提醒开关
    public static final String UPDATECOUNTSWITCH = "UPDATECOUNTSWITCH";

    /**
     * Private and empty, so no instance is ever created; the class only holds static names usable
     * within this package.
     */
    private MarkupUpdatePromptColumnItems() {
    }
}
