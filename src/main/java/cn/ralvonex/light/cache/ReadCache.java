/*
 * Records which URLs have been read in a private SharedPreferences file. For each URL it stores
 * the day number (whole days since the epoch, UTC) of its last setRead. isRead only checks that a
 * day is stored, and clear removes entries older than 30 days on a background thread.
 */
package cn.ralvonex.light.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.Map;

public class ReadCache {
    private static final String CONFIG_NAME = "browse_cache";
    private static final int MAX_CACHE_DAY = 30;
    private static SharedPreferences mSharedPreferences;

    /**
     * 清除过期阅读记录
     */
    public static void clear(@NonNull final Context context) {
        new Thread(() -> {
            SharedPreferences sp = getSharedPreferences(context);
            Map<String, ?> records = sp.getAll();
            if (records == null) {
                return;
            }
            SharedPreferences.Editor editor = sp.edit();
            // Dividing milliseconds by 3,600,000 and then by 24 gives whole days since the epoch.
            // An entry stamped on day 19000 is removed once now reaches 19031; at 19030 the
            // difference is exactly 30 and the entry stays.
            int now = (int) (System.currentTimeMillis() / (1000 * 60 * 60) / 24);
            for (Map.Entry<String, ?> entry : records.entrySet()) {
                String key = entry.getKey();
                // Every value in this file is expected to be an Integer day number written by
                // setRead.
                int value = (Integer) entry.getValue();
                if (now - value > MAX_CACHE_DAY) {
                    editor.remove(key);
                }
            }
            // All removals are gathered in one editor and committed together with apply.
            editor.apply();
        }).start();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // The first Context seen opens the preferences, and the static instance is reused for
        // every later call whatever context is passed.
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    /**
     * 是否该记录阅读过
     */
    public static boolean isRead(@NonNull Context context, @NonNull String url) {
        SharedPreferences sp = getSharedPreferences(context);
        // -1 is the default for a missing key, and stored day numbers are not negative for times
        // after the epoch. So any stored entry counts as read, even one older than 30 days that
        // clear has not yet removed.
        return sp.getInt(url, -1) != -1;
    }

    /**
     * 设置该记录已阅读
     */
    public static void setRead(@NonNull Context context, @NonNull String url) {
        int now = (int) (System.currentTimeMillis() / (1000 * 60 * 60) / 24);
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(url, now);
        editor.apply();
    }
}
