/*
 * Turns resource references written as strings into Android resource IDs, texts and URIs.
 * getResourceText parses a "@type/name" or "@number" string through the two-argument
 * getResourceId, which hands type and name on to the three-argument lookup. Strings that resolve
 * to no positive ID are returned as plain text.
 */
package cn.ralvonex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 资源辅助类。
 *
 */
public class ResUtils {
    /**
     * 根据名称获取资源ID。
     *
     * @param context 上下文对象。
     * @param name   资源名称。
     * @return 资源ID。
     */
    public static int getResId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    /**
     * 根据资源名称获取 Drawable ID。
     *
     * @param context 上下文对象。
     * @param name  资源名称。
     * @return 资源ID。
     */
    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }


    public static int getResourceId(Context context, String type, String name) {
        // Null or empty names map to 0, the same value getIdentifier returns when nothing is
        // found.
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        // A "@" followed only by digits carries the numeric ID directly and skips the name lookup.
        if (name.length() > 1 && name.startsWith("@")) {
            String substring = name.substring(1);

            if (TextUtils.isDigitsOnly(substring)) {
                return Integer.parseInt(substring);
            }
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 根据资源名称获取文本
     *
     * @param context 应用上下文
     * @param flag    资源名称
     * @return 文本
     */
    public static String getResourceText(Context context, String resName) {
        int resId = getResourceId(context, resName);
        // "@string/app_name" yields that string, while "Hello" or an unresolved reference comes
        // back unchanged.
        return resId > 0 ? context.getString(resId) : resName;
    }

    public static Uri getResourceUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }

    public static int getResourceId(Context context, String resName) {
        if (resName != null && resName.length() > 1 && resName.startsWith("@")) {
            String substring = resName.substring(1);

            if (TextUtils.isDigitsOnly(substring)) {
                return Integer.parseInt(substring);
            }
            // "@string/app_name" splits into type "string" and name "app_name"; "@a/b/c" or
            // "@name" without a slash give 0.
            String[] split = substring.split("/");
            if (2 == split.length) {
                return getResourceId(context, split[0], split[1]);

            }

        }

        return 0;
    }
}
