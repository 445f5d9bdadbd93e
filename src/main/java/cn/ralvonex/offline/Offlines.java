/*
 * Names the columns of the offline content provider's tables. OfflineColumns covers the article
 * list, and OfflineDataColumns covers detailed article content keyed by parent id and page index.
 * Each constant's value is the column name itself in upper case. Both classes implement
 * BaseColumns, so they also carry the platform's _ID and _COUNT names. OfflineInitializer reads
 * FILE_INDEX and SDOFFLINEID together as the key that ties a table row to an item in an SD-card
 * file. It also writes many of the other article columns when it inserts rows.
 */
package cn.ralvonex.offline;

import android.provider.BaseColumns;

/**
 * Contract class for the offline message.
 */
public class Offlines {

    /**
     * 离线文章信息表
     */
    public static final class OfflineColumns implements BaseColumns {

        /**
         * The class is final, so this protected constructor can be reached only from the same
         * package. The class holds only constants.
         */
        protected OfflineColumns() {
        }

        /**
         * 离线内容的内容类型
         */
        public static final String TYPE = "TYPE";

        /**
         * 文章标题
         */
        public static final String TITLE = "TITLE";

        /**
         * 作者名称
         */
        public static final String WRITER = "WRITER";

        /**
         * 作者ID
         */
        public static final String WRITERID = "WRITERID";

        /**
         * 分类名称
         */
        public static final String CATEGORYNAME = "CATEGORYNAME";

        /**
         * 原文地址
         */
        public static final String URL = "URL";

        /**
         * 页面索引
         */
        public static final String PAGEINDEX = "PAGEINDEX";

        /**
         * 页数
         */
        public static final String PAGECOUNT = "PAGECOUNT";

        /**
         * 用户ID
         */
        public static final String USERID = "USERID";

        /**
         * 书籍章节的ID
         */
        public static final String BOOKCHAPTERID = "BOOKCHAPTERID";

        /**
         * 文章版本
         */
        public static final String FILEVERSION = "FILEVERSION";

        /**
         * 插入数据库时间
         */
        public static final String TIME_STAMP = "TIME_STAMP";

        /**
         * 当前项目的下载状态
         */
        public static final String DOWNLOADSTATE = "DOWNLOADSTATE";

        /**
         * 是否已下载完成
         */
        public static final String DOWNLOADFLAG = "DOWNLOADFLAG";

        /**
         * 文件索引
         */
        public static final String FILE_INDEX = "FILE_INDEX";

        /**
         * sd卡上的ID索引
         */
        public static final String SDOFFLINEID = "SDOFFLINEID";

        /**
         * 停止标志位
         */
        public static final String STOPFLAG = "STOPFLAG";

        /**
         * 分类ID
         */
        public static final String CATEGORYID = "CATEGORYID";

        /**
         * 帖子ID
         */
        public static final String NOTEID = "NOTEID";

        /**
         * 是否有新贴
         */
        public static final String HASNEW = "HASNEW";

        /**
         * 最后更新时间
         */
        public static final String LAST_UPDATETIME = "LAST_UPDATETIME";

        /**
         * 最后回复时间
         */
        public static final String LAST_REPLY_TIME = "LAST_REPLY_TIME";

        /**
         * 附件字段数据
         */
        public static final String ATTACHDATA = "ATTACHDATA";

        /**
         * 帖子类型
         */
        public static final String NOTE_TYPE_PUBLISH = "NOTE_TYPE_PUBLISH";

        /**
         * 扩展属性1
         */
        public static final String EXT1 = "EXT1";

        /**
         * 扩展属性2
         */
        public static final String EXT2 = "EXT2";

        /**
         * 扩展属性3
         */
        public static final String EXT3 = "EXT3";
    }

    /**
     * 离线文章详细内容表
     */
    public static final class OfflineDataColumns implements BaseColumns {

        /**
         * The private constructor means nothing outside the class can create an instance; the
         * class holds only column-name constants.
         */
        private OfflineDataColumns() {
        }

        /**
         * 当前离线数据对应的父ID信息
         */
        public static final String PARENTID = "PARENTID";

        /**
         * 当前离线数据对应的页面索引
         */
        public static final String PAGEINDEX = "PAGEINDEX";

        /**
         * 对应的分类ID
         */
        public static final String CATEGORYID = "CATEGORYID";

        /**
         * 对应的帖子ID
         */
        public static final String NOTEID = "NOTEID";

        /**
         * 序列化后的帖子数据
         */
        public static final String NOTEDATA = "NOTEDATA";

        /**
         * 插入数据库时间
         */
        public static final String TIME_STAMP = "TIME_STAMP";
    }

}
