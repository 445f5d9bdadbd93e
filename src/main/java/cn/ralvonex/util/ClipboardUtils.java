/*
 * Copies a string to the system clipboard, picking the ClipboardManager class that fits the
 * running API level. Before Honeycomb the legacy android.text class is used, and from Honeycomb on
 * the android.content class is used.
 */
package cn.ralvonex.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

/**
 * @description 剪贴板工具类
 */
public class ClipboardUtils {

    /**
     * 复制内容到粘最板中
     *
     * @param context
     * @param string
     */
    public static void copy(final Context context, final String string) {
        // Honeycomb (API 11) and later go through the android.content manager; older devices only
        // have the android.text one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            copyToClipboardNow(context, string);
        } else {
            copyToClipboardLow11(context, string);
        }
    }

    /**
     * 剪贴板操作，android api11（android 3.0）剪贴板操作有大的变化，此方法用于api11以下的平台。
     * 注意导包classes中对应的ClipboardManager。
     *
     * @param context
     * @param string
     */
    private static void copyToClipboardLow11(final Context context, final String string) {
        // The cast targets the imported android.text.ClipboardManager, which is the legacy
        // text-only clipboard interface.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(string);
    }

    /**
     * 剪贴板操作，android api11（android 3.0）剪贴板操作有大的变化，此方法用于api11及以上的平台。
     * 注意导包classes中对应的ClipboardManager。
     *
     * @param context
     * @param string
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void copyToClipboardNow(final Context context, final String string) {
        // The class is fully qualified so it does not clash with the imported
        // android.text.ClipboardManager. @TargetApi marks this method as API 11+, which holds
        // because copy only calls it on those versions.
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(string);
    }
}
