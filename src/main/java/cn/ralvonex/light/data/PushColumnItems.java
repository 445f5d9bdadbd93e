/*
 * Defines the column names of the push message table, with _ID from BaseColumns.
 * PushContentAdapter reads them for its projection map, and PushDBDataManager reads them for
 * inserts, updates and deletes.
 */
package cn.ralvonex.light.data;

import android.provider.BaseColumns;

public class PushColumnItems implements BaseColumns {
    
    /**
     * 消息ID
     */
    public static final String PUSHID = "PUSHID";
    
    /**
     * 消息类型
     */
    public static final String PUSHTYPE = "PUSHTYPE";
    
    /**
     * 用户Id
     */
    public static final String USERID = "USERID";
    
    /**
     * 发送时间
     */
    public static final String PUSHTIME = "PUSHTIME";
    
    /**
     * 消息内容
     */
    public static final String PUSHDATA = "PUSHDATA";
    
    /**
     * 读取时间
     */
    public static final String READTIME = "READTIME";
    
    /**
     * 是否为消息类型
     */
    public static final String ISMESSAGETYPE = "ISMESSAGETYPE";
    
    /**
     * 标题
     */
    public static final String TITLE = "TITLE";
    
    /**
     * 内容
     */
    public static final String CONTENT = "CONTENT";
    
    /**
     * Private, so the class stays a holder of constants.
     */
    private PushColumnItems() {
    }
    
}
