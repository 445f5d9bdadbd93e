/*
 * getExternalCacheDir returns null when shared storage is unavailable, which is what triggers the
 * fallback to the internal cache; a null context yields null instead of a directory.
 */
package com.renvavan.mediaplayer.sdk.core.utils.log;

import android.content.Context;

import java.io.File;

/**
 * The SDK's cache directory: the app's external cache when there is one, else its internal cache.
 */
public final class CacheDirProvider {
    private CacheDirProvider() {
    }

    public static File getCacheDir(Context context) {
        if (context == null) {
            return null;
        }
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
