/*
 * Resolves resource ids by name at run time through getIdentifier, searching the host app's
 * package.
 */
package com.ads.sdk.util;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the host app (0 when there is none).
 */
public class ResourceUtil {

    private static int get(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists, so callers must check the
        // result before using it.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        // The same lookup as getId.
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }
}
