/*
 * Static helpers report facts about the device: the locale language, the default display's height
 * and width as strings, and whether Build.DEVICE is in one of two fixed model sets. Instance
 * methods return an advertising ID value and a per-install identifier. That identifier is
 * generated once through VersionUtils and cached in the default SharedPreferences under a fixed
 * key, so later calls read the stored value.
 */
package cn.ralvonex.util;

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

/**
 * 提供设备相关操作
 */
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";
    private static final String CONFIG_ANDROID_UUID = "AndroidUUID";
    /**
     * Models for which isNoteAlterMode returns true; filled once by the static block and only read
     * afterwards.
     */
    private final static Set<String> mDevices = new HashSet<String>();
    private final static Set<String> mDevicesForMenu = new HashSet<String>(); // 启用记事本传递TextSeletionCallback菜单
    /**
     * Cached result of isNoteMenuEnabled; null means not yet computed, and volatile lets other
     * threads see the stored Boolean.
     */
    private static volatile Boolean noteMenuEnabled;

    static {
        mDevices.add("hwp6-u06");

        mDevicesForMenu.add("maguro");
        mDevicesForMenu.add("GT-S5830");
        mDevicesForMenu.add("A880");
        mDevicesForMenu.add("t03gchn");
        mDevicesForMenu.add("GT-I9100G");

    }

    public DeviceUtils() {
        super();
    }

    public static String getLanguage(final Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    @SuppressWarnings("deprecation")
    public static String getheight(final Context context) {

        try {
            // A null display or any exception, such as a missing window service, yields the empty
            // string, so callers must handle "" as well as a number.
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (display != null) {
                return display.getHeight() + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressWarnings("deprecation")
    public static String getwidth(final Context context) {

        try {
            // Mirrors getheight: a failure or a null display returns "" rather than a width.
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (display != null) {
                return display.getWidth() + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isNoteAlterMode() {
        return mDevices.contains(Build.DEVICE);
    }

    public static boolean isNoteMenuEnabled() {
        // Two threads may both compute this on the first call, but Build.DEVICE is fixed, so both
        // store the same value.
        if (noteMenuEnabled == null) {
            noteMenuEnabled = mDevicesForMenu.contains(Build.DEVICE);
        }
        return noteMenuEnabled;
    }

    /**
     * 获得GOOGLE广告ID
     */
    public String getGoogleAdvertisingId(final Context context) {

        // Always returns null, after logging that null value.
        final String googleAdvertisingId = null;
        Log.v(TAG, "googleAdvertisingId: " + googleAdvertisingId);
        return googleAdvertisingId;
    }

    /**
     * 获取手机唯一识别码：首次由VersionUtils生成并存储，之后直接读取
     *
     * @param context
     * @return
     */
    public String getMyAndroidUUID(final Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String androidUUID = preferences.getString(CONFIG_ANDROID_UUID, null);
        // Only when no value is stored is an ID generated; commit writes synchronously, so the
        // value is saved before it is returned.
        if (androidUUID == null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            androidUUID = VersionUtils.getAndroidUUID(context);
            // 存储到本地
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(CONFIG_ANDROID_UUID, androidUUID);
            editor.commit();
        }

        return androidUUID;
    }

}
