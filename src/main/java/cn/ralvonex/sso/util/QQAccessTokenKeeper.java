/*
 * Keeps the QQ token the same way as the Weibo keeper: openid, access token and expiry go to their
 * own private preferences file, are read back into a QQAccessToken, and are cleared together.
 */
package cn.ralvonex.sso.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ralvonex.sso.bo.QQAccessToken;

/**
 * Keeps the QQ token in SharedPreferences.
 */
public class QQAccessTokenKeeper {
    private static final String PREFERENCES_NAME = "cn_ralvonex_sso_qq";
    private static final String KEY_OPENID = "openid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    public static void writeAccessToken(Context context, QQAccessToken token) {
        // A null context or token is ignored, and the stored token stays as it was.
        if (null == context || null == token) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_OPENID, token.getOpenid());
        editor.putString(KEY_ACCESS_TOKEN, token.getAccessToken());
        editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
        // Written synchronously, so readAccessToken can see the values at once.
        editor.commit();
    }

    /**
     * Returns null when no token has been kept.
     */
    public static QQAccessToken readAccessToken(Context context) {
        if (null == context) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Presence of the access token key alone decides; a missing openid reads as "" and a
        // missing expiry as 0.
        if (!pref.contains(KEY_ACCESS_TOKEN)) {
            return null;
        }
        QQAccessToken token = new QQAccessToken();
        token.setOpenid(pref.getString(KEY_OPENID, ""));
        token.setAccessToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }

    public static void clear(Context context) {
        if (null == context) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Clears only this file; the Weibo keeper's file is untouched.
        pref.edit().clear().commit();
    }
}
