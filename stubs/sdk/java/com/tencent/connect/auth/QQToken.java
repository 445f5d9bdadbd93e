/* Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect), which no registry serves: no QQ client is here, so sign-in and shares answer cancelled. */
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
