/*
 * Central helper for the app's own ad slots. It parses the ad server's semicolon-separated
 * response into entities and filters each item by the slot's daily close time and by the VIP and
 * logo rules. A tap goes to a deep link, a landing page, a download dialog or a plain web link.
 * Closing works as a pair: setCyAdCloseTime stamps the current date into the slot for an id, and
 * shouldShowAd reads the same slot and hides that id until the next midnight. An instance only
 * wraps one ad and its container, and loadAd places a CyAdBanner there.
 */
package cn.ralvonex.light.cyadvertisement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.R;
import cn.ralvonex.light.advertisement.CyAdvertiseConfig;
import cn.ralvonex.light.advertisement.bo.AdRalvoNexBo;
import cn.ralvonex.light.advertisement.bo.AdRalvoNexItemBo;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.bo.CyDspBo;
import cn.ralvonex.light.bo.ThirdAdBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.cyadvertisement.dsp.RalvonexAdApi;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.CyAdConnector;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.PackageUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CyAdvertisementManager {

    /**
     * Ad slot ids. The same id selects the close-time slot in setCyAdCloseTime and shouldShowAd,
     * and the statistic string in statEvent and CyAdFrameLayout. An id with no branch there, such
     * as CY_AD_SPLASH, has no close slot and no close statistic.
     */
    public static final int CY_AD_DO_IT_MORE = 10030199;
    public static final int CY_AD_SPLASH = 10030101;//启动页
    public final static int CY_AD_FORUM_LIST_BANNER = 10030102;//论坛列表横幅
    public static final int CY_AD_NOTE_UPPER_BANNER = 10030103;//帖子详情顶部
    public static final int POSITION_CY_AD_THREE = 3;//列表广告默认位置
    public static final int POSITION_CY_AD_5 = 5;//列表广告默认位置
    public static final int POSITION_CY_AD_6 = 6;//列表广告默认位置
    public static final int POSITION_CY_AD_SEVEN = 7;//列表广告默认位置
    public static final int POSITION_CY_AD_NINE = 9;//列表广告默认位置
    public static final int POSITION_CY_AD_11 = 11;//列表广告默认位置
    public static final int POSITION_CY_AD_12 = 12;//列表广告默认位置
    public static final int POSITION_CY_AD_FIFTEEN = 15;//列表广告默认位置
    public static final int POSITION_CY_AD_20 = 20;//列表广告默认位置
    public static final int POSITION_CY_AD_30 = 30;//列表广告默认位置
    private static final String TAG = ArticleDetailActivity.TAG;
    public static final int CY_AD_NOTE_FEED_ONE = 10030121;//帖子详情列表广告
    public static final int CY_AD_NOTE_FEED_TWO = 10030122;//帖子详情列表广告
    public static final int CY_AD_NOTE_FEED_THREE = 10030123;//帖子详情列表广告
    public static final int CY_AD_NOTE_FEED_TWENTY = 10030124;//帖子详情列表广告
    public static final int CY_AD_NOTE_FEED_THIRTY = 10030125;//帖子详情列表广告
    public static final int CY_AD_HOT_LIST_ONE = 10030126;//热帖列表第三个
    public static final int CY_AD_HOT_LIST_TWO = 10030127;//热帖列表第九个
    public static final int CY_AD_HOT_LIST_THREE = 10030128;//热帖列表第十五个
    public static final int CY_AD_HOT_LIST_FOUR = 10030129;//热帖列表第二十一个
    public static final int CY_AD_HOT_LIST_FIVE = 10030130;//热帖列表第二十七个
    public static final int CY_AD_HOT_LIST_PIC = 10030131;
    public static final int CY_AD_RECOMMEND_4 = 10030115;//推荐频道第4个item
    public static final int CY_AD_RECOMMEND_9 = 10030143;//推荐频道第9个item
    public static final int CY_AD_RECOMMEND_14 = 10030144;//推荐频道第14个item
    public static final int CY_AD_RECOMMEND_19 = 10030145;//推荐频道第19个item
    public static final int CY_AD_ORIGIN_ONE = 10030132;//原创列表广告
    public static final int CY_AD_ORIGIN_TWO = 10030133;//原创列表广告
    public static final int CY_AD_ORIGIN_THREE = 10030134;//原创列表广告
    public static final int CY_AD_ORIGIN_FOUR = 10030135;//原创列表广告
    public static final int CY_AD_ORIGIN_FIVE = 10030136;//原创列表广告
    public static final int CY_AD_NEWMICROBBS_FEED = 10030138;//首关注第7个item
    public static final int CY_AD_FORUM_MODULE_FEED = 10030139;//论坛列表第7个item
    public static final int CY_AD_FORUM_MODULE_FEED_12 = 10030140;//论坛列表第12个item
    public static final int CY_AD_FORUM_MODULE_FEED_20 = 10030141;//论坛列表第20个item
    public static final int CY_AD_FORUM_MODULE_FEED_30 = 10030142;//论坛列表第30个item

    /**
     * Instance state is set once in the constructor and used only when loadAd builds the banner.
     */
    private final Context mContext;
    private final RelativeLayout adContainer;
    private final ConfigurationEx configuration;
    private final CYAdvertisement ad;
    private final int advertisementId;
    //分类ID
    private String categoryId = null;

    public CyAdvertisementManager(Context context,
                                    RelativeLayout adContainer,
                                    ConfigurationEx configuration,
                                    CYAdvertisement ad,
                                    int advertisementId) {
        this.mContext = context;
        this.adContainer = adContainer;
        this.configuration = configuration;
        this.ad = ad;
        this.advertisementId = advertisementId;
    }

    /**
     * ad点击效果
     *
     * @param mContext
     * @param ad
     * @param adContainer
     */
    public static void clickEvent(Context mContext, CYAdvertisement ad, View adContainer, String pageFrom) {
        // With no entity, only the link is opened, in the web view with the ref tag. An AdRalvoNexBo
        // with an empty ad list does nothing, not even the click report. Other entity types are
        // ignored.
        if (ad.getEntity() == null) {
            // An empty link makes the tap do nothing at all.
            if (!TextUtils.isEmpty(ad.getLink())) {
                Intent linkIntent = getIntentCyAd(mContext, ad.getLink(), pageFrom);
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
                if (!(mContext instanceof Activity)) {
                    linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(linkIntent);
            }
        } else {
            Entity entity = ad.getEntity();
            if (entity instanceof AdRalvoNexBo) {
                AdRalvoNexBo bo = (AdRalvoNexBo) entity;
                List<AdRalvoNexItemBo> adRalvonexList = bo.getAdList();
                if (adRalvonexList != null && adRalvonexList.size() > 0) {
                    // Only the first item of the list drives the report and the navigation.
                    AdRalvoNexItemBo itemBo = adRalvonexList.get(0);
                    String target_deep_link = itemBo.getTarget_deep_link();
                    //一,以广告视图中心点上报广告点击
                    int x = adContainer.getLeft() + adContainer.getWidth() / 2;
                    // Left and top are relative to the parent; for example, left 0, width 720, top
                    // 200 and height 400 give the point (360, 400), which is passed twice as the
                    // same coordinates.
                    int y = adContainer.getTop() + adContainer.getHeight() / 2;
                    // The report is sent before any navigation, so it goes out even when the deep
                    // link cannot be opened.
                    RalvonexAdApi.reportForAdClick(mContext, bo, x, y, x, y);
                    //二,深度链接跳转首选
                    if (!TextUtils.isEmpty(target_deep_link)) {
                        try {
                            // The intent carries only the link as data and no target, so Android
                            // picks whichever app handles that URI. A failure, such as no handler,
                            // is only printed, and the landing page is not tried.
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(target_deep_link));
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //三,跳转到落地页
                        openAd(mContext, bo, itemBo);
                    }
                }
            }
        }
    }

    /**
     * Reads back the ad object that openAd saves under ad_reference_object in the downloadcomplete
     * preferences, so that preferences file is the one to pass. A missing key gives an empty
     * string, which fails to parse, so null is returned, as it is for any malformed stored text.
     */
    public static AdRalvoNexBo getAdRalvoNexBo(SharedPreferences prefs) {
        String jsonString = prefs.getString("ad_reference_object", "");
        AdRalvoNexBo bo = null;
        try {
            JSONObject json = new JSONObject(jsonString);
            bo = new AdRalvoNexBo(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bo;
    }

    public static Intent getIntentCyAd(Context context, String url, String pageFrom) {
        Intent intent = new Intent(context, WebViewActivity.class);
        String urlStr = url;
        if (!TextUtils.isEmpty(pageFrom)) {
            // A ref tag is inserted only when pageFrom is non-empty and the URL holds exactly one
            // "&u="; for example, "p?a=1&u=x" with pageFrom "forum" becomes
            // "p?a=1&ref=app-forum&u=x". With no "&u=", with two of them, or with "&u=" at the
            // very end (split drops the trailing empty part), the URL is used as is.
            String[] subUrl = urlStr.split("&u=");
            if (subUrl.length == 2) {
                urlStr = subUrl[0] + "&ref=app-" + pageFrom + "&u=" + subUrl[1];
            }
        }
        intent.putExtra("constant_webview_url", urlStr);
        intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
        return intent;
    }


    private void initRalvonexAd() {
        // The banner is given the container as well as the config, the ad and the slot id, before
        // it is added to that container.
        CyAdBanner bottomNoteContent = new CyAdBanner(mContext, configuration, adContainer, ad, advertisementId);
        bottomNoteContent.setBackgroundColor(StyleUtils.getAppBackgroundColor(mContext));
        bottomNoteContent.setCategoryId(categoryId);
        adContainer.addView(bottomNoteContent);
    }

    /**
     * Hands the response string from CyAdConnector.getAd straight to parse, so the result follows
     * parse: null when the response is blank or when nothing survives the filtering.
     */
    public static List<Entity> newRecvObject(Context context, String token, int... adIds) {
        String jsonString = CyAdConnector.getAd(context, token, adIds);
        // Logs every raw response at error level under the SplashActivity_1 tag.
        Log.e("SplashActivity_1", "newRecvObject: " + jsonString);
        List<Entity> entities = CyAdvertisementManager.parse(context, jsonString);
        return entities;
    }


    /**
     * Reached from clickEvent only when the first item has no deep link; the dialog listener
     * captures both bo and the item for use after the user confirms.
     */
    private static void openAd(final Context context, AdRalvoNexBo bo, final AdRalvoNexItemBo adRalvonexItem) {
        AdRalvoNexItemBo itemBo = adRalvonexItem;
        String target_url = itemBo.getTargetUrl();
        String download_url = itemBo.getDownloadUrl();
        // A download is offered only when the download URL is non-empty and exactly equal to the
        // target URL. Otherwise a non-empty target URL opens in the web view in AD mode, and an
        // empty one makes the tap a no-op.
        if (!TextUtils.isEmpty(download_url) && download_url.equals(target_url)) {
            MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle("是否下载 " + adRalvonexItem.getTitle() + " ?");
            dialog.setOnDialogClickListener((dialogInterface, which) -> {
                // Only a value of 1 for which starts the download; any other value does nothing
                // here.
                if (which == 1) {
                    String downloadPath = ConfigurationFactory.getSetting(context).getApplicationSDCardPath();
                    String appName = adRalvonexItem.getTitle();
                    String fileName;
                    // The APK is named after the package name when one is given, else after the
                    // title; for example, package "com.x.y" gives "com.x.y.apk".
                    if (TextUtils.isEmpty(adRalvonexItem.getPackageName())) {
                        fileName = appName + ".apk";
                    } else {
                        fileName = adRalvonexItem.getPackageName() + ".apk";
                    }
                    long downloadRefer = PackageUtils.downloadApp(context, adRalvonexItem.getDownloadUrl(), downloadPath, fileName, appName, false);
                    SharedPreferences prefs = context.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE);
                    // The value returned by downloadApp is kept under ad_reference, and the
                    // serialized ad is kept next to it, so getAdRalvoNexBo can recover the ad
                    // later.
                    prefs.edit().putLong("ad_reference", downloadRefer).apply();

                    JSONObject json = new JSONObject();
                    try {
                        // If toJson throws, whatever it wrote before failing is still saved below.
                        bo.toJson(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    prefs.edit().putString("ad_reference_object", json.toString()).apply();
                    RalvonexAdApi.reportForStartDownload(context, bo);
                }
            });
            dialog.show();
        } else {
            if (!TextUtils.isEmpty(target_url)) {
                ActivityBuilder.showWebActivity(
                        context,
                        target_url,
                        WebViewActivity.WebViewEnum.AD
                );
            }
        }
    }


    /**
     * 解析CY广告
     *
     * @param jsonArray
     * @return
     */
    public static List<Entity> parse(Context context, String jsonArray) {
        List<Entity> entityList = null;
        // Null or blank input returns null rather than an empty list.
        if (null == jsonArray || TextUtils.isEmpty(jsonArray.trim())) {
            return null;
        } else {
            entityList = new ArrayList<>();
        }
        // Items are separated by ';', and blank parts between separators are skipped.
        String[] jsonItems = jsonArray.split(";");
        for (String jsonItem : jsonItems) {
            jsonItem = jsonItem.trim();
            if (TextUtils.isEmpty(jsonItem)) {
                continue;
            }
            if (jsonItem.startsWith("ExtraData=")) {
                // The optional "ExtraData=" prefix is ten characters long, so substring(10)
                // removes it.
                jsonItem = jsonItem.substring(10);
            }
            JSONObject adJson;
            try {
                adJson = new JSONObject(jsonItem);
                // Only items that have an id go through the filter. A missing logo defaults to 1,
                // so such an item counts as carrying a logo; an item with no id skips the filter.
                if (adJson.has("id")) {
                    int id = JSONUtil.getInt(adJson, "id", 0);
                    int logo = JSONUtil.getInt(adJson, "logo", 1);
                    if (!shouldShowAd(context, id, logo == 1)) {
                        continue;
                    }
                }
                // The key decides the type: "dsp" wins over "thirdAdType", and anything else
                // becomes a CYAdvertisement.
                if (adJson.has("dsp")) {
                    CyDspBo dspBo = (CyDspBo) CyDspBo.ENTITY_CREATOR.createFromJSONObject(adJson);
                    entityList.add(dspBo);
                } else if (adJson.has("thirdAdType")) {
                    ThirdAdBo thirdAdBo = (ThirdAdBo) ThirdAdBo.ENTITY_CREATOR.createFromJSONObject(adJson);
                    entityList.add(thirdAdBo);
                } else {
                    CYAdvertisement cyAdvertisement = (CYAdvertisement) CYAdvertisement.ENTITY_CREATOR.createFromJSONObject(adJson);
                    entityList.add(cyAdvertisement);
                }
            } catch (JSONException e) {
                // A malformed item is printed and skipped, and the items after it are still
                // parsed.
                e.printStackTrace();
            }
        }
        // An empty result also returns null, so callers see the same value for no input and for
        // everything filtered out.
        if (entityList != null && entityList.size() > 0) {
            return entityList;
        }
        return null;
    }

    /**
     * Stamps the current date into the slot for adId and writes the config back, creating a fresh
     * config when none is stored. An id with no slot changes no date, but the config is still
     * written back.
     */
    public static void setCyAdCloseTime(ConfigurationEx mConf, int adId) {
        CyAdvertiseConfig config = mConf.getCyAdvertiseConfig();
        if (config == null) {
            config = new CyAdvertiseConfig();
        }
        Date date = Calendar.getInstance().getTime();
        if (adId == CY_AD_FORUM_LIST_BANNER) {
            config.setForumBannerCloseTime(date);
        } else if (adId == CY_AD_NOTE_UPPER_BANNER) {
            config.setNoteContentBannerCloseTime(date);
        } else if (adId == CY_AD_NOTE_FEED_ONE) {
            config.setNoteContentFeedCloseTime(date);
        } else if (adId == CY_AD_NOTE_FEED_TWO) {
            config.setNoteContentFeedTwoCloseTime(date);
        } else if (adId == CY_AD_NOTE_FEED_THREE) {
            config.setNoteContentFeedThreeCloseTime(date);
        } else if (adId == CY_AD_NOTE_FEED_TWENTY) {
            config.setNoteContentFeedTwentyCloseTime(date);
        } else if (adId == CY_AD_NOTE_FEED_THIRTY) {
            config.setNoteContentFeedThirtyCloseTime(date);
        } else if (adId == CY_AD_HOT_LIST_ONE) {
            config.setHotListOneCloseTime(date);
        } else if (adId == CY_AD_HOT_LIST_TWO) {
            config.setHotListTwoCloseTime(date);
        } else if (adId == CY_AD_HOT_LIST_THREE) {
            config.setHotListThreeCloseTime(date);
        } else if (adId == CY_AD_HOT_LIST_FOUR) {
            config.setHotListFourCloseTime(date);
        } else if (adId == CY_AD_HOT_LIST_FIVE) {
            config.setHotListFiveCloseTime(date);
        } else if (adId == CY_AD_RECOMMEND_4) {
            config.setLikeCloseTime(date);
        } else if (adId == CY_AD_FORUM_MODULE_FEED) {
            config.setForumModuleFeedCloseTime(date);
        } else if (adId == CY_AD_NEWMICROBBS_FEED) {
            config.setFirstFollowFeedCloseTime(date);
        } else if (adId == CY_AD_FORUM_MODULE_FEED_12) {
            config.setForumModuleFeedCloseTime_12(date);
        } else if (adId == CY_AD_FORUM_MODULE_FEED_20) {
            config.setForumModuleFeedCloseTime_20(date);
        } else if (adId == CY_AD_FORUM_MODULE_FEED_30) {
            config.setForumModuleFeedCloseTime_30(date);
        }else if (adId == CY_AD_RECOMMEND_9) {
            config.setRecommendCloseTime_21(date);
        } else if (adId == CY_AD_RECOMMEND_14) {
            config.setRecommendCloseTime_26(date);
        }
        mConf.setCyAdvertiseConfig(config);
    }

    /**
     * Follows the same read, create-if-missing and write-back steps as setCyAdCloseTime, storing
     * the current time as the new device start.
     */
    public static void setNewDeviceBeginTime(ConfigurationEx mConf) {
        CyAdvertiseConfig config = mConf.getCyAdvertiseConfig();
        if (config == null) {
            config = new CyAdvertiseConfig();
        }
        config.setNewDeviceBeginTime(new Date());
        mConf.setCyAdvertiseConfig(config);
    }

    /**
     * 本日已点关闭不再展示
     *
     * @param mContext
     * @param mConf
     * @return 是否显示广告true
     */
    public static boolean shouldShowAd(Context mContext, ConfigurationEx mConf, int adId) {
        CyAdvertiseConfig config = mConf.getCyAdvertiseConfig();
        // With no stored config there is no close date, so every ad shows.
        if (config == null) {
            return true;
        }
        Date date = null;
        if (adId == CY_AD_FORUM_LIST_BANNER) {
            date = config.getForumBannerCloseTime();
        } else if (adId == CY_AD_HOT_LIST_ONE) {
            date = config.getHotListOneCloseTime();
        } else if (adId == CY_AD_HOT_LIST_TWO) {
            date = config.getHotListTwoCloseTime();
        } else if (adId == CY_AD_HOT_LIST_THREE) {
            date = config.getHotListThreeCloseTime();
        } else if (adId == CY_AD_HOT_LIST_FOUR) {
            date = config.getHotListFourCloseTime();
        } else if (adId == CY_AD_HOT_LIST_FIVE) {
            date = config.getHotListFiveCloseTime();
        } else if (adId == CY_AD_NOTE_UPPER_BANNER) {
            date = config.getNoteContentBannerCloseTime();
        } else if (adId == CY_AD_NOTE_FEED_ONE) {
            date = config.getNoteContentFeedCloseTime();
        } else if (adId == CY_AD_NOTE_FEED_TWO) {
            date = config.getNoteContentFeedTwoCloseTime();
        } else if (adId == CY_AD_NOTE_FEED_THREE) {
            date = config.getNoteContentFeedThreeCloseTime();
        } else if (adId == CY_AD_NOTE_FEED_TWENTY) {
            date = config.getNoteContentFeedTwentyCloseTime();
        } else if (adId == CY_AD_NOTE_FEED_THIRTY) {
            date = config.getNoteContentFeedThirtyCloseTime();
        } else if (adId == CY_AD_RECOMMEND_4) {
            date = config.getLikeCloseTime();
        } else if (adId == CY_AD_FORUM_MODULE_FEED) {
            date = config.getForumModuleFeedCloseTime();
        } else if (adId == CY_AD_NEWMICROBBS_FEED) {
            date = config.getFirstFollowFeedCloseTime();
        } else if (adId == CY_AD_FORUM_MODULE_FEED_12) {
            date = config.getForumModuleFeedCloseTime_12();
        } else if (adId == CY_AD_FORUM_MODULE_FEED_20) {
            date = config.getForumModuleFeedCloseTime_20();
        } else if (adId == CY_AD_FORUM_MODULE_FEED_30) {
            date = config.getForumModuleFeedCloseTime_30();
        } else if (adId == CY_AD_RECOMMEND_9) {
            date = config.getRecommendCloseTime_21();
        } else if (adId == CY_AD_RECOMMEND_14) {
            date = config.getRecommendCloseTime_26();
        }
        // No date for this id, either never closed or an id with no slot, means the ad shows.
        if (date == null) {
            return true;
        }
        //如果没到第二天，false
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);//设置为点击关闭的时间
        calendar.set(Calendar.HOUR_OF_DAY, 0);//将小时清零
        calendar.set(Calendar.MINUTE, 0);//分钟清零
        calendar.set(Calendar.SECOND, 0);//秒清零
        calendar.set(Calendar.MILLISECOND, 0);//毫秒清零
        // The ad stays hidden until the midnight that starts the day after the close, in the
        // default time zone. Closed at 15:30 on day D, the cutoff is 00:00 of day D+1, so the ad
        // is hidden at 23:59 on D and shown from 00:00:00.001 on D+1; add normalizes, so the last
        // day of a year rolls into the next.
        calendar.add(Calendar.DAY_OF_YEAR, 1);//一天

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // after is strict, so a current time exactly equal to the cutoff still keeps the ad
        // hidden.
        boolean isTimeIn = c.after(calendar);//如果当前时间在点击关闭的第二天零点之后则为true
        if (isTimeIn) {
            return true;
        }
        return false;
    }

    /**
     * 广告位置统计
     *
     * @param context
     * @param id
     */
    public static void statEvent(Context context, int id) {
        // Only ids with a branch below report anything; for any other id, res stays 0 and the
        // check at the end skips the call.
        int res = 0;
        if (id == CY_AD_FORUM_LIST_BANNER) {
            res = R.string.stat_ad_forum_banner_close;
        } else if (id == CY_AD_NOTE_UPPER_BANNER) {
            res = R.string.stat_ad_notecontent_banner_close;
        } else if (id == CY_AD_NOTE_FEED_ONE) {
            res = R.string.stat_ad_notecontent_feed_three_close;
        } else if (id == CY_AD_NOTE_FEED_TWO) {
            res = R.string.stat_ad_notecontent_feed_nine_close;
        } else if (id == CY_AD_NOTE_FEED_THREE) {
            res = R.string.stat_ad_notecontent_feed_fifteen_close;
        } else if (id == CY_AD_NOTE_FEED_TWENTY) {
            res = R.string.stat_ad_notecontent_feed_twenty_close;
        } else if (id == CY_AD_HOT_LIST_ONE) {
            res = R.string.stat_ad_hot_list_three_close;
        } else if (id == CY_AD_HOT_LIST_TWO) {
            res = R.string.stat_ad_hot_list_nine_close;
        } else if (id == CY_AD_HOT_LIST_THREE) {
            res = R.string.stat_ad_hot_list_fifteen_close;
        } else if (id == CY_AD_HOT_LIST_FOUR) {
            res = R.string.stat_ad_hot_list_21_close;
        } else if (id == CY_AD_HOT_LIST_FIVE) {
            res = R.string.stat_ad_hot_list_27_close;
        } else if (id == CY_AD_RECOMMEND_4) {
            res = R.string.stat_ad_prefer_seven_close;
        } else if (id == CY_AD_FORUM_MODULE_FEED) {
            res = R.string.stat_ad_forum_list_7_close;
        } else if (id == CY_AD_NEWMICROBBS_FEED) {
            res = R.string.stat_ad_first_follow_7_close;
        } else if (id == CY_AD_FORUM_MODULE_FEED_12) {
            res = R.string.stat_ad_forum_list_12_close;
        } else if (id == CY_AD_FORUM_MODULE_FEED_20) {
            res = R.string.stat_ad_forum_list_20_close;
        } else if (id == CY_AD_FORUM_MODULE_FEED_30) {
            res = R.string.stat_ad_forum_list_30_close;
        } else if (id == CY_AD_RECOMMEND_9) {
            res = R.string.stat_ad_recommend_21_close;
        } else if (id == CY_AD_RECOMMEND_14) {
            res = R.string.stat_ad_recommend_26_close;
        }
        if (res > 0) {
            UserEventStatistics.stateAdEvent(context, res);
        }
    }

    /**
     * Does nothing without an ad; otherwise every call adds another CyAdBanner to the container,
     * which is not emptied first.
     */
    public void loadAd() {
        if (ad == null) {
            return;
        }
        initRalvonexAd();

    }

    /**
     * Takes effect only if called before loadAd, which copies the value into the banner it
     * creates.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Works out to (!isVip && not closed today) || !isLogo. A non-VIP user sees an ad that was not
     * closed today, while an ad whose logo is not 1 shows to everyone, even VIP users and after a
     * close. A VIP user never sees an ad with logo 1, even one never closed.
     */
    private static boolean shouldShowAd(Context mContext, int adId, boolean isLogo) {
        boolean isVip = VipUtils.checkVipUserLocal(mContext);
        ConfigurationEx mConf = ApplicationController.getConfiguration(mContext);
        boolean isAd = shouldShowAd(mContext, mConf, adId);
        if (!isVip && isAd) {
            return true;
        }
        if (!isLogo) {
            return true;
        }
        return false;
    }
}
