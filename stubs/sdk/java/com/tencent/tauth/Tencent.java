/* Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect), which no registry serves: no QQ client is here, so sign-in and shares answer cancelled. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    private final String appId;
    private String accessToken;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    static void cancel(final IUiListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onCancel);
        }
    }

    /** No QQ client here: the sign-in answers cancelled. */
    public int login(Activity activity, String scope, IUiListener listener) {
        cancel(listener);
        return 0;
    }

    /**
     * expiresIn is dropped here; the QQ SDK keeps it to tell when the session runs out.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAppId() {
        return appId;
    }

    /** No QQ client here: the share answers cancelled. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        cancel(listener);
    }

    /** No QQ activity ever answers here, so there is no result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
