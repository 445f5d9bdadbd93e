/*
 * Checks a tyId against fixed ids: membership in Constants.DEFAULT_FOLLOWIDS by a linear scan, and
 * equality with one hard-coded id.
 */
package cn.ralvonex.light.util;

public class FollowTyIdsUtils {

    public static boolean defaultFollowIds(int tyId) {
        int[] defaultIds = Constants.DEFAULT_FOLLOWIDS;
        for (int id : defaultIds) {
            if (tyId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * 精彩活动
     */
    public static boolean isJingCaiHuoDong(int tyId) {
        return tyId == 120247276;
    }
}
