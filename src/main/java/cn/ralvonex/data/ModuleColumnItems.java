/*
 * Defines the column names of the module table, each constant holding its own name as the string
 * value. The module content adapter uses these constants as both keys and values of its projection
 * map.
 */
package cn.ralvonex.data;

import android.provider.BaseColumns;

/**
 * 版块相关列定义
 */
public class ModuleColumnItems implements BaseColumns {
    /**
     * Holds constants only, so it cannot be instantiated; _ID comes from BaseColumns.
     */
    private ModuleColumnItems() {
    }

    /**
     * 分类ID列
     */
    public static final String CATEGORYID = "CATEGORYID";

    /**
     * 版块名称
     */
    public static final String NAME = "NAME";

    /**
     * 版块类型
     */
    public static final String TYPE = "TYPE";

    /**
     * 版块描述
     */
    public static final String DESC = "DESC";

    /**
     * 分类
     */
    public static final String CATEGORY = "CATEGORY";

    /**
     * 子项列
     */
    public static final String SUBITEMS = "SUBITEMS";

    /**
     * 内容限制长度
     */
    public static final String CONTENTLIMITLEN = "CONTENTLIMITLEN";

    /**
     * 回复数量
     */
    public static final String REPLYCOUNT = "REPLYCOUNT";

    /**
     * 文章数量
     */
    public static final String ARTICLECOUNT = "ARTICLECOUNT";

    /**
     * 点击数量
     */
    public static final String CLICKCOUNT = "CLICKCOUNT";

    /**
     * 版块组ID
     */
    public static final String MODULEGROUPID = "MODULEGROUPID";

    /**
     * 版块组名称
     */
    public static final String MODULEGROUPNAME = "MODULEGROUPNAME";

    /**
     * 版块标识
     */
    public static final String MODULEFLAG = "MODULEFLAG";

    /**
     * 时间戳
     */
    public static final String TIME_STAMP = "TIME_STAMP";
}
