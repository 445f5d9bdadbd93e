package cn.ralvonex.light.util;

import android.content.Context;

import cn.ralvonex.util.UserEventStatistics;

/**
 * 事件统计：即 cn.ralvonex.util.UserEventStatistics，各 state*Event 方法由它而来。
 */
public class StatisticsUtil extends UserEventStatistics {

    /**
     * 视界事件，带一个数值（时长，毫秒）
     */
    public static void stateVisionEventWithValue(Context context, int msgId, long value) {
        stateVisionEventDuration(context, msgId, value);
    }
}
