/*
 * Column names for the per-URL API traffic table, with _ID inherited from BaseColumns.
 */
package cn.ralvonex.data;

import android.provider.BaseColumns;

/**
 * api流量 调用次数记录
 * 
 */
public class ApiTrafficStatisticItems implements BaseColumns {

    public static final String URL = "URL";//URL最简路径不带参数(tips:要加非空约束)    
    public static final String USAGECOUNT = "USAGECOUNT";//--某url请求次数   
    public static final String ALLUP = "ALLUP";//某url上行流量
    public static final String ALLDOWN = "ALLDOWN";//某url下行流量

}
