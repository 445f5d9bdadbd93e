/*
 * Holds the 广点通 ad-slot codes and maps page categories to them. Banner codes come from a static
 * map keyed by category. Feed codes come from fixed arrays, chosen by AdPlace.getCategoryType and
 * by whether the page is a list page or a detail page. The map is filled only in the constructor,
 * so an instance must be created before getBannerAdCode returns anything.
 */
package cn.ralvonex.ad.gdt;

import cn.ralvonex.ad.common.AdPlace;

import java.util.HashMap;
import java.util.Map;

public class GDTAdPlace {

    // 首页启动页广告位
    public static final String SPLASH_AD_CODE = "5033868012607380";
    public static final String TEST_SPLASH_AD_CODE = "3013062097611744";

    public static final String TEST_FEED_AD_CODE = "4083563492938600";

    public static final String FORUM_LIST_BANNER = "forum_list_banner";
    public static final String FORUM_DETAIL_BANNER = "forum_detail_banner";
    /**
     * Shared by every instance. The keys first_page, recommend and hot are stored with null
     * values, so lookups for them return null, the same as for unknown keys.
     */
    private static final Map<String, String> mBannerMAP = new HashMap<>();
    private static final String AD_FORUM_LIST_BANNER = "5010231170480389";
    private static final String AD_FORUM_DETAIL_BANNER = "7080939150585424";
    public static final String AD_FIRST_PAGE_FEED = "8090236140885312";
    public static final String APP_ID = "YOUR_GDT_APP_ID";
    // 列表页运营推广广告位
    public static final String FORUM_LIST_FEED_28 = "1042567714809356";
    public static final String FORUM_LIST_FEED_21 = "6042268724505364";
    public static final String FORUM_LIST_FEED_14 = "6012767714409007";
    public static final String FORUM_LIST_FEED_7 = "1052168734105092";
    /**
     * Ordered by the numeric suffix. GDTFeedAdManager picks an entry by index, so valid indexes
     * for list pages are 0 to 3.
     */
    public static final String[] FORUM_LIST_CODE = {FORUM_LIST_FEED_7, FORUM_LIST_FEED_14,
            FORUM_LIST_FEED_21, FORUM_LIST_FEED_28};
    // 详情页运营推广广告位
    public static final String FORUM_DETAIL_3 = "3052161764509505";
    public static final String FORUM_DETAIL_9 = "2022563754308664";
    public static final String FORUM_DETAIL_15 = "8022168724307619";
    /**
     * Valid indexes for detail pages are 0 to 2.
     */
    public static final String[] FORUM_DETAIL_CODE = {FORUM_DETAIL_3, FORUM_DETAIL_9, FORUM_DETAIL_15};
    public static final String HOT_RANKING_FEED_CODE = "8043560647719919";
    public static final String RECOMMEND_FEED_26 = "2042638156380254";
    public static final String RECOMMEND_FEED_21 = "4092636146985148";
    public static final String RECOMMEND_FEED_11 = "8052038166281191";
    public static final String RECOMMEND_FEED_6 = "3052335116588083";

    /**
     * Each construction puts the same five entries again, so repeated calls leave the map
     * unchanged.
     */
    public GDTAdPlace() {
        mBannerMAP.put("first_page", null);
        mBannerMAP.put("recommend", null);
        mBannerMAP.put("hot", null);
        mBannerMAP.put(FORUM_LIST_BANNER, AD_FORUM_LIST_BANNER);
        mBannerMAP.put(FORUM_DETAIL_BANNER, AD_FORUM_DETAIL_BANNER);
    }

    public static String getBannerAdCode(String categoryId) {
        return mBannerMAP.get(categoryId);
    }

    public static String[] getFeedAdCode(String categoryId, boolean isList) {
        int categoryType = AdPlace.getCategoryType(categoryId);
        // Types 0 and 2 get no feed ads. Any other type, for example 1, gets the four list codes
        // when isList is true and the three detail codes otherwise.
        if (categoryType != 0 && categoryType != 2) {
            return isList ? FORUM_LIST_CODE : FORUM_DETAIL_CODE;
        } else {
            return null;
        }
    }

}
