/*
 * Reports whether the active network is connected, using the application context. A missing
 * ConnectivityManager and having no active network both give false.
 */
package cn.ralvonex.light.reader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ralvonex.QingApplication;

/**
 * 网络连接状态。
 */
public class NetworkUtils {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) QingApplication.getsContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
