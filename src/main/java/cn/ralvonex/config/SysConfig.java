/*
 * Static helpers for typed values in the private SharedPreferences file "sys_config", keyed by
 * name. The preferences object is fetched with the first Context passed in and reused for all
 * later calls. Writes use apply, so the in-memory value changes right away and the disk write runs
 * in the background.
 */
package cn.ralvonex.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class SysConfig {
    private static final String CONFIG_NAME = "sys_config";
    /**
     * Cached after the first call; the check-then-set in getSharedPreferences is not synchronized.
     */
    private static SharedPreferences mSharedPreferences;

    public static int get(@NonNull Context context, @NonNull String name, int defaultValue) {
        SharedPreferences preferences = getSharedPreferences(context);
        // Throws ClassCastException if the name holds a value of another type, for example a
        // String written by set(context, name, String).
        return preferences.getInt(name, defaultValue);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    /**
     * Removing an absent name does nothing.
     */
    public static void remove(@NonNull Context context, @NonNull String name) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(name);
        editor.apply();
    }

    public static void set(@NonNull Context context, @NonNull String name, @NonNull String value) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, value);
        editor.apply();
    }

    public static boolean get(@NonNull Context context, @NonNull String name, boolean defaultValue) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getBoolean(name, defaultValue);
    }

    public static String get(@NonNull Context context, @NonNull String name) {
        SharedPreferences preferences = getSharedPreferences(context);
        // Returns null when the name is absent, because no default can be passed in.
        return preferences.getString(name, null);
    }

    public static void set(@NonNull Context context, @NonNull String name, int value) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(name, value);
        editor.apply();
    }


    public static void set(@NonNull Context context, @NonNull String name, boolean value) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }
}
