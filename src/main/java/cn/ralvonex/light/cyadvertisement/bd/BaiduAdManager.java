/*
 * Translates between the app's own ad place ids and BD slot ids, and reports ad clicks and
 * impressions to a stats endpoint. The two lookup methods mirror each other over the constant
 * table below, and each returns 0 for an id it does not know. The two report methods build the
 * same GET query on a fresh thread. They differ only in the base URL constant and the tag passed
 * to HttpsClientUtils.getDSP, so both return to the caller at once.
 */
package cn.ralvonex.light.cyadvertisement.bd;

import android.content.Context;
import android.os.Build;

import cn.ralvonex.network.HttpsClientUtils;
import cn.ralvonex.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduAdManager {

    public static final String TAG = "BaiduAdManager";
    /**
     * Slot ids on the BD side. Each one is produced by getBdFormCyPlace for one app place id and,
     * except where noted, mapped back by getCyFromBdPlace.
     */
    public static final int BD_AD_FIRST_PAGE_FEED = 3860530;
    public static final int BD_AD_NOTE_UPPER_BANNER = 3860480;
    public static final int BD_AD_NOTE_FEED_ONE = 3848052;
    public static final int BD_AD_NOTE_FEED_TWO = 3849886;
    public static final int BD_AD_NOTE_FEED_THREE = 3849904;

    /**
     * Only getBdFormCyPlace maps to this slot, from 10030102. getCyFromBdPlace has no branch for
     * it, so 4076033 maps back to 0.
     */
    public static final int BD_AD_FORUM_LIST_BANNER = 4076033;

    public static final int BD_AD_RECOMMEND_FEED_6 = 4076884;
    public static final int BD_AD_RECOMMEND_FEED_11 = 4535743;
    public static final int BD_AD_RECOMMEND_FEED_21 = 4535754;
    public static final int BD_AD_RECOMMEND_FEED_26 = 4535761;
    public static final int BD_AD_FORUM_MODULE_FEED = 4076119;

    public static final int BD_AD_FORUM_MODULE_FEED_12 = 4535727;

    public static final int BD_AD_FORUM_MODULE_FEED_20 = 4535731;

    public static final int BD_AD_FORUM_MODULE_FEED_30 = 4535736;


    /**
     * Click and show reports both start from this base URL; the trailing ? lets the query pairs be
     * appended directly.
     */
    private static final String TY_AD_CLICK_URL = "http://collect.adstats.example/newAccess.jsp?";
    private static final String TY_AD_SHOW_URL = "http://collect.adstats.example/newAccess.jsp?";


    /**
     * Reports a click without blocking the caller: a new thread builds the p, os, clickurl and
     * other query pairs and sends them with the tag ralvonex_click. Nothing is returned, and the
     * outcome of the send is not passed back.
     */
    public static void sendRequestClickToTY(final Context context, final String dspName, final String adPlace, final String clickUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // p=%s&os=%s&clickurl=%s&other=%s
                StringBuilder sb = new StringBuilder(TY_AD_CLICK_URL);
                sb.append("p=").append(dspName);
                try {
                    // os carries a fixed platform code plus the OS release string, JSON-encoded
                    // and then URL-encoded. If building the JSON throws, the whole os pair is left
                    // out, but the request is still sent.
                    JSONObject osJson = new JSONObject();
                    osJson.put("os", "1");
                    osJson.put("v", Build.VERSION.RELEASE);
                    sb.append("&os=").append(Utils.encodeURL(osJson.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sb.append("&clickurl=").append(clickUrl);
                try {
                    // ad_id and request_id are sent empty, and slotID prefixes the place, so
                    // adPlace "10030138" gives slotID "dol-10030138" before URL encoding.
                    JSONObject osJson = new JSONObject();
                    osJson.put("ad_id", "");
                    osJson.put("request_id", "");
                    osJson.put("slotID", "dol-"+adPlace);

                    sb.append("&other=").append(Utils.encodeURL(osJson.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HttpsClientUtils.getDSP(context, sb.toString(), null, "ralvonex_click");
            }
        }).start();

    }


    /**
     * Builds the same query as sendRequestClickToTY, starting from the show base URL and sending
     * with the tag ralvonex_show.
     */
    public static void sendRequestShowToTY(final Context context, final String dspName, final String adPlace, final String clickUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder(TY_AD_SHOW_URL);
                sb.append("p=").append(dspName);
                try {
                    JSONObject osJson = new JSONObject();
                    osJson.put("os", "1");
                    osJson.put("v", Build.VERSION.RELEASE);
                    sb.append("&os=").append(Utils.encodeURL(osJson.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sb.append("&clickurl=").append(clickUrl);
                try {
                    JSONObject osJson = new JSONObject();
                    osJson.put("ad_id", "");
                    osJson.put("request_id", "");
                    osJson.put("slotID", "dol-"+adPlace);
                    sb.append("&other=").append(Utils.encodeURL(osJson.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpsClientUtils.getDSP(context, sb.toString(), null, "ralvonex_show");
            }
        }).start();
    }

    /**
     * Maps an app place id to its BD slot by comparing against each known id in turn; for example,
     * 10030115 returns BD_AD_RECOMMEND_FEED_6 (4076884). Any unlisted id returns 0, which no slot
     * constant uses.
     */
    public static int getBdFormCyPlace(int placeId) {
        if (placeId == 10030138) {
            return BD_AD_FIRST_PAGE_FEED;
        }
        if (placeId == 10030103) {
            return BD_AD_NOTE_UPPER_BANNER;
        }
        if (placeId == 10030121) {
            return BD_AD_NOTE_FEED_ONE;
        }
        if (placeId == 10030122) {
            return BD_AD_NOTE_FEED_TWO;
        }
        if (placeId == 10030123) {
            return BD_AD_NOTE_FEED_THREE;
        }
        if (placeId == 10030102) {
            return BD_AD_FORUM_LIST_BANNER;
        }
        if (placeId == 10030139) {
            return BD_AD_FORUM_MODULE_FEED;
        }

        if (placeId == 10030115) {
            return BD_AD_RECOMMEND_FEED_6;
        }

        if (placeId == 10030140) {
            return BD_AD_FORUM_MODULE_FEED_12;
        }
        if (placeId == 10030141) {
            return BD_AD_FORUM_MODULE_FEED_20;
        }
        if (placeId == 10030142) {
            return BD_AD_FORUM_MODULE_FEED_30;
        }

        if (placeId == 10030143) {
            return BD_AD_RECOMMEND_FEED_11;
        }
        if (placeId == 10030144) {
            return BD_AD_RECOMMEND_FEED_21;
        }
        if (placeId == 10030145) {
            return BD_AD_RECOMMEND_FEED_26;
        }
        return 0;
    }

    /**
     * Reverse lookup of getBdFormCyPlace: 4076884 returns 10030115, and unknown slots return 0. A
     * new slot needs a branch here and in getBdFormCyPlace to round-trip.
     */
    public static int getCyFromBdPlace(int slotId) {
        if (slotId == BD_AD_FIRST_PAGE_FEED) {
            return 10030138;
        }
        if (slotId == BD_AD_NOTE_UPPER_BANNER) {
            return 10030103;
        }
        if (slotId == BD_AD_NOTE_FEED_ONE) {
            return 10030121;
        }
        if (slotId == BD_AD_NOTE_FEED_TWO) {
            return 10030122;
        }
        if (slotId == BD_AD_NOTE_FEED_THREE) {
            return 10030123;
        }

        if (slotId == BD_AD_FORUM_MODULE_FEED) {
            return 10030139;
        }
        if (slotId == BD_AD_RECOMMEND_FEED_6) {
            return 10030115;
        }
        if (slotId == BD_AD_FORUM_MODULE_FEED_12) {
            return 10030140;
        }
        if (slotId == BD_AD_FORUM_MODULE_FEED_20) {
            return 10030141;
        }
        if (slotId == BD_AD_FORUM_MODULE_FEED_30) {
            return 10030142;
        }

        if (slotId == BD_AD_RECOMMEND_FEED_11) {
            return 10030143;
        }
        if (slotId == BD_AD_RECOMMEND_FEED_21) {
            return 10030144;
        }
        if (slotId == BD_AD_RECOMMEND_FEED_26) {
            return 10030145;
        }
        return 0;
    }

}
