package cn.ralvonex.light.util;

import cn.ralvonex.util.UserEventStatistics;

/**
 * 事件统计：即 cn.ralvonex.util.UserEventStatistics，各 state*Event 方法由它而来。
 */
public class StatisticsUtils extends UserEventStatistics {
}
