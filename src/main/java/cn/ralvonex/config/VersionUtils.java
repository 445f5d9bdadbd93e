/*
 * Builds the common HTTP header maps the client sends. Each map carries a per-install UUID, a
 * channel code, device model, app version and OS, and ends with a "headCstr" entry: the MD5 of
 * several of those values joined with a caller-supplied string. The UUID is created once and kept
 * in the default shared preferences. The channel is resolved once per process from the application
 * object and cached in a static field under a lock. The header builders differ in which keys they
 * add and in the order of the signed values, and a matching hash depends on that exact order.
 */
package cn.ralvonex.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.ralvonex.R;
import cn.ralvonex.ApplicationChannelProvider;
import cn.ralvonex.user.UserEncryptUtil;
import cn.ralvonex.util.ApplicationVersionUtils;
import cn.ralvonex.util.MD5Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Version管理类
 */
public class VersionUtils {

    // 常量
    public static final  String CONFIG_ANDROID_UUID = "AndroidUUID";

    /**
     * Cached channel code; volatile lets the unsynchronized read at the end of getChannel see the
     * value written inside the lock.
     */
    private static volatile String mChannelCode    = null;
    /**
     * Lock guarding the first resolution of mChannelCode, so concurrent callers query the provider
     * at most once per non-empty result.
     */
    private static final    Object muTextObject   = new Object();

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the calling process or
     * this app.
     */
    private static int checkSelfPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission);
    }

    /**
     * 使用当前用户的校验串生成HTTP头部
     *
     * @param context 上下文
     * @return Map<String, String>
     */
    static Map<String, String> createHttpHeaderMapParam(Context context) {
        // Signs with UserEncryptUtil's check string, so headCstr changes whenever the current
        // user's check string changes.
        return createHttpHeaderMapParam(context, UserEncryptUtil.getUserCheckString());
    }

    /**
     * 增加HTTP头部公共的Context
     *
     * @param context 上下文
     * @param cstr,加密串
     * @return Map<String, String>
     */
    static Map<String, String> createHttpHeaderMapParam(Context context, final String cstr) {
        //获取版本代码及名称
        int    vcode;
        String vname;
        ApplicationVersionUtils.ClientVersionInfo version =
                ApplicationVersionUtils.getApplicationVersionInfo(context);
        vcode = version.getVersionCode();
        vname = version.getVersionName();
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("uuid", getAndroidUUID(context));
        String channel = getChannel(context);
        headerMap.put("channel", TextUtils.isEmpty(channel) ? "ty" : channel);
        String vertype = context.getString(R.string.vertype);
        if (!TextUtils.isEmpty(vertype)) {
            headerMap.put("vertype", vertype);
        }
        headerMap.put("mobile", android.os.Build.MODEL + ";" + android.os.Build.DEVICE);
        headerMap.put("sdk", "" + android.os.Build.VERSION.SDK_INT);
        headerMap.put("vcode", vcode + "");
        headerMap.put("vname", vname);
        headerMap.put("os", "android");
        String product = context.getString(R.string.product);
        if (!TextUtils.isEmpty(product)) {
            headerMap.put("product", product);
        }
        // Signed order is uuid, channel, mobile, vcode, vname, os, then cstr; vertype, sdk and
        // product are sent but not covered by the hash. Example: uuid "a", channel "ty", mobile
        // "M;D", vcode "12", vname "1.2", cstr "x" hashes "atyM;D121.2androidx". A null cstr is
        // concatenated as "null".
        String headCstr = headerMap.get("uuid") + headerMap.get("channel") +
                headerMap.get("mobile") + headerMap.get("vcode") + headerMap.get("vname") +
                headerMap.get("os") + cstr;
        headCstr = MD5Util.MD5(headCstr);
        headerMap.put("headCstr", headCstr);
        return headerMap;
    }

    /**
     * Header variant without vertype or sdk and with a fixed Referer that is not signed. Its
     * signed string puts cstr first and appends product only when the product resource is
     * non-empty.
     */
    static Map<String, String> createHttpHeaderMapParamForTouch(Context context, final String cstr) {
        //获取版本代码及名称
        int    vcode;
        String vname;
        ApplicationVersionUtils.ClientVersionInfo version =
                ApplicationVersionUtils.getApplicationVersionInfo(context);
        vcode = version.getVersionCode();
        vname = version.getVersionName();
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("uuid", getAndroidUUID(context));
        String channel = getChannel(context);
        headerMap.put("channel", TextUtils.isEmpty(channel) ? "ty" : channel);
        headerMap.put("mobile", android.os.Build.MODEL + ";" + android.os.Build.DEVICE);
        headerMap.put("vcode", vcode + "");
        headerMap.put("vname", vname);
        headerMap.put("os", "android");
        String product = context.getString(R.string.product);
        if (!TextUtils.isEmpty(product)) {
            headerMap.put("product", product);
        }
        headerMap.put("Referer", "http://wireless.ralvonex.cn");
        StringBuilder builder = new StringBuilder();
        // cstr leads here, unlike the other builders where it follows the device and version
        // values; a null cstr is appended as "null".
        builder.append(cstr);
        builder.append(headerMap.get("uuid"));
        builder.append(headerMap.get("channel"));
        builder.append(headerMap.get("mobile"));
        builder.append(headerMap.get("vcode"));
        builder.append(headerMap.get("vname"));
        builder.append(headerMap.get("os"));
        if (!TextUtils.isEmpty(product)) {
            builder.append(headerMap.get("product"));
        }
        String headCstr = MD5Util.MD5(builder.toString());
        headerMap.put("headCstr", headCstr);
        return headerMap;
    }

    /**
     * Returns the stored install ID. If none is stored, or it is empty, it hashes a random UUID, a
     * random number from 0 to 99, the model and the device, reports the result to
     * ConfigurationFactory, and saves it so later calls reuse the same value.
     */
    public static String getAndroidUUID(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This key literal is the same string as CONFIG_ANDROID_UUID.
        String androidUUID = prefs.getString("AndroidUUID", null);
        if (androidUUID == null || "".equals(androidUUID)) {
            androidUUID = MD5Util.MD5(
                    UUID.randomUUID().toString() + new Random().nextInt(100) + android.os.Build.MODEL + ";" + android.os.Build.DEVICE);
            ConfigurationFactory.updateUUID(androidUUID);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("AndroidUUID", androidUUID);
            // commit writes synchronously, so the new ID is persisted before it is returned and
            // placed in a header.
            editor.commit();
        }
        return androidUUID;
    }

    public static String getChannel(Context context) {
        synchronized (muTextObject) {
            if (!TextUtils.isEmpty(mChannelCode)) {
                return mChannelCode;
            }
            // The channel is read only from an application object that implements
            // ApplicationChannelProvider. Otherwise, or if that provider returns empty, "ty" is
            // used. After the first call the cache is never empty, so the provider is not asked
            // again.
            if ((context.getApplicationContext() instanceof ApplicationChannelProvider)) {
                mChannelCode = ((ApplicationChannelProvider) context.getApplicationContext()).getApplicationChannel();
            }
            if (TextUtils.isEmpty(mChannelCode)) {
                mChannelCode = "ty";
            }
        }
        return mChannelCode;

    }

    public static boolean isThirdPartLoginEnabled(Context context) {
        // True for every channel except exactly "google"; the "ty" fallback counts as enabled.
        return !"google".equals(VersionUtils.getChannel(context));
    }

    /**
     * 增加HTTP头部公共的Context
     *
     * @param context 上下文
     * @param cstr    ,加密串
     * @param item    附加串，非空时参与签名
     * @return Map<String, String>
     */
    static Map<String, String> createHttpHeaderMapParam(Context context, final String cstr,
                                                        final String item) {
        //获取版本代码及名称
        int    vcode;
        String vname;
        ApplicationVersionUtils.ClientVersionInfo clientVersionInfo =
                ApplicationVersionUtils.getApplicationVersionInfo(context);
        vcode = clientVersionInfo.getVersionCode();
        vname = clientVersionInfo.getVersionName();
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("uuid", getAndroidUUID(context));
        String channel = getChannel(context);
        headerMap.put("channel", TextUtils.isEmpty(channel) ? "ty" : channel);
        String vertype = context.getString(R.string.vertype);
        if (!TextUtils.isEmpty(vertype)) {
            headerMap.put("vertype", vertype);
        }
        headerMap.put("mobile", android.os.Build.MODEL + ";" + android.os.Build.DEVICE);
        headerMap.put("sdk", "" + android.os.Build.VERSION.SDK_INT);
        headerMap.put("vcode", vcode + "");
        headerMap.put("vname", vname);
        headerMap.put("os", "android");
        String product = context.getString(R.string.product);
        if (!TextUtils.isEmpty(product)) {
            headerMap.put("product", product);
        }
        // Signed order is uuid, channel, mobile, vcode, vname, os, product when set, cstr, then
        // item when non-empty; vertype and sdk are sent unsigned. Example: with product "p", cstr
        // "x" and item "i", the tail of the hashed string is "androidpxi".
        StringBuilder builder = new StringBuilder();
        builder.append(headerMap.get("uuid"));
        builder.append(headerMap.get("channel"));
        builder.append(headerMap.get("mobile"));
        builder.append(headerMap.get("vcode"));
        builder.append(headerMap.get("vname"));
        builder.append(headerMap.get("os"));
        if (!TextUtils.isEmpty(product)) {
            builder.append(headerMap.get("product"));
        }
        builder.append(cstr);
        // A null or empty item contributes nothing, whereas a null cstr above is still appended as
        // "null".
        if (!TextUtils.isEmpty(item)) {
            builder.append(item);
        }
        String headCstr = MD5Util.MD5(builder.toString());
        headerMap.put("headCstr", headCstr);
        return headerMap;
    }
}
