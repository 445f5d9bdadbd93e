/*
 * Reports the installed app's package name, version code, version name and display label. The
 * package info lookup goes through ContextUtils, and missing values fall back to 0 or an empty
 * string.
 */
package cn.ralvonex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's own version and name.
 */
public class ApplicationVersionUtils {

    /**
     * Package name, version code and version name of the installed app.
     */
    public static class ClientVersionInfo {

        /**
         * Values are fixed at construction; the class only offers getters.
         */
        private final String packageName;
        private final int versionCode;
        private final String versionName;

        public ClientVersionInfo(String packageName, int versionCode, String versionName) {
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.versionName = versionName;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }
    }

    /**
     * context must not be null, because getPackageName is called on it first.
     */
    public static ClientVersionInfo getApplicationVersionInfo(Context context) {
        String packageName = context.getPackageName();
        PackageInfo info = ContextUtils.getPackageInfo(context, packageName, 0);
        // When no package info is found, version code 0 and an empty version name stand in, so
        // callers always receive an object.
        if (info == null) {
            return new ClientVersionInfo(packageName, 0, "");
        }
        // A null versionName becomes an empty string, so callers never have to check
        // getVersionName for null.
        return new ClientVersionInfo(packageName, info.versionCode, info.versionName == null ? "" : info.versionName);
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        CharSequence label = applicationInfo.loadLabel(pm);
        // A null label becomes an empty string.
        return label == null ? "" : label.toString();
    }
}
