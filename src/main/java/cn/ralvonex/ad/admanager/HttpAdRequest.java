/*
 * Fetches ad configuration from the ad server, one background request per ad code. Each task
 * builds a GET url with screen, version and channel data, strips any wrapper from the reply and
 * builds a CYAdvertisement from the JSON. It then stamps the advertisement with a partner code
 * from the thirdAdType field. On the main-thread side, the listener gets onSuccess with the code's
 * index in the caller's array, or onFailed with no index.
 */
package cn.ralvonex.ad.admanager;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.async.BackgroundTask;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.HttpsClientUtils;
import cn.ralvonex.util.ApplicationVersionUtils;

import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAdRequest {
    private static final String TAG = "NoteContentActivity_1";
    private static final String AD_CONFIG_URL = "https://ads.example/s?z=portal&op=1&c=";
    /**
     * Partner codes. Some pairs share a value (CY_PARTNER and PARTNER_CY are 0, TOUTIAO_PARTNER
     * and PARTNER_TT are 2), so either name matches the same config.
     */
    final static int CY_PARTNER = 0;
    private static final int TOUTIAO_PARTNER = 2;
    static final int BAIDU_PARTNER = 8;
    public final static int PARTNER_CY = 0;
    public final static int PARTNER_TT = 2;
    public final static int PARTNER_GDT = 4;
    public final static int PARTNER_KS = 1;


    /**
     * Any parse or constructor exception yields null, which requestAdConfig treats as a failed
     * request.
     */
    public static CYAdvertisement createCYAdvertisement(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return new CYAdvertisement(jsonObject);
        } catch (Exception e) {
            Log.d(TAG, "createCYAdvertisement@CYAdManager: error /" + jsonStr + "/");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A reply starting with "<!--" is treated as not JSON and gives null. For an "ExtraData="
     * reply, the 10-character prefix is cut and every semicolon in the rest is removed, so
     * ExtraData={"a":1}; becomes {"a":1}. The caller has already rejected a null result.
     */
    private static String getJsonStr(String result) {
        if (result.startsWith("<!--")) return null;
        if (result.startsWith("ExtraData=")) {
            result = result.substring(10);
            return result.replace(";", "");
        }
        return result;

    }

    /**
     * Codes are joined with commas right after "c=", so {5, 7} gives "c=5,7", although
     * requestAdConfig always passes a single code. Width and height are the default display size
     * in pixels.
     */
    private static String httpGet(Context context, String item, int... adcodes) {
        StringBuilder url = new StringBuilder(AD_CONFIG_URL);
        int versionCode = ApplicationVersionUtils.getApplicationVersionInfo(context).getVersionCode();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        for (int i = 0; i < adcodes.length; i++) {
            url.append(adcodes[i]);
            if (i != adcodes.length - 1)
                url.append(",");

        }
        url.append("&_w=").append(width)
                .append("&_h=").append(height)
                .append("&_v=").append(versionCode);
        String cy = VersionUtils.getChannel(context);
        // A missing channel is sent as "ty" so the _c parameter is never empty.
        if (TextUtils.isEmpty(cy)) cy = "ty";
        url.append("&_c=").append(cy).append("&_o=").append("android");
        if (!TextUtils.isEmpty(item)) {
            url.append("&u=").append("app-").append(item);
        }
        Log.d(TAG, url.toString());
        return HttpsClientUtils.get(context, url.toString(), null);
    }

    /**
     * A config without thirdAdType is a CY ad (0). The names toutiao, guangdiantong and beizis map
     * to 2, 4 and 8 by exact, case-sensitive match. Any other name, or JSON that fails to parse,
     * gives -1.
     */
    public static int parseAdType(String jsonStr) {
        Log.d(TAG, "parseAdType@AdManager: " + jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (!jsonObject.has("thirdAdType"))
                return CY_PARTNER;
            String thirdAdType = jsonObject.getString("thirdAdType");
            if (thirdAdType.contentEquals("toutiao")) {
                return TOUTIAO_PARTNER;
            } else if (thirdAdType.contentEquals("guangdiantong")) {
                return PARTNER_GDT;
            } else if (thirdAdType.contentEquals("beizis")) {
                return BAIDU_PARTNER;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * The code is wrapped in a one-element array, so onSuccess always reports index 0.
     */
    public static void requestAdConfig(final @NonNull Context context, final @NonNull String item, final int adCode, final @NonNull AdConfigListener listener) {
        requestAdConfig(context, item, new int[]{adCode}, listener);
    }

    /**
     * Codes equal to -1 get no task and no callback. If every code is -1, no task starts and the
     * listener is never called. Each remaining code produces exactly one onSuccess or onFailed.
     */
    public static void requestAdConfig(final @NonNull Context context, @NonNull final String item, final int[] adCode, final @NonNull AdConfigListener listener) {
        BackgroundTask tasks = new BackgroundTask();
        for (int i = 0; i < adCode.length; i++) {
            if (adCode[i] == -1) continue;
            // A copy of i is captured so each task reports its own slot, not the loop's final
            // value.
            final int index = i;
            tasks.put(tasks.new Task(context) {
                @Override
                public CYAdvertisement doInBackground(Object param) {
                    Context context = (Context) param;
                    final String result = httpGet(context, item, adCode[index]);
                    Log.d(TAG, "requestAdConfig@HttpAdRequest: " + item + "/" + adCode[index]);
                    // A null or blank reply counts as failure and leads to onFailed.
                    if (result == null || result.trim().length() == 0)
                        return null;
                    Log.d(TAG, "requestAdConfig@HttpAdRequest: " + result);
                    String jsonStr = getJsonStr(result);
                    if (jsonStr == null) return null;
                    Log.d(TAG, "requestAdConfig@HttpAdRequest: " + jsonStr);
                    CYAdvertisement advertisement = createCYAdvertisement(jsonStr);
                    if (advertisement == null) return null;
                    // The same JSON is parsed a second time just for the type, and that value
                    // overwrites the advertisement's partner.
                    int adType = parseAdType(jsonStr);
                    Log.d(TAG, "requestAdConfig@HttpAdRequest: " + adType);
                    advertisement.setPartner(adType);
                    return advertisement;
                }

                @Override
                public void onPostExecute(Object res) {
                    CYAdvertisement result = (CYAdvertisement) res;
                    Log.d(TAG, "onPostExecute@AdHttpRequest: " + result);
                    if (result == null) {
                        listener.onFailed();
                        return;
                    }
                    listener.onSuccess(index, result);
                }
            }, false);
        }
        if (tasks.size() > 0) tasks.start();
    }


    /**
     * onSuccess receives the index into the array given to requestAdConfig. onFailed defaults to a
     * call that does nothing, so implementers may supply only onSuccess.
     */
    public interface AdConfigListener {

        void onSuccess(int index, CYAdvertisement cyAdvertisement);

        default void onFailed() {
            AdConfigListenerDefaults.defaultOnFailed(this);
        }
    }
}
