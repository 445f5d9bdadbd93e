/*
 * Holds the column-name constants of the new microbbs table, each string equal to its own column
 * name, with _ID inherited from BaseColumns; NewMicrobbsContentAdapter builds its projection map
 * from these names.
 */
package cn.ralvonex.light.data;

import android.provider.BaseColumns;

/**
 * Package-private, so only classes in this package, such as NewMicrobbsContentAdapter, can refer
 * to these names. Implementing BaseColumns brings in the standard _ID and _COUNT names.
 */
class NewMirobssColumnItems implements BaseColumns {

    /**
     * 默认排序字段
     */
    public static final String DEFAULT_SORT_ORDER = "TIME_STAMP";

    /**
     * 标题
     */
    public static final String NAME = "NAME";

    /**
     * 类型
     */
    public static final String TYPE = "TYPE";

    /**
     * 图标
     */
    public static final String ICON_RES_ID = "ICON_RES_ID";

    /**
     * 最新内容标题
     */
    public static final String LATEST_CONTENT_TITLE = "LATEST_CONTENT_TITLE";

    /**
     * 时间戳
     */
    public static final String TIME_STAMP = "TIME_STAMP";

    /**
     * 删除时间
     */
    public static final String DELETE_TIME = "DELETE_TIME";

    /**
     * 用户ID
     */
    public static final String USERID = "USERID";

    /**
     * 分类id(微吧id)
     */
    public static final String CATEGORYID = "CATEGORYID";

    /**
     * 未读数
     */
    public static final String UNREADED_NUMBER = "UNREADED_NUMBER";

    /**
     * 未读标记
     */
    public static final String UNREADED_FLAG = "UNREADED_FLAG";

    /**
     * 删除标记
     */
    public static final String DELETE_FLAG = "DELETE_FLAG";

    /**
     * 当前用户的发帖、回帖权限
     */
    public static final String PERMISSION = "PERMISSION";

    /**
     * 用户类型
     */
    public static final String UNCLETYPE = "UNCLETYPE";

    /**
     * 数据访问访问服务失败标志
     */
    public static final String FAILDE_FLAG = "FAILDE_FLAG";

    /**
     * 实体数据
     */
    public static final String ENTITYDATA = "ENTITYDATA";

    /**
     * 直播状态
     */
    public static final String LIVE_STATUS = "LIVE_STATUS";

    /**
     * 创建者用户id
     */
    public static final String CREATE_USER_ID = "CREATE_USER_ID";

    /**
     * 文章类型
     */
    public static final String ARTICLETYPE = "ARTICLETYPE";

    /**
     * 尾部索引id
     */
    public static final String INDEXID = "INDEXID";

    /**
     * 微吧Id
     */
    public static final String BBSITEMID = "BBSITEMID";

    /**
     * 文章Id
     */
    public static final String BBSARTICLEID = "BBSARTICLEID";

    /**
     * The private constructor keeps the class a holder of constants that cannot be instantiated
     * from outside.
     */
    private NewMirobssColumnItems() {
    }
}
