/*
 * Static helpers read device facts: the UI language, the screen size as strings, and two device
 * checks matched against hard-coded Build.DEVICE sets. An instance method keeps an Android id in
 * the default shared preferences, so later calls return the stored value.
 */
package cn.ralvonex.light.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.log.Log;

import java.util.HashSet;
import java.util.Set;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";
    /**
     * Build.DEVICE codes, filled once in the static block and matched exactly by HashSet lookup;
     * mDevices drives isNoteAlterMode and mDevicesForMenu drives isNoteMenuEnabled.
     */
    private static final Set<String> mDevices = new HashSet<String>();
    private static final Set<String> mDevicesForMenu = new HashSet<String>();

    static {
        mDevices.add("hwp6-u06"); // huawei
        mDevicesForMenu.add("maguro");
        mDevicesForMenu.add("GT-S5830");
        mDevicesForMenu.add("A880");
        mDevicesForMenu.add("t03gchn");
        mDevicesForMenu.add("GT-I9100G");
    }

    private static final String CONFIG_ANDROID_UUID = "AndroidUUID";

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale
                .getLanguage();
    }

    /**
     * Returns the default display height in pixels as a string, or an empty string when the
     * display is null or the lookup throws.
     */
    public static String getheight(Context context) {
        String height = "";
        try {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if (display != null)
                height = "" + display.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    /**
     * Same as getheight, but for the width.
     */
    public static String getwidth(Context context) {
        String width = "";
        try {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                width = "" + display.getWidth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return width;
    }

    public static boolean isNoteAlterMode() {
        return mDevices.contains(Build.DEVICE);
    }

    /**
     * Cached answer of isNoteMenuEnabled; it stays null until the first call, after which the
     * stored result is returned without a new set lookup.
     */
    private static volatile Boolean noteMenuEnabled;

    public static boolean isNoteMenuEnabled() {
        if (noteMenuEnabled == null) {
            noteMenuEnabled = mDevicesForMenu.contains(Build.DEVICE);
        }
        return noteMenuEnabled;
    }

    public String getGoogleAdvertisingId(Context context) {
        String googleAdvertisingId = null;
        Log.v(TAG, "googleAdvertisingId: " + googleAdvertisingId);
        return googleAdvertisingId;
    }

    public String getMyAndroidUUID(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The id is made only when none is stored: VersionUtils supplies it and commit writes it
        // synchronously, so later calls read the stored value until the app data is cleared.
        String uuid = prefs.getString(CONFIG_ANDROID_UUID, null);
        if (uuid == null) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            uuid = VersionUtils.getAndroidUUID(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(CONFIG_ANDROID_UUID, uuid);
            editor.commit();
        }
        return uuid;
    }
}
