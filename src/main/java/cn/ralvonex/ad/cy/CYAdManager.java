/*
 * Turns ad payload text into entity objects, fetches ad pictures in the background, and handles ad
 * clicks, close state and close statistics for the app's ad slots. parse splits a
 * semicolon-separated string and builds an AdDisplay, ThirdAd or CYAdvertisement from each
 * ExtraData= JSON piece. The load methods pick a picture URL by ad code and width and hand off to
 * downloadPicture, which stores the local file name on the advertisement before calling back.
 * clickEvent derives a tap point from the ad view and passes it to reportForAdClick, which fills
 * it into tracking URLs on a new thread. shouldShowAd and statEvent each map an action code to a
 * recorded close time or a statistics label.
 */
package cn.ralvonex.ad.cy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.ad.common.AdConfig;
import cn.ralvonex.ad.common.AdDisplay;
import cn.ralvonex.ad.common.AdItem;
import cn.ralvonex.ad.common.AdParse;
import cn.ralvonex.ad.common.AdPlace;
import cn.ralvonex.ad.common.ThirdAd;
import cn.ralvonex.async.BackgroundTask;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationExt;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.HttpsClientUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.PictureUtils;
import cn.ralvonex.util.UserEventStatistics;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and a log tag, so no state carries over between calls; every method
 * works on the context and ad objects its caller passes in.
 */
public class CYAdManager {

    private static final String TAG = "NoteContentActivity_1";

