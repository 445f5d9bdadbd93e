/*
 * Holds the platform app ids, numeric position ids and tables of feed ad codes, and picks a table
 * for a category. Each table row pairs a code with a render-type flag, AD_TYPE_SELF_EXPRESS or
 * AD_TYPE_NATIVE_EXPRESS. getAdCode picks the table from AdPlace.getCategoryType and from whether
 * a list or a detail page is wanted. getFeedAdCode and getFeedAdType then index that table by
 * categoryType and read column 0 or column 1 of the same row, so together they describe one slot.
 */
package cn.ralvonex.ad.kuaishou;

import cn.ralvonex.ad.common.AdPlace;

/**
 * 广告代码汇总
 */

public class KSAdPlace {

    /**
     * 正式环境 AppId
     */
    public static final String APP_ID = "YOUR_KS_APP_ID";
    /**
     * 测试环境 AppId
     */
    public static final String TEST_APP_ID = "YOUR_KS_TEST_APP_ID";
    /**
     * Position ids are long values for KsScene.Builder, unlike the String codes in the tables
     * below; KSSplashAdManager uses SPLASH_AD_ID and KSFeedAdManager uses HOT_RANKING_FEED_ID.
     */
    public static final long SPLASH_AD_ID = 9421000002L;
    public static final long TEST_SPLASH_AD_ID = 9421000003L;
    public static final long TEST_FEED_ID = 9421000005L;
    public static final long HOT_RANKING_FEED_ID = 9421000004L;

    /**
     * 自渲染
     */
    public static final String AD_TYPE_SELF_EXPRESS = "0";
    /**
     * 模版渲染
     */
    public static final String AD_TYPE_NATIVE_EXPRESS = "1";

    public static final String HOT_RANKING_1 = "948572616";
    public static final String HOT_RANKING_2 = "948573339";
    public static final String HOT_RANKING_3 = "948573358";
    public static final String HOT_RANKING_4 = "948573360";
    /**
     * Rows are indexed by slot number, so row 0 serves slot 0; every row in this table is
     * template-rendered.
     */
    public static final String[][] HOT_RANKING_CODE = {
            {HOT_RANKING_1, AD_TYPE_NATIVE_EXPRESS},
            {HOT_RANKING_2, AD_TYPE_NATIVE_EXPRESS},
            {HOT_RANKING_3, AD_TYPE_NATIVE_EXPRESS},
            {HOT_RANKING_4, AD_TYPE_NATIVE_EXPRESS},
    };

    public static final String RECOMMEND_1 = "901939934";
    public static final String RECOMMEND_2 = "901939135";
    public static final String RECOMMEND_3 = "901939404";
    public static final String RECOMMEND_4 = "901939044";
    public static final String[][] RECOMMEND_LIST_CODE = {
            {RECOMMEND_1, AD_TYPE_SELF_EXPRESS},
            {RECOMMEND_2, AD_TYPE_SELF_EXPRESS},
            {RECOMMEND_3, AD_TYPE_SELF_EXPRESS},
            {RECOMMEND_4, AD_TYPE_SELF_EXPRESS},
    };

    public static final String FORUM_LIST_1 = "901939309";
    public static final String FORUM_LIST_2 = "901939607";
    public static final String FORUM_LIST_3 = "901939115";
    public static final String FORUM_LIST_4 = "901939793";
    public static final String[][] FORUM_LIST_CODE = {
            {FORUM_LIST_1, AD_TYPE_SELF_EXPRESS},
            {FORUM_LIST_2, AD_TYPE_SELF_EXPRESS},
            {FORUM_LIST_3, AD_TYPE_SELF_EXPRESS},
            {FORUM_LIST_4, AD_TYPE_SELF_EXPRESS},
    };
    public static final String FORUM_LIST_BANNER = "5010231170480389";

    public static final String FORUM_DETAIL_1 = "901939650";
    public static final String FORUM_DETAIL_2 = "901939929";
    public static final String FORUM_DETAIL_3 = "901939449";
    public static final String[][] FORUM_DETAIL_CODE = {
            {FORUM_DETAIL_1, AD_TYPE_SELF_EXPRESS},
            {FORUM_DETAIL_2, AD_TYPE_SELF_EXPRESS},
            {FORUM_DETAIL_3, AD_TYPE_SELF_EXPRESS},
    };
    public static final String FORUM_DETAIL_BANNER = "7080939150585424";

    /**
     * The switch tests the value AdPlace.getCategoryType returns for category. Type 2 breaks out
     * to null, so both public getters return null for it, and any type other than 0, 1 or 2 gets
     * the forum tables. Every detail-page request outside type 2 gets FORUM_DETAIL_CODE.
     */
    private static String[][] getAdCode(String category, int categoryType, boolean isList) {
        switch (AdPlace.getCategoryType(category)) {
            case 0:
                return isList ? RECOMMEND_LIST_CODE : FORUM_DETAIL_CODE;
            case 1:
                return isList ? HOT_RANKING_CODE : FORUM_DETAIL_CODE;
            case 2:
                break;
            default:
                return isList ? FORUM_LIST_CODE : FORUM_DETAIL_CODE;
        }
        return null;
    }

    public static String getFeedAdCode(String category, int categoryType, boolean isList) {
        String[][] codeList = getAdCode(category, categoryType, isList);
        if (codeList == null) {
            return null;
        }
        // The length check rejects slots past the end of the table: FORUM_DETAIL_CODE has 3 rows,
        // so slot 3 gives null, while RECOMMEND_LIST_CODE has 4 rows and gives RECOMMEND_4 for
        // slot 3.
        return categoryType < codeList.length ? codeList[categoryType][0] : null;
    }

    public static String getFeedAdType(String category, int categoryType, boolean isList) {
        String[][] codeList = getAdCode(category, categoryType, isList);
        if (codeList == null) {
            return null;
        }
        // Chooses the same row as getFeedAdCode but reads the render-type flag; for category type
        // 1 with isList true, slot 2 gives AD_TYPE_NATIVE_EXPRESS.
        return categoryType < codeList.length ? codeList[categoryType][1] : null;
    }

    public static String getBannerAdCode(String category, boolean isList) {
        return null;
    }
}
