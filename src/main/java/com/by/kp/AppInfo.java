/*
 * Declares the app id, app version and SDK version that an implementation supplies.
 */
package com.by.kp;

/**
 * The app and device facts sent with a request (YyRunCtx).
 */
public interface AppInfo {
    String getAppId();

    String getAppVersion();

    String getSdkVersion();
}