    /**
     * Returns null rather than an empty list when content is null or blank, or when no piece
     * yields an entity, so callers must check for null. Pieces without the ExtraData= prefix are
     * skipped. A piece whose JSON fails to parse is logged and skipped without stopping the rest.
     * Because the split is on every semicolon, a JSON body containing one is cut there and then
     * fails to parse. Example: "a=1; ExtraData={\"dsp\":1}" gives a one-element list holding an
     * AdDisplay.
     */
    public static List<Entity> parse(Context context, String content) {
        if (content == null || TextUtils.isEmpty(content.trim())) {
            return null;
        }
        String temp = content.trim();
        String[] items = temp.split(";");
        List<Entity> objects = null;
        for (String item : items) {
            // The assignment inside the condition trims the piece in place, so the prefix test and
            // substring below see it without surrounding spaces.
            if (item != null && !TextUtils.isEmpty((item = item.trim()))) {
                if (item.startsWith("ExtraData=")) {
                    String itemContent = item.substring("ExtraData=".length());
                    try {
                        JSONObject jsonObject = new JSONObject(itemContent);
                        // Branch order decides the type: a "dsp" key wins over "thirdAdType", and
                        // any other object becomes a CYAdvertisement. Each cast relies on its
                        // creator returning that class.
                        if (jsonObject.has("dsp")) {
                            AdDisplay advertisement = (AdDisplay) AdDisplay.ENTITY_CREATOR.createFromJSONObject(jsonObject);
                            // The list is created lazily, which is what lets the method return
                            // null when nothing matched.
                            if (objects == null) {
                                objects = new ArrayList<>();
                            }
                            objects.add(advertisement);
                        } else if (jsonObject.has("thirdAdType")) {
                            ThirdAd advertisement = (ThirdAd) ThirdAd.ENTITY_CREATOR.createFromJSONObject(jsonObject);
                            if (objects == null) {
                                objects = new ArrayList<>();
                            }
                            objects.add(advertisement);
                        } else {
                            CYAdvertisement advertisement = (CYAdvertisement) CYAdvertisement.ENTITY_CREATOR.createFromJSONObject(jsonObject);
                            if (objects == null) {
                                objects = new ArrayList<>();
                            }
                            objects.add(advertisement);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                }
            }
        }
        return objects;
    }

    /**
     * The screen width only matters for the ad code that getPicUrl sizes by width. The result
     * arrives later through the listener, never as a return value.
     */
    public static void loadSplashAd(@NonNull Context context, @NonNull final CYAdvertisement advertisement, @NonNull final SplashAdListener listener) {
        final int width = ContextUtils.getWidth(context);
        downloadPicture(context, advertisement, width, listener);
    }

    /**
     * Runs the download through a BackgroundTask whose doInBackground receives the context handed
     * to the Task constructor as its param. A missing URL or a failed download returns null, which
     * onPostExecute reports as onFailed(0). On success the same advertisement object is passed
     * back with its local file name set.
     */
    private static void downloadPicture(@NotNull Context context, @NotNull final CYAdvertisement advertisement, final int expectWidth, @NotNull final SplashAdListener listener) {
        BackgroundTask<Context, CYAdvertisement> downPictureTask = new BackgroundTask<>();
        downPictureTask.put(downPictureTask.new Task(context) {

            @Override
            public CYAdvertisement doInBackground(Object param) {
                Context context = (Context) param;
                String picUrl = getPicUrl(advertisement, expectWidth);
                if (TextUtils.isEmpty(picUrl)) {
                    return null;
                }

                String fileName = PictureUtils.downLoadAdImageSelectively(context, picUrl);
                Log.e(TAG, "downloadPicture@CYAdManager: " + fileName);
                if (TextUtils.isEmpty(fileName)) {
                    return null;
                }

                // Mutates the caller's object, so any other holder of this advertisement sees the
                // local file name too.
                advertisement.setLocalPicFileName(fileName);
                return advertisement;
            }

            @Override
            public void onPostExecute(Object res) {
                CYAdvertisement result = (CYAdvertisement) res;
                if (result != null) {
                    listener.onLoaded(result);
                } else {
                    // 0 is the only failure code this path ever sends.
                    listener.onFailed(0);
                }
            }
        }, false).start();
    }

    /**
     * For the width-sized code the thresholds are inclusive. Example: 480 gives pic1, 720 gives
     * pic2, 1080 gives pic3. Every other code ignores the width and uses getPic. The banner and
     * feed loaders pass 0, which would select pic1 only for that one code.
     */
    private static String getPicUrl(CYAdvertisement cyAdvertisement, int expectWidth) {
        int adCode = cyAdvertisement.getId();
        // splash ads pick a picture by screen width
        if (adCode == 10030101) {
            if (expectWidth <= 480) {
                return cyAdvertisement.getPic1();
            } else if (expectWidth <= 720) {
                return cyAdvertisement.getPic2();
            } else {
                return cyAdvertisement.getPic3();
            }
        } else {
            return cyAdvertisement.getPic();
        }
    }


    /**
     * Clears the container first so repeated calls never stack banners. The banner is added before
     * show() is called, and setPadding takes pixels, so the 5 is not scaled for screen density.
     */
    public static void showBannerAd(@NonNull Context context, @NonNull ViewGroup container, @NonNull CYAdvertisement advertisement) {
        container.removeAllViews();
        CYBanner banner = new CYBanner(context, container, advertisement, advertisement.getId());
        container.addView(banner);
        container.setPadding(5, 5, 5, 5);
        container.setBackgroundResource(R.color.filter_light_grey);
        banner.show();
    }

    /**
     * Only a null URL stops this early, and it does so without any callback. An empty URL goes on
     * to downloadPicture and fails there. The wrapping listener's onFailed does nothing, so the
     * caller hears only about success.
     */
    public static void loadBannerAd(@NonNull Context context, @NonNull CYAdvertisement advertisement, @NonNull final SplashAdListener listener) {
        String picUrl = getPicUrl(advertisement, 0);


        if (picUrl == null) {
            return;
        }

        downloadPicture(context, advertisement, 0, new SplashAdListener() {
            @Override
            public void onLoaded(CYAdvertisement advertisement) {
                Log.e(TAG, "loadBannerAd@CYAdmanager: " + advertisement);
                listener.onLoaded(advertisement);
            }

            @Override
            public void onFailed(int code) {

            }

        });


    }

    /**
     * Returns with no callback when there is no feed code array for this provider and mode, or
     * when index is at or past its length. Only the array's length is used here, not its values.
     * The caller's advertisement then gets its id overwritten with adCode and its partner set to 0
     * before the download. index is echoed back on success so the caller can place the ad in the
     * right slot.
     */
    public static void loadFeedAd(@NonNull Context context, String adProviderId, final int index, final int adCode, @NonNull CYAdvertisement advertisement, boolean isNightMode, @NonNull final FeedAdListener listener) {
        int[] feedAdCodes = AdPlace.getFeedAdCode(adProviderId, isNightMode);
        if (feedAdCodes == null)
            return;
        if (index >= feedAdCodes.length)
            return;
        String picUrl = getPicUrl(advertisement, 0);
        if (picUrl == null) {
            return;
        }
        advertisement.setId(adCode);
        advertisement.setPartner(0);
        downloadPicture(context, advertisement, 0, new SplashAdListener() {
            @Override
            public void onLoaded(CYAdvertisement advertisement) {
                Log.e(TAG, "loadFeedAd@CYAdmanager: " + index + "/" + adCode + "/" + advertisement);
                listener.onAdLoaded(advertisement, index);
            }

            @Override
            public void onFailed(int code) {

            }

        });


    }

    /**
     * Returns at once for a null adParse. Otherwise all requests run on a new thread so the caller
     * is not blocked. Only the first AdItem is reported. The report click URL is sent even when
     * the ad list is empty. Every request shares the single header map with "Connection: close",
     * and each carries its own label string.
     */
    public static void reportForAdClick(final Context context, final AdParse adParse, final int iStartX, final int iStartY, final int iEndX, final int iEndY) {
        if (adParse == null) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Connection", "close");
                List<AdItem> list = adParse.getAdList();
                if (list != null && list.size() > 0) {
                    AdItem item = list.get(0);
                    if (item != null) {
                        List<String> arrayList = item.getClickUrl();
                        String strTyClickUrl = item.getTyClickUrl();
                        if (arrayList != null) {
                            for (int i = 0; i < arrayList.size(); i++) {
                                Log.d(TAG, "TyAdapi....clickUrl = " + arrayList.get(i));
                                String clickUrl = arrayList.get(i);
                                // Only the down-X token is tested, and the other three tokens are
                                // replaced if present. The IT_CLK set takes precedence, and the
                                // __T set is tried only when it is absent. replaceAll takes a
                                // regex, but these tokens hold only letters and underscores, so
                                // they match literally. Example: start (100,200) turns
                                // "x=__TSTARTX__&y=__TSTARTY__" into "x=100&y=200".
                                if (clickUrl.contains("IT_CLK_PNT_DOWN_X")) {
                                    clickUrl = clickUrl.replaceAll("IT_CLK_PNT_DOWN_X", String.valueOf(iStartX)).replaceAll("IT_CLK_PNT_DOWN_Y", String.valueOf(iStartY)).replaceAll("IT_CLK_PNT_UP_X", String.valueOf(iEndX)).replaceAll("IT_CLK_PNT_UP_Y", String.valueOf(iEndY));
                                    clickUrl = clickUrl.trim();
                                } else if (clickUrl.contains("__TSTARTX__")) {
                                    clickUrl = clickUrl.replaceAll("__TSTARTX__", String.valueOf(iStartX)).replaceAll("__TSTARTY__", String.valueOf(iStartY)).replaceAll("__TENDX__", String.valueOf(iEndX)).replaceAll("__TENDY__", String.valueOf(iEndY));
                                    clickUrl = clickUrl.trim();
                                }
                                HttpsClientUtils.getDSP(context, clickUrl, headers, "tyad_click");
                            }
                        }
                        if (strTyClickUrl != null) {
                            Log.d(TAG, "TyAdapi....tyClickUrl = " + strTyClickUrl);
                            HttpsClientUtils.getDSP(context, strTyClickUrl, headers, "tyad_tyclick");
                        }
                    }
                }
                String reportClickUrl = adParse.getReportClickUrl();
                if (!TextUtils.isEmpty(reportClickUrl)) {
                    Log.d(TAG, "TyAdapi...., reportClickUrl = " + reportClickUrl);
                    HttpsClientUtils.getDSP(context, reportClickUrl, headers, "tyad_reportclick");
                }
            }
        }).start();
    }

    /**
     * Only advertisements backed by an AdParse with a non-empty ad list do anything here. The
     * click is reported first, then the first item's deep link is opened if it has one. Start and
     * end are the same point, so the report describes a tap with no movement.
     */
    public static void clickEvent(Context context, CYAdvertisement advertisement, View adView, String url) {
        if (advertisement.getEntity() != null) {
            Entity entity = advertisement.getEntity();
            if (entity instanceof AdParse) {
                AdParse adParse = (AdParse) entity;
                List<AdItem> list = adParse.getAdList();
                if (list != null && list.size() > 0) {
                    AdItem item = list.get(0);
                    String deepLink = item.getTarget_deep_link();
                    // getLeft and getTop are relative to the view's parent, so the point is the
                    // view's centre in parent coordinates. Example: left 0, width 300, top 40,
                    // height 100 gives (150, 90).
                    int iStartX = adView.getLeft() + adView.getWidth() / 2;
                    int iStartY = adView.getTop() + adView.getHeight() / 2;
                    int iEndX = iStartX;
                    int iEndY = iStartY;
                    reportForAdClick(context, adParse, iStartX, iStartY, iEndX, iEndY);
                    if (!TextUtils.isEmpty(deepLink)) {
                        try {
                            // The intent carries only data, with no action or component, so
                            // resolution rests on the URI alone. Any failure to start an activity
                            // is caught and logged.
                            Intent intent = new Intent();
                            // NEW_TASK lets startActivity work when the context passed in is not
                            // an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(deepLink));
                            context.startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } else if (!TextUtils.isEmpty(advertisement.getLink())) {
        }
    }

    /**
     * Any exception while parsing the string or building the advertisement is logged along with
     * the input and yields null.
     */
    public static CYAdvertisement createCYAdvertisement(String jsonString) {
        CYAdvertisement advertisement = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            advertisement = new CYAdvertisement(jsonObject);
        } catch (Exception ex) {
            Log.d(TAG, "createCYAdvertisement@CYAdManager: error /" + jsonString + "/");
            ex.printStackTrace();
        }
        return advertisement;
    }

    /**
     * A new AdConfig is read on each call. Action codes not listed here, or a code with no
     * recorded close time, mean the ad is shown. A closed ad stays hidden for the rest of the
     * close day and returns from the following midnight.
     */
    public static boolean shouldShowAd(Context context, ConfigurationExt configurationExt, int action) {
        AdConfig adConfig = new AdConfig();
        Date date = null;

        if (action == 10030102) {
            date = adConfig.getForumBannerCloseTime();
        } else if (action == 10030133) {
            date = adConfig.getHotListOneCloseTime();
        } else if (action == 10030134) {
            date = adConfig.getHotListTwoCloseTime();
        } else if (action == 10030135) {
            date = adConfig.getHotListThreeCloseTime();
        } else if (action == 10030136) {
            date = adConfig.getHotListFourCloseTime();
        } else if (action == 10030103) {
            date = adConfig.getNoteContentBannerCloseTime();
        } else if (action == 10030121) {
            date = adConfig.getNoteContentFeedCloseTime();
        } else if (action == 10030122) {
            date = adConfig.getNoteContentFeedTwoCloseTime();
        } else if (action == 10030123) {
            date = adConfig.getNoteContentFeedThreeCloseTime();
        } else if (action == 10030124) {
            date = adConfig.getNoteContentFeedTwentyCloseTime();
        } else if (action == 10030125) {
            date = adConfig.getNoteContentFeedThirtyCloseTime();
        } else if (action == 10030115) {
            date = adConfig.getLikeCloseTime();
            // 论坛列表页
        } else if (action == 10030139) {
            date = adConfig.getForumModuleFeedCloseTime();
        } else if (action == 10030138) {
            date = adConfig.getFirstFollowFeedCloseTime();
            // 第12个
        } else if (action == 10030140) {
            date = adConfig.getForumModuleFeedCloseTime_12();
            // 第20个
        } else if (action == 10030141) {
            date = adConfig.getForumModuleFeedCloseTime_20();
            // 第30个
        } else if (action == 10030142) {
            date = adConfig.getForumModuleFeedCloseTime_30();
            // 推荐列表第21个
        } else if (action == 10030143) {
            date = adConfig.getRecommendCloseTime_21();
            // 推荐列表第26个
        } else if (action == 10030144) {
            date = adConfig.getRecommendCloseTime_26();
        }

        // A null date means no close was recorded for this slot, so showing is allowed.
        if (date == null) {
            return true;
        }

        // show again once the day after the close day has begun
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(date);
        // Zeroing the time fields truncates to the start of the close day in the default time
        // zone. Calendar.add carries DAY_OF_YEAR across month and year ends. Example: a close at
        // 15:30 gives the next day at 00:00:00.000.
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);
        calendar1.add(Calendar.DAY_OF_YEAR, 1);

        calendar2.setTime(new Date());

        // after is strict, so exactly midnight still returns false. Continuing the example, 23:59
        // on the close day gives false and 00:00:01 the next day gives true.
        return calendar2.after(calendar1);
    }

    /**
     * Reads the AdParse JSON stored under "ad_reference_object". If the stored text is not a valid
     * JSON object, the JSONException is logged and null is returned, so callers must check for
     * null.
     */
    public static AdParse getAdRalvoNexBo(SharedPreferences preferences) {
        String object = preferences.getString("ad_reference_object", "");
        AdParse adParse = null;
        try {
            JSONObject jsonObject = new JSONObject(object);
            adParse = new AdParse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adParse;
    }

    /**
     * Maps a close action code to a statistics string resource. The chain stops at the first
     * matching branch, and codes with no branch leave the label at 0.
     */
    public static void statEvent(Context context, int action) {
        int labelResId = 0;
        if (action == 10030102) {
            labelResId = R.string.stat_ad_forum_banner_close;
        } else if (action == 10030103) {
            labelResId = R.string.stat_ad_notecontent_banner_close;
        } else if (action == 10030121) {
            labelResId = R.string.stat_ad_notecontent_feed_three_close;
        } else if (action == 10030122) {
            labelResId = R.string.stat_ad_notecontent_feed_nine_close;
        } else if (action == 10030122) {
            labelResId = R.string.stat_ad_notecontent_feed_fifteen_close;
        } else if (action == 10030123) {
            labelResId = R.string.stat_ad_notecontent_feed_twenty_close;
        } else if (action == 10030133) {
            labelResId = R.string.stat_ad_hot_list_three_close;
        } else if (action == 10030134) {
            labelResId = R.string.stat_ad_hot_list_nine_close;
        } else if (action == 10030135) {
            labelResId = R.string.stat_ad_hot_list_fifteen_close;
        } else if (action == 10030136) {
            labelResId = R.string.stat_ad_hot_list_21_close;
        } else if (action == 10030115) {
            labelResId = R.string.stat_ad_prefer_seven_close;
        } else if (action == 10030115) {
            labelResId = R.string.stat_ad_forum_list_7_close;
            // 首推列表7
        } else if (action == 10030138) {
            labelResId = R.string.stat_ad_first_follow_7_close;
            // 第12个
        } else if (action == 10030139) {
            labelResId = R.string.stat_ad_forum_list_12_close;
        } else if (action == 10030141) {
            labelResId = R.string.stat_ad_forum_list_20_close;
        } else if (action == 10030142) {
            labelResId = R.string.stat_ad_forum_list_30_close;
        } else if (action == 10030143) {
            labelResId = R.string.stat_ad_recommend_21_close;
        } else if (action == 10030144) {
            labelResId = R.string.stat_ad_recommend_26_close;
        }
        // Resource ids are positive, so 0 works as the "no label" marker and unmatched actions
        // record nothing.
        if (labelResId > 0) {
            UserEventStatistics.stateAdEvent(context, labelResId);
        }
    }
}
