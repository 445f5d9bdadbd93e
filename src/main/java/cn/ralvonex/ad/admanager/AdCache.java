/*
 * Holds loaded ads in static maps for five minutes so pages can reuse them instead of requesting
 * them again. Banners keep one ad per category key, split into list and detail maps; feeds keep a
 * TreeMap from ad code to ad per category key. Each save stamps the ad with the current time, and
 * reads compare that stamp with the clock. Expired banners and expired feed ads fetched by code
 * are dropped, and the latter also have their express ad destroyed. The splash ad is a single slot
 * with the same age rule.
 */
package cn.ralvonex.ad.admanager;

import android.content.Context;
import android.widget.Toast;

import cn.ralvonex.ad.common.AdPlace;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.log.Log;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AdCache {

    private static final String TAG = "NoteContentActivity_1";
    /**
     * Five minutes in milliseconds, 300000; an ad loaded at least this long ago counts as expired.
     */
    private static final long CACHE_MILLIS = 5 * 60 * 1000L;

    /**
     * The outer key is the category key from AdPlace; the inner TreeMap keys are ad codes, so
     * iteration runs in ascending code order.
     */
    private static final Map<String, TreeMap<Integer, CYAdvertisement>> mDetailFeedMap = new HashMap<>();
    private static final Map<String, TreeMap<Integer, CYAdvertisement>> mListFeedMap = new HashMap<>();

    private static final Map<String, CYAdvertisement> mDetailBannerMap = new HashMap<>();
    private static final Map<String, CYAdvertisement> mListBannerMap = new HashMap<>();

    private static CYAdvertisement mSplashAd;

    private static AdCache mInstance;

    /**
     * Destroys the express ads held by list feed entries and removes the list feed entries.
     * Detail feeds are not visited.
     */
    public static void clear() {
        // Returns early when no list feed is held; otherwise each express ad is destroyed before
        // the whole map is cleared. Banner maps and the splash slot are left as they are.
        if (mListFeedMap.size() == 0) return;
        for (Map.Entry<String, TreeMap<Integer, CYAdvertisement>> entry : mListFeedMap.entrySet()) {
            TreeMap<Integer, CYAdvertisement> value = entry.getValue();
            if (value.size() == 0) continue;
            for (Map.Entry<Integer, CYAdvertisement> entry1 : value.entrySet()) {
                CYAdvertisement cyAd = entry1.getValue();
                TTNativeExpressAd nativeExpressAd = cyAd.getTTNativeExpressAd();
                if (nativeExpressAd != null) {
                    nativeExpressAd.destroy();
                }
            }
        }
        mListFeedMap.clear();
    }

    private String getCategoryKey(@NonNull String categoryId) {
        return AdPlace.getCategoryKey(categoryId);
    }

    /**
     * Example: an ad loaded 299999 ms ago is valid, one loaded 300000 ms ago is not; a load time
     * in the future also counts as valid.
     */
    private static boolean isValid(long loadTime) {
        long currentMillis = System.currentTimeMillis();
        return currentMillis - loadTime < CACHE_MILLIS;
    }

    /**
     * Creates the instance on first call; all cache state is static, so every instance sees the
     * same maps.
     */
    public static AdCache getInstance() {
        if (mInstance == null) {
            mInstance = new AdCache();
        }
        return mInstance;
    }

    private static void showBannerToast(@NonNull Context context, CYAdvertisement ad, @Nullable String from) {
        int partner = ad.getPartner();
        String platformName = AdPlace.getPartnerName(partner);
        StringBuilder builder = new StringBuilder();
        builder.append("有“");
        builder.append(platformName);
        builder.append("”Banner广告");
        if (from != null) {
            builder.append("(");
            builder.append(from);
            builder.append(")");
        }
        builder.append("。");
        Toast.makeText(context, builder.toString(), Toast.LENGTH_SHORT).show();
    }

    private static void showFeedToast(Context context, String from, TreeMap<Integer, CYAdvertisement> hashMap, String url) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Integer, CYAdvertisement> entry : hashMap.entrySet()) {
            CYAdvertisement ad = entry.getValue();
            builder.append("在");
            builder.append(from);
            builder.append("第");
            builder.append(ad.position);
            builder.append("条后");
            builder.append("有“");
            builder.append(AdPlace.getPartnerName(ad.getPartner()));
            builder.append("”广告");
            builder.append("，");
        }
        builder.deleteCharAt(builder.length() - 1);
        if (url != null) {
            builder.append("(");
            builder.append(url);
            builder.append(")");
        }
        builder.append("。");
        Toast.makeText(context, builder.toString(), Toast.LENGTH_SHORT).show();
    }

    public synchronized CYAdvertisement getBannerAd(@NonNull Context context, @NonNull String categoryId, boolean isList) {
        String key = getCategoryKey(categoryId);

        CYAdvertisement ad = isList ? mListBannerMap.get(key) : mDetailBannerMap.get(key);
        if (ad == null) {
            return null;
        }

        // An expired banner is removed from its map, so later calls for this key return null until
        // a new banner is saved.
        boolean valid = isValid(ad.getLoadTime());
        if (!valid) {
            if (isList) {
                mListBannerMap.remove(key);
            } else {
                mDetailBannerMap.remove(key);
            }
            return null;
        }
        return ad;
    }

    /**
     * Returns the stored feed ads for a category as an array in ascending ad-code order, or null
     * when none are held; the map itself is not changed.
     */
    public synchronized CYAdvertisement[] getFeedAd(@NonNull Context context, @NonNull String categoryId,
            boolean list) {
        String key = getCategoryKey(categoryId);

        TreeMap<Integer, CYAdvertisement> ads = list ? mListFeedMap.get(key) : mDetailFeedMap.get(key);
        if (ads == null || ads.size() == 0) {
            return null;
        }

        CYAdvertisement[] result = new CYAdvertisement[ads.size()];

        int index = 0;
        Set<Map.Entry<Integer, CYAdvertisement>> entries = ads.entrySet();
        Iterator<Map.Entry<Integer, CYAdvertisement>> iter = entries.iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, CYAdvertisement> entry = iter.next();
            result[index] = entry.getValue();
            index++;
        }

        return result;
    }

    /**
     * Looks up one feed ad by ad code in the list or detail feed map; returns null when the key,
     * the code or a fresh ad is missing.
     */
    public synchronized CYAdvertisement getFeedAdByAdCode(@NonNull String categoryId, boolean list, int adCode) {
        String key = getCategoryKey(categoryId);

        TreeMap<Integer, CYAdvertisement> ads = list ? mListFeedMap.get(key) : mDetailFeedMap.get(key);
        if (ads == null) {
            return null;
        }

        CYAdvertisement result = ads.get(adCode);
        if (result == null) {
            return null;
        }

        boolean valid = isValid(result.getLoadTime());
        if (!valid) {
            // An expired ad is removed and its express ad destroyed, so this cache cannot hand it
            // out again.
            ads.remove(adCode);
            TTNativeExpressAd nativeExpressAd = result.getTTNativeExpressAd();
            if (nativeExpressAd != null) {
                nativeExpressAd.destroy();
            }
            return null;
        }

        return result;
    }

    /**
     * Returns the splash ad while it is younger than five minutes, and clears the slot once it has
     * expired.
     */
    public CYAdvertisement getSplashAd() {
        if (mSplashAd == null) return null;
        boolean valid = isValid(mSplashAd.getLoadTime());
        if (valid) {
            return mSplashAd;
        } else {
            mSplashAd = null;
            return null;
        }
    }

    /**
     * Stamps the load time and stores the ad, replacing any banner already held for this category
     * key in the chosen map.
     */
    public synchronized void saveBannerAd(@NonNull Context context, @NonNull String categoryId, boolean isList,
            @NonNull CYAdvertisement ad) {
        String key = getCategoryKey(categoryId);
        ad.setLoadTime(System.currentTimeMillis());
        if (isList) {
            mListBannerMap.put(key, ad);
        } else {
            mDetailBannerMap.put(key, ad);
        }
    }

    public synchronized void saveFeedAd(@NonNull Context context, @NonNull String categoryId, boolean isList,
            int position, int adCode, @NonNull CYAdvertisement ad) {
        String key = getCategoryKey(categoryId);

        // A category seen for the first time gets a new TreeMap, which is why the map is put back
        // at the end.
        TreeMap<Integer, CYAdvertisement> hashMap = isList ? mListFeedMap.get(key) : mDetailFeedMap.get(key);
        if (hashMap == null) {
            hashMap = new TreeMap<>();
        }

        ad.setLoadTime(System.currentTimeMillis());
        // The load time and position are written onto the ad itself, so the caller's object is
        // changed.
        ad.position = position;

        hashMap.put(adCode, ad);

        Log.d(TAG, "saveFeedAd@AdCache: " + key + "/" + adCode + "/"
                + position);

        // Putting the map back matters only when it was just created; for an existing map it
        // stores the same object again.
        if (isList) {
            mListFeedMap.put(key, hashMap);
        } else {
            mDetailFeedMap.put(key, hashMap);
        }

    }

    public void saveSplashAd(@NonNull CYAdvertisement ad) {
        long curTime = System.currentTimeMillis();
        ad.setLoadTime(curTime);
        mSplashAd = ad;
    }

}
