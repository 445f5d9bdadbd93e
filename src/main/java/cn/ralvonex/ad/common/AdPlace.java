/*
 * Maps a free-form category key to one of four category types, then maps that type to the integer
 * ad codes for banner and feed slots, and to the list positions where feed ads go. Every lookup
 * method first calls getCategoryType and then switches on the result. Each feed code array and its
 * matching position array are paired by index. getFeedAdPositionByCode uses that pairing: it finds
 * a code's index and reads the position at the same index. Slots with no ad come back as -1 or
 * null.
 */
package cn.ralvonex.ad.common;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

/**
 * desc 广告计划
 * <p/>
 */
public class AdPlace {

    public static final String CATEGORY_KEY_RECOMMEND = "recommend";
    public static final String CATEGORY_KEY_HOT = "hot";
    public static final String CATEGORY_KEY_QA = "qa";
    public static final String CATEGORY_KEY_OTHER = "other";

    /**
     * The order here must match the CATEGORY_TYPE_* values, because getCategoryType returns an
     * index into this array as the type. Reordering it would remap every category.
     */
    private static final String[] mCategoryKey = {
            CATEGORY_KEY_RECOMMEND
            , CATEGORY_KEY_HOT
            , CATEGORY_KEY_QA
            , CATEGORY_KEY_OTHER
    };

    public static final int CATEGORY_TYPE_RECOMMEND = 0;
    public static final int CATEGORY_TYPE_HOT = 1;
    public static final int CATEGORY_TYPE_QA = 2;
    public static final int CATEGORY_TYPE_OTHER = 3;

    public static final int AD_SPLASH = 10030101;
    public static final int FIRST_PAGE_FEED = 10030138;

    // list banner
    public static final int RECOMMEND_LIST_BANNER = 10030100;
    public static final int HOT_LIST_BANNER = 10010131;
    public static final int QA_LIST_BANNER = -1;
    public static final int FORUM_LIST_BANNER = 10030102;

    // detail banner
    public static final int RECOMMEND_DETAIL_BANNER = -1;
    public static final int HOT_DETAIL_BANNER = 10010132;
    public static final int QA_DETAIL_BANNER = -1;
    public static final int FORUM_DETAIL_BANNER = 10030103;

    // 推荐列表feed广告
    public static final int RECOMMEND_LIST_1 = 10030115;
    public static final int RECOMMEND_LIST_2 = 10030143;
    public static final int RECOMMEND_LIST_3 = 10030144;
    public static final int RECOMMEND_LIST_4 = 10030145;
    /**
     * Entry i is the list position for the code at index i of RECOMMEND_LIST_FEED. For example,
     * RECOMMEND_LIST_2 at index 1 is placed at position 14.
     */
    public static final int[] RECOMMEND_LIST_POSITION = {7, 14, 21, 28, 35};
    public static final int[] RECOMMEND_LIST_FEED = {RECOMMEND_LIST_1, RECOMMEND_LIST_2, RECOMMEND_LIST_3, RECOMMEND_LIST_4};

    // 热帖广广告
    public static final int HOT_LIST_1 = 10030133;
    public static final int HOT_LIST_2 = 10030134;
    public static final int HOT_LIST_3 = 10030135;
    public static final int HOT_LIST_4 = 10030136;
    /**
     * Paired by index with HOT_LIST_FEED in the same way as the recommend arrays.
     */
    public static final int[] HOT_LIST_POSITION = {7, 14, 21, 28, 35};
    public static final int[] HOT_LIST_FEED = {HOT_LIST_1, HOT_LIST_2, HOT_LIST_3, HOT_LIST_4};

    // 板块列表广告
    public static final int FORUM_LIST_1 = 10030139;
    public static final int FORUM_LIST_2 = 10030140;
    public static final int FORUM_LIST_3 = 10030141;
    public static final int FORUM_LIST_4 = 10030142;
    /**
     * Paired by index with FORUM_LIST_FEED, so FORUM_LIST_4 at index 3 is placed at position 28.
     */
    public static final int[] FORUM_LIST_POSITION = {7, 14, 21, 28};
    public static final int[] FORUM_LIST_FEED = {FORUM_LIST_1, FORUM_LIST_2, FORUM_LIST_3, FORUM_LIST_4};

    // 板块详情广告
    public static final int FORUM_DETAIL_1 = 10030121;
    public static final int FORUM_DETAIL_2 = 10030122;
    public static final int FORUM_DETAIL_3 = 10030123;
    public static final int FORUM_DETAIL_4 = 10030124;
    public static final int FORUM_DETAIL_5 = 10030125;
    public static final int[] FORUM_DETAIL_FEED = {FORUM_DETAIL_1, FORUM_DETAIL_2, FORUM_DETAIL_3};
    /**
     * Paired by index with FORUM_DETAIL_FEED: FORUM_DETAIL_1 goes at 3, FORUM_DETAIL_2 at 9 and
     * FORUM_DETAIL_3 at 15.
     */
    public static final int[] FORUM_DETAIL_POSITION = {3, 9, 15};

