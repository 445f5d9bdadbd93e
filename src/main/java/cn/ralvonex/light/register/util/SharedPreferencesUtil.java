/*
 * Stores string and boolean values in one private SharedPreferences file named by NAME. Each
 * method reopens that file from the given Context, so callers need no setup and every method
 * shares the same entries.
 */
package cn.ralvonex.light.register.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    public static final String CONSTANT_USERCANCELAGREEMENT = "constant_usercancelagreement";

    private static final String NAME = "ty_register_d_0001";

    public static String getValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Returns null when the key was never stored or has been removed.
        return sp.getString(key, null);
    }

    /**
     * With no default given, a missing boolean reads as true, not false.
     */
    public static boolean getBooleanValue(Context context, String key){
        return getBooleanValue(context,key,true);
    }

    public static boolean getBooleanValue(Context context,String key,boolean defaultValue){
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key,defaultValue);
    }

    public static void putValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply() updates memory at once and writes to disk in the background, so a later read in
        // this process already sees the value.
        editor.apply();
    }

    public static void putBooleanValue(Context context, String key, Boolean value) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void removeValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }
}
