/*
 * Builds OAuth2 GET request URLs for the WeChat API, sends them through HttpsClientUtils and turns
 * the JSON reply into a WXAccessToken. Both methods are static and keep no state: each query
 * string is concatenated from the raw arguments, and an empty reply or a JSONException yields null
 * instead of an exception, so callers must null-check the result.
 */
package cn.ralvonex.sso.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.network.HttpsClientUtils;
import cn.ralvonex.sso.bo.WXAccessToken;

import org.json.JSONException;

/**
 * 微信连接
 */
public class WXConnector {
    private static final String TAG = "WXConnector";
    /**
     * Base path shared by both calls; the endpoint name and its query are appended directly after
     * it, so it must keep its trailing slash.
     */
    private static final String WX_OAUTH2_URL = "https://api.weixin.qq.com/sns/oauth2/";
    private static final String GET_ACCESS_TOKEN = "access_token?";
    private static final String GET_REFRESH_TOKEN = "refresh_token?";

    /**
     * Exchanges an OAuth2 authorization code for a token with a GET request. appId, secret and
     * code are appended to the query string as given, so they must already be URL-safe. Returns
     * null when the response is empty or is not valid JSON.
     */
    public static WXAccessToken getAccessToken(Context context, String appId, String secret, String code) {
        StringBuilder sb = new StringBuilder();
        sb.append(WX_OAUTH2_URL);
        sb.append("access_token?");
        sb.append("appid=");
        sb.append(appId);
        sb.append("&secret=");
        sb.append(secret);
        sb.append("&code=");
        sb.append(code);
        // For appId "a", secret "s" and code "c", the part after the base path is
        // access_token?appid=a&secret=s&code=c&grant_type=authorization_code.
        sb.append("&grant_type=authorization_code");

        String access_result = HttpsClientUtils.get(context, sb.toString(), null);

        WXAccessToken wxAccessToken = null;
        try {
            // A null or empty reply is skipped before parsing, which leaves the result null.
            if (!TextUtils.isEmpty(access_result)) {
                wxAccessToken = new WXAccessToken(access_result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wxAccessToken;
    }

    /**
     * Renews a token with grant_type=refresh_token; only appId and the refresh token go into the
     * query, appended unescaped. Like getAccessToken, it returns null on an empty reply or
     * unparsable JSON.
     */
    public static WXAccessToken getRefreshToken(Context context, String appId, String refreshTokenStr) {
        StringBuilder sb = new StringBuilder();
        sb.append(WX_OAUTH2_URL);
        sb.append(GET_REFRESH_TOKEN);
        sb.append("appid=");
        sb.append(appId);
        sb.append("&refresh_token=");
        sb.append(refreshTokenStr);
        sb.append("&grant_type=refresh_token");

        String refreshToken_result = HttpsClientUtils.get(context, sb.toString(), null);
        WXAccessToken token = null;
        try {
            if (!TextUtils.isEmpty(refreshToken_result)) {
                token = new WXAccessToken(refreshToken_result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }
}
