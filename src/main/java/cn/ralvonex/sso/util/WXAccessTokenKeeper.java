/*
 * Saves the WeChat token fields and the authorization code as separate entries in one private
 * SharedPreferences file, and rebuilds a WXAccessToken from them on read. Every method opens the
 * same file by PREFERENCES_NAME and does nothing, or returns null, when the context is null.
 * Writes use commit, so a value is on disk before the method returns. Because the token and the
 * code share the file, clear removes both.
 */
package cn.ralvonex.sso.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ralvonex.sso.bo.WXAccessToken;

/**
 * Keeps the WeChat token, and the authorization code that WXEntryActivity receives, in
 * SharedPreferences.
 */
public class WXAccessTokenKeeper {
    /**
     * All seven keys below live in this one file, which is why clear drops the code along with the
     * token.
     */
    private static final String PREFERENCES_NAME = "cn_ralvonex_sso_wx";
    private static final String KEY_OPENID = "openid";
    private static final String KEY_UNIONID = "unionid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_SCOPE = "scope";
    private static final String KEY_EXPIRES_TIME = "expires_time";
    private static final String KEY_CODE = "code";

    /**
     * The fields are written one by one and then committed together, so a read never sees half of
     * an old token mixed with half of a new one.
     */
    public static void writeAccessToken(Context context, WXAccessToken token) {
        if (null == context || null == token) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_OPENID, token.getOpenid());
        editor.putString(KEY_UNIONID, token.getUnionid());
        editor.putString(KEY_ACCESS_TOKEN, token.getAccessToken());
        editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
        editor.putString(KEY_SCOPE, token.getScope());
        editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
        editor.commit();
    }

    /**
     * Returns null when no token has been kept.
     */
    public static WXAccessToken readAccessToken(Context context) {
        // With no context there is nothing to read, so the result matches the no-token case.
        if (null == context) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A token counts as kept when either the access token or the refresh token key exists. A
        // file that holds only the code, written by writeCode, still returns null here.
        if (!pref.contains(KEY_ACCESS_TOKEN) && !pref.contains(KEY_REFRESH_TOKEN)) {
            return null;
        }
        WXAccessToken token = new WXAccessToken();
        // Keys that are missing come back as empty strings, and a missing expires time comes back
        // as 0, so callers receive empty fields rather than nulls.
        token.setOpenid(pref.getString(KEY_OPENID, ""));
        token.setUnionid(pref.getString(KEY_UNIONID, ""));
        token.setAccessToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
        token.setScope(pref.getString(KEY_SCOPE, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }

    public static void writeCode(Context context, String code) {
        if (null == context) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Goes into the same file as the token and stays there until the next writeCode or clear.
        pref.edit().putString(KEY_CODE, code).commit();
    }

    public static String readCode(Context context) {
        if (null == context) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Null when no code has been written since the last clear.
        return pref.getString(KEY_CODE, null);
    }

    /**
     * Drops the token and the code.
     */
    public static void clear(Context context) {
        if (null == context) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Clears every key in the file, not only the token keys, and commits straight away.
        pref.edit().clear().commit();
    }
}
