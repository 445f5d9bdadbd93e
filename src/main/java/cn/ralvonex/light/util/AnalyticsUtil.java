package cn.ralvonex.light.util;

import android.content.Context;

import cn.ralvonex.util.UserEventStatistics;

/**
 * 个人页面的统计事件。
 */
public class AnalyticsUtil {

    /**
     * @param labelRes 事件标签（字符串资源）
     */
    public static void trackEvent(Context context, int labelRes) {
        UserEventStatistics.stateMyEvent(context, labelRes);
    }
}
