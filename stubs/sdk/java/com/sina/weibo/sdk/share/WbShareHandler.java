/* Stand-in for the Sina Weibo SDK 4.x API (com.sina.weibo.sdk), which no registry serves (the served 11.x has another API): no Weibo client is here, sign-in answers cancelled and a share is cancelled. */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public WbShareHandler(Activity activity) {
    }

    public WbShareHandler(Context context) {
    }

    public boolean registerApp() {
        return true;
    }

    /** No Weibo client is installed here. */
    public boolean isWbAppInstalled() {
        return false;
    }

    /** Nothing can take the message: the share goes nowhere. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }

    /** A result intent can only come back cancelled: no Weibo client shared anything. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null) {
            return;
        }
        callback.onWbShareCancel();
    }
}
