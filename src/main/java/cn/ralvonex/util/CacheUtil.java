/*
 * Decides whether cached data is too old by delegating to DateUtils.checkExpireByHour.
 */
package cn.ralvonex.util;

import java.util.Date;

/**
 * Cache age check.
 */
public class CacheUtil {

    /**
     * Whether more than the given hours have passed since cacheTime (no time counts as expired).
     */
    public static boolean isExpired(Date cacheTime, int hours) {
        return DateUtils.checkExpireByHour(cacheTime, hours);
    }
}
