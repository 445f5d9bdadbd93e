/*
 * Column names for TB_SPLASH, used both when SQLiteDataBaseHelper creates that table and in
 * SplashPlanContentAdapter's projection map.
 */
package cn.ralvonex.data;

import android.provider.BaseColumns;

/**
 * 定义闪屏计划的字段说明
 * 
 */
class SplashPlanColumnItems implements BaseColumns {
    public static final String FESTIVALID = "FESTIVALID"; // 节日标识

    public static final String BEGIN_TIME = "BEGIN_TIME"; // 闪屏计划开始时间

    public static final String END_TIME = "END_TIME"; // 闪屏计划结束时间

    public static final String IMAGE_PATH = "IMAGE_PATH"; // 图片本地路径

    public static final String IMAGE_URL = "IMAGE_URL"; // 图片URL

    public static final String TIME_STAMP = "TIME_STAMP";
    

    private SplashPlanColumnItems() {
    } // 避免被误初始化
}
