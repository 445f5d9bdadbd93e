/*
 * Column names for the per-activity usage and traffic table, with _ID inherited from BaseColumns.
 */
package cn.ralvonex.data;

import android.provider.BaseColumns;

/**
 * 应用活跃度统计 / App流量统计
 * 
 */
public class AppTrafficStatisticItems implements BaseColumns {

    public static final String ACTIVITYUSETIME = "ACTIVITYUSETIME";
    public static final String ACTIVITY = "ACTIVITY";
    public static final String UPSTREAM = "UPSTREAM";
    public static final String DOWNSTREAM = "DOWNSTREAM";
    public static final String USAGECOUNT = "USAGECOUNT";
}
