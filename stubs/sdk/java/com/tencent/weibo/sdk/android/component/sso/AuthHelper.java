/* Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android), discontinued and served by no registry: no client, sign-in answers cancelled (auth fails), posts do not go out. */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AuthHelper {
    private static OnAuthListener listener;

    /**
     * appId and appSecret are dropped and only the listener is kept, since auth never reaches a
     * client.
     */
    public static void register(Context context, long appId, String appSecret, OnAuthListener l) {
        listener = l;
    }

    public static void unregister(Context context) {
        listener = null;
    }

    /** No Tencent Weibo client is here: the helper says so, as the SDK does. */
    public static boolean auth(Context context, String extra) {
        final OnAuthListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(l::onWeiBoNotInstalled);
        }
        return false;
    }
}
