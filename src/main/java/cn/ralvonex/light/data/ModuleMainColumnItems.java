/*
 * Column-name constants for the forum module table TB_MODULEMAIN, used for its projection map and
 * in the selections and values of ModuleMainDBDataManager. _ID comes from BaseColumns.
 */
package cn.ralvonex.light.data;

import android.provider.BaseColumns;

/**
 *  版块表字段定义
 */
public class ModuleMainColumnItems implements BaseColumns {

    public static final String CATEGORYID = "CATEGORYID"; //版块id
    public static final String NAME = "NAME";
    public static final String TYPE = "TYPE";
    public static final String CONTENTLIMITLEN = "CONTENTLIMITLEN";
    public static final String HISTORYTYPE = "HISTORYTYPE";
    public static final String USERID = "USERID";
    public static final String LASTUPDATETIME = "LASTUPDATETIME";
    public static final String ORDERNO = "ORDERNO";
    public static final String MODULEGROUPID = "MODULEGROUPID";
    public static final String MODULEGROUPNAME = "MODULEGROUPNAME";
    public static final String MODULEFLAG = "MODULEFLAG";
    public static final String TIME_STAMP = "TIME_STAMP";

    /**
     * The private constructor stops instantiation; the class only holds constants.
     */
    private ModuleMainColumnItems() {
    }
}
