/*
 * The keyboards use getResourceID to turn theme drawable names into resource ids.
 */
package com.android.thinkive.framework.util;

import android.content.Context;

/**
 * Looks a resource up by type and name in the app's package, as the framework names its
 * drawables by string. 0 means there is no such resource.
 */
public class ResourceUtil {

    public static int getResourceID(Context context, String type, String name) {
        // A null context or name gives 0 without a lookup, the same result as a missing resource.
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
