/*
 * Maps a content category, a list-or-detail flag and a position to an ad slot code and its render
 * type. Each table row is {slot code, type}, where type is AD_TYPE_SELF_EXPRESS or
 * AD_TYPE_NATIVE_EXPRESS. getAdCode picks a table from AdPlace.getCategoryType, and getFeedAdCode
 * and getFeedAdType index it by position. Both return null when the category yields no table or
 * the position is past the table's end.
 */
package cn.ralvonex.ad.toutiao;

import cn.ralvonex.ad.common.AdPlace;

/**
 * 穿山甲 SDK 广告位 标识
 */
public class ToutiaoAdPlace {

    /**
     * 自渲染
     */
    public static final String AD_TYPE_SELF_EXPRESS = "0";
    /**
     * 模板渲染
     */
    public static final String AD_TYPE_NATIVE_EXPRESS = "1";

    /**
     * 开屏
     */
    public static final String AD_SPLASH = "887303790";

    /**
     * 首页 Banner
     */
    public static final String FIRST_PAGE_BANNER = "8090236140885312";

    /**
     * 帖子列表 Banner
     */
    public static final String FORUM_LIST_BANNER = "5010231170480389";

    /**
     * 帖子详情 Banner
     */
    public static final String FORUM_DETAIL_BANNER = "7080939150585424";

    /**
     * 热门排行
     */
    public static final String HOT_RANKING_1 = "948572616";
    public static final String HOT_RANKING_2 = "948573339";
    public static final String HOT_RANKING_3 = "948573358";
    public static final String HOT_RANKING_4 = "948573360";

    /**
     * 推荐
     */
    public static final String RECOMMEND_1 = "901939934";
    public static final String RECOMMEND_2 = "901939135";
    public static final String RECOMMEND_3 = "901939404";
    public static final String RECOMMEND_4 = "901939044";

    /**
     * 帖子列表
     */
    public static final String FORUM_LIST_1 = "901939309";
    public static final String FORUM_LIST_2 = "901939607";
    public static final String FORUM_LIST_3 = "901939115";
    public static final String FORUM_LIST_4 = "901939793";

    /**
     * 帖子详情
     */
    public static final String FORUM_DETAIL_1 = "901939650";
    public static final String FORUM_DETAIL_2 = "901939929";
    public static final String FORUM_DETAIL_3 = "901939449";

    /**
     * 热门排行 穿山甲 广告位
     */
    public static final String[][] HOT_RANKING_CODE = new String[][]{
            {HOT_RANKING_1, AD_TYPE_NATIVE_EXPRESS},
            {HOT_RANKING_2, AD_TYPE_NATIVE_EXPRESS},
            {HOT_RANKING_3, AD_TYPE_NATIVE_EXPRESS},
            {HOT_RANKING_4, AD_TYPE_NATIVE_EXPRESS}
    };

    /**
     * Rows are indexed by ad position: column 0 is the slot code and column 1 the render type.
     * Every recommend row is self-rendered, while every hot ranking row is a template.
     */
    public static final String[][] RECOMMEND_LIST_CODE = new String[][]{
            {RECOMMEND_1, AD_TYPE_SELF_EXPRESS},
            {RECOMMEND_2, AD_TYPE_SELF_EXPRESS},
            {RECOMMEND_3, AD_TYPE_SELF_EXPRESS},
            {RECOMMEND_4, AD_TYPE_SELF_EXPRESS}
    };

    public static final String[][] FORUM_LIST_CODE = new String[][]{
            {FORUM_LIST_1, AD_TYPE_SELF_EXPRESS},
            {FORUM_LIST_2, AD_TYPE_SELF_EXPRESS},
            {FORUM_LIST_3, AD_TYPE_SELF_EXPRESS},
            {FORUM_LIST_4, AD_TYPE_SELF_EXPRESS}
    };

    /**
     * With three rows, a detail position of 3 or more yields no slot.
     */
    public static final String[][] FORUM_DETAIL_CODE = new String[][]{
            {FORUM_DETAIL_1, AD_TYPE_SELF_EXPRESS},
            {FORUM_DETAIL_2, AD_TYPE_SELF_EXPRESS},
            {FORUM_DETAIL_3, AD_TYPE_SELF_EXPRESS}
    };

    private static String[][] getAdCode(String category, int adPlace, boolean isList) {
        // Category type 1 lists use hot ranking, type 0 lists use recommend, and any other type
        // except 2 uses the forum list. Every non-list request except type 2 gets the forum detail
        // table, and type 2 gets none.
        switch (AdPlace.getCategoryType(category)) {
            case 1:
                return isList
                        ? HOT_RANKING_CODE
                        : FORUM_DETAIL_CODE;
            case 0:
                return isList
                        ? RECOMMEND_LIST_CODE
                        : FORUM_DETAIL_CODE;
            case 2:
                return null;
            default:
                return isList
                        ? FORUM_LIST_CODE
                        : FORUM_DETAIL_CODE;
        }
    }

    public static String getFeedAdCode(String category, int adPlace, boolean isList) {
        String[][] adType = getAdCode(category, adPlace, isList);
        if (null == adType) return null;

        // Only the upper bound is checked, so a negative position throws
        // ArrayIndexOutOfBoundsException. Example: type 1, list, position 2 gives HOT_RANKING_3,
        // while position 4 gives null.
        return adPlace < adType.length
                ? adType[adPlace][0]
                : null;
    }

    public static String getFeedAdType(String category, int adPlace, boolean isList) {
        String[][] adType = getAdCode(category, adPlace, isList);
        if (null == adType) return null;

        // Same lookup as getFeedAdCode but reads column 1. For example, type 0, list, position 0
        // gives AD_TYPE_SELF_EXPRESS.
        return adPlace < adType.length
                ? adType[adPlace][1]
                : null;
    }

    /**
     * Returns null for every category and flag.
     */
    public static String getBannerAdCode(String category, boolean isList) {
        return null;
    }
}
