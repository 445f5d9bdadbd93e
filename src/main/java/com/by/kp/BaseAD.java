/*
 * Holds a placement secret for subclasses and offers a static check that the host app holds the
 * permissions needed to fetch ads.
 */
package com.by.kp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Base of the SDK's ad types: the permission check made before any request, and the placement
 * secret sent with it.
 */
public abstract class BaseAD {

    protected String secret;

    /** The SDK asks for ads only with network access. */
    public static boolean hasPermission(Context context) {
        // A null context counts as no permission, so callers skip the request instead of crashing.
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        // Both INTERNET and ACCESS_NETWORK_STATE must be granted; if either one is missing, the
        // result is false.
        return pm.checkPermission(Manifest.permission.INTERNET, pkg) == PackageManager.PERMISSION_GRANTED
                && pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, pkg) == PackageManager.PERMISSION_GRANTED;
    }


    public void setSecret(String secret) {
        this.secret = secret;
    }
}
