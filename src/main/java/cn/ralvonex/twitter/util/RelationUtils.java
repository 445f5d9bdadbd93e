/*
 * Names three relation kinds, follow, fans and friend, as string constants.
 */
package cn.ralvonex.twitter.util;

public class RelationUtils {
    /**
     * 关注
     */
    public static final String RELATION_TYPE_FOLLOW = "follow";

    /**
     * 粉丝
     */
    public static final String RELATION_TYPE_FANS = "fans";

    /**
     * 好友
     */
    public static final String RELATION_TYPE_FRIEND = "friend";

}
