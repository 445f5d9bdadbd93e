/* Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android), discontinued and served by no registry: no client, sign-in answers cancelled (auth fails), posts do not go out. */
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ANDROID_SDK", Context.MODE_PRIVATE);
    }

    public static String getSharePersistent(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void saveSharePersistent(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveSharePersistent(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