    public static int getSplashAdCode() {
        return AD_SPLASH;
    }


    /**
     * Matches by substring, and the first key in array order wins. "hot_topics" gives 1, while a
     * key containing both "recommend" and "hot" gives 0 because recommend is checked first. A key
     * matching nothing gives CATEGORY_TYPE_OTHER. categoryKey must not be null, since contains is
     * called on it.
     */
    public static int getCategoryType(@NonNull String categoryKey) {
        for (int i = 0; i < mCategoryKey.length; i++) {
            if (categoryKey.contains(mCategoryKey[i])) {
                return i;
            }
        }

        return CATEGORY_TYPE_OTHER;
    }

    /**
     * Normalises any key to its canonical form, for example "qa_list" becomes "qa". A null key
     * short-circuits to "other" before getCategoryType could dereference it.
     */
    public static String getCategoryKey(@Nullable String categoryKey) {
        if (categoryKey == null) return CATEGORY_KEY_OTHER;
        int categoryType = getCategoryType(categoryKey);
        return mCategoryKey[categoryType];
    }

    /**
     * isList picks the list or detail banner. Both QA slots and the recommend detail slot return
     * -1, and any unrecognised key falls through to the forum codes.
     */
    public static int getBannerAdCode(@NonNull String categoryKey, boolean isList) {
        int categoryType = getCategoryType(categoryKey);
        switch (categoryType) {
            case CATEGORY_TYPE_RECOMMEND:
                return isList ? RECOMMEND_LIST_BANNER : RECOMMEND_DETAIL_BANNER;
            case CATEGORY_TYPE_HOT:
                return isList ? HOT_LIST_BANNER : HOT_DETAIL_BANNER;
            case CATEGORY_TYPE_QA:
                return isList ? QA_LIST_BANNER : QA_DETAIL_BANNER;
            case CATEGORY_TYPE_OTHER:
            default:
                return isList ? FORUM_LIST_BANNER : FORUM_DETAIL_BANNER;
        }
    }

    /**
     * Returns null for every QA request and for recommend or hot detail pages. Only the "other"
     * type has a detail feed.
     */
    public static int[] getFeedAdCode(@NonNull String categoryKey, boolean isList) {
        int categoryType = getCategoryType(categoryKey);
        switch (categoryType) {
            case CATEGORY_TYPE_RECOMMEND:
                return isList ? RECOMMEND_LIST_FEED : null;
            case CATEGORY_TYPE_HOT:
                return isList ? HOT_LIST_FEED : null;
            case CATEGORY_TYPE_QA:
                return null;
            case CATEGORY_TYPE_OTHER:
            default:
                return isList ? FORUM_LIST_FEED : FORUM_DETAIL_FEED;
        }
    }


    public static int getFeedAdPosition(@NonNull String categoryKey, int adIndex, boolean isList) {
        int categoryType = getCategoryType(categoryKey);
        int[] positions;
        switch (categoryType) {
            case CATEGORY_TYPE_RECOMMEND:
                positions = isList ? RECOMMEND_LIST_POSITION : null;
                break;
            case CATEGORY_TYPE_HOT:
                positions = isList ? HOT_LIST_POSITION : null;
                break;
            case CATEGORY_TYPE_QA:
                return -1;
            case CATEGORY_TYPE_OTHER:
                positions = isList ? FORUM_LIST_POSITION : FORUM_DETAIL_POSITION;
                break;
            default:
                return -1;
        }

        // Reached for recommend or hot detail pages, where no position array was chosen.
        if (positions == null) return -1;
        // An adIndex past the end of the array means no position, so -1 is returned.
        return adIndex >= positions.length ? -1 : positions[adIndex];
    }

    /**
     * Example: ("hot", HOT_LIST_3, true) finds HOT_LIST_3 at index 2 and returns
     * HOT_LIST_POSITION[2], which is 21. A code absent from the category's feed array, or a
     * category with no feed array, returns -1.
     */
    public static int getFeedAdPositionByCode(@NonNull String categoryKey, int adCode, boolean isList) {
        int[] adCodes = getFeedAdCode(categoryKey, isList);
        if (adCodes == null) return -1;

        for (int i = 0; i < adCodes.length; i++) {
            if (adCodes[i] == adCode) {
                return getFeedAdPosition(categoryKey, i, isList);
            }
        }

        return -1;
    }

    /**
     * Advertiser values 0, 1 and 2 map to fixed display names. Any other value gets the fallback
     * label.
     */
    public static String getPartnerName(int advertiser) {
        switch (advertiser) {
            case 0:
                return "传漾";
            case 1:
                return "广点通";
            case 2:
                return "头条";
            default:
                return "未知";
        }
    }
}
