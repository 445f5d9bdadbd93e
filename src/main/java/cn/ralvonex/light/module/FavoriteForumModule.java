/*
 * A ForumSection tagged with an integer kind that is fixed at construction and read through
 * getFavoriteType; the constants give normal as 1, more as 2 and location as 3.
 */
package cn.ralvonex.light.module;

import cn.ralvonex.bo.ForumSection;

public class FavoriteForumModule extends ForumSection {

    private static final long serialVersionUID = 1L;
    /**
     * 普通模块
     */
    public final static int NORMAL_TYPE = 1;
    /**
     * 这个是更多模块
     */
    public static final int MORE_TYPE = 2;

    public static final int LOCATION_TYPE = 3;

    /**
     * The constructor does not check the value, so any int is accepted, not only the three
     * constants.
     */
    private final int type;

    public FavoriteForumModule(final int type) {
        this.type = type;
    }

    public int getFavoriteType() {
        return type;
    }

    public static int getNormalType() {
        return NORMAL_TYPE;
    }

    public static int getMoreType() {
        return MORE_TYPE;
    }

    public static int getLocationType() {
        return LOCATION_TYPE;
    }

}
