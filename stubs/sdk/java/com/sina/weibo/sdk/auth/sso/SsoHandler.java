/* Stand-in for the Sina Weibo SDK 4.x API (com.sina.weibo.sdk), which no registry serves (the served 11.x has another API): no Weibo client is here, sign-in answers cancelled and a share is cancelled. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity) {
    }

    /** No Weibo client and no web sign-in here: the sign-in answers cancelled. */
    public void authorize(final WbAuthListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::cancel);
        }
    }

    /**
     * Empty in this stub; the SDK passes the sign-in result on to the listener.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
