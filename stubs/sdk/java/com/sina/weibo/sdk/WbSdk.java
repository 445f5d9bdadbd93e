/* Stand-in for the Sina Weibo SDK 4.x API (com.sina.weibo.sdk), which no registry serves (the served 11.x has another API): no Weibo client is here, sign-in answers cancelled and a share is cancelled. */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
