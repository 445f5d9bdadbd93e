package cn.ralvonex.i;

import android.content.Context;

import cn.ralvonex.util.ContextUtils;

/**
 * Network checks for the screens that need a connection before they open something.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return ContextUtils.checkNetworkConnection(context);
    }

    /**
     * Tells the user, with the string tipResId, that the network is not there.
     */
    public static void showTip(Context context, int tipResId) {
        ContextUtils.showToast(context, tipResId);
    }
}
