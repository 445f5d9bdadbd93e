/*
 * Starts native observation from a started service and gives the native side a report URL. The
 * static initializer loads the library that backs onInit and setUrl. onCreate passes the package
 * name, the configured URL and, on API 17 and later, the user serial through startObserver to
 * onInit. reportInstallInfo builds a query string from a user's cookie and package details and
 * hands it to setUrl.
 */
package cn.ralvonex.light;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.IBinder;

import cn.ralvonex.bo.User;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

/**
 * 卸载监听服务，用于监听卸载
 */
public class UninstallObserver extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startObserver(this, getPackageName(), getString(R.string.uninstallmonitor_url));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    static {
        // Must run before onInit or setUrl is called, otherwise those native calls throw
        // UnsatisfiedLinkError.
        System.loadLibrary("jni_observer");
    }

    /**
     * Uses reflection on Process.myUserHandle and UserManager.getSerialNumberForUser, returning
     * null when the user service is missing or a caught reflection exception occurs.
     */
    private static String getUserSerial(Context context) {
        Object userManager = context.getSystemService(Context.USER_SERVICE);
        if (userManager == null)
            return null;
        Object userHandle = null;
        Object userSerial = null;
        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
            userHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", userHandle.getClass());
            userSerial = getSerialNumberForUser.invoke(userManager, userHandle);
            // The serial comes back boxed, so a Long of 10 becomes the string "10".
            return String.valueOf(((Long) userSerial).longValue());
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void reportInstallInfo(Context context, User topicRequest, PackageInfo packageInfo) {
        String url = context.getString(R.string.uninstallmonitor_url);
        StringBuilder urlManagerStringBuilder = new StringBuilder(url);
        // The cookie key is always present and is left empty when the user has no cookie.
        urlManagerStringBuilder.append("?cookie=");
        if (topicRequest.getCookie() != null) {
            urlManagerStringBuilder.append(URLEncoder.encode(topicRequest.getCookie()));
        }
        // firstInstallTime exists only from API 9, and catching Throwable lets the URL be built
        // without it.
        try {
            long firstInstallTime = packageInfo.firstInstallTime;
            urlManagerStringBuilder.append("&firstinstalltime=").append(firstInstallTime);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        urlManagerStringBuilder.append("&versioncode=").append(packageInfo.versionCode)
                .append("&versionname=").append(packageInfo.versionName)
                .append("&platform=").append("Android")
                .append("&platformversion=").append(android.os.Build.VERSION.SDK)
                .append("&platformSdkInt=").append(android.os.Build.VERSION.SDK_INT);
        setUrl(urlManagerStringBuilder.toString());
    }

    public static void startObserver(Context context, String packageName, String phpUrl) {
        // User serials exist only from API 17, so older devices pass null to onInit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String userSerial = UninstallObserver.getUserSerial(context);
            onInit(packageName, phpUrl, userSerial);
        } else {
            onInit(packageName, phpUrl, null);
        }
    }

    private static native int onInit(String packageName, String url, String userSerial);

    private static native void setUrl(String url);
}
