/*
 * Builds an ad request from a fixed endpoint, the comma-joined ad slot ids, the screen size, the
 * app version code, the channel and an optional platform tag. It fetches the URL with
 * HttpsClientUtils.get without a cookie and returns the raw response string unparsed.
 */
package cn.ralvonex.light.network;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.HttpsClientUtils;
import cn.ralvonex.util.ApplicationVersionUtils;

/** 畅言广告API */
public class CyAdConnector {

    private static final String TAG = ArticleDetailActivity.TAG;
    /** 畅言广告API */
    private static final String CY_AD_URL = "http://ads.portal.example/s?z=portal&op=1&c=";

    /** 广告 */
    public static String getAd(Context context, String platForm, int... ids) {
        StringBuilder url = new StringBuilder(CY_AD_URL);
        int version = ApplicationVersionUtils.getApplicationVersionInfo(context).getVersionCode();
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        // The width and height come from the default Display of the window service, in pixels, and
        // are read at the moment of the call.
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();

        // 广告位id以逗号分隔
        for (int i = 0; i < ids.length; i++) {
            url.append(ids[i]);
            if (i != ids.length - 1) {
                url.append(",");
            }
        }

        url.append("&_w=").append(screenWidth);
        url.append("&_h=").append(screenHeight);
        url.append("&_v=").append(version);
        String channel = VersionUtils.getChannel(context);
        // A null or empty channel falls back to "ty", so "_c" is always sent with a value.
        if (TextUtils.isEmpty(channel)) {
            channel = "ty";
        }
        url.append("&_c=").append(channel);
        url.append("&_o=").append("android");

        // The "u" parameter appears only for a non-empty platform; for example "splash" adds
        // "&u=app-splash".
        if (!TextUtils.isEmpty(platForm)) {
            url.append("&u=app-").append(platForm);
        }

        String adStr = HttpsClientUtils.get(context, url.toString(), null);

        // Logs the full URL and the result at verbose level under a fixed tag, not under TAG.
        Log.v("SplashActivity_1", url.toString() + " result: " + adStr);

        return adStr;
    }

}
