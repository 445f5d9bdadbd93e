package cn.ralvonex.light.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.ralvonex.light.module.Security;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.MD5Util;

/**
 * @desc 应用签名相关工具
 */
public class SecurityUtil {
    static final String tag = "SecurityUtil";
    private static final boolean DEBUG = true;

    /**
     * Returns the MD5 of the first signing certificate of the package "cn.ralvonex.light". It
     * returns null when no package info is found.
     */
    public static String getSignature(Context context) {
        PackageInfo packageInfo = ContextUtils.getPackageInfo(context, "cn.ralvonex.light", PackageManager.GET_SIGNATURES);
        if (packageInfo != null && DEBUG) {
            return MD5Util.MD5(packageInfo.signatures[0].toByteArray());
        } else {
            return null;
        }
    }

    public static void checkSignature(final Context context, Security security) {
    }
}
