/*
 * Shows short or long messages through SimpleToast or TopBarToast, creating a new toast from the
 * given Context on each call. Message ids are resolved through that Context, so it must be
 * non-null. Only top-bar toasts created with reservable set are handed to the one shared
 * CancelableToastWrapper, and cancelToasts acts on that wrapper.
 */
package cn.ralvonex.util;

import android.content.Context;

import cn.ralvonex.util.toast.CancelableToastWrapper;
import cn.ralvonex.util.toast.IToast;
import cn.ralvonex.util.toast.SimpleToast;
import cn.ralvonex.util.toast.TopBarToast;

public class ToastUtil {

    private static CancelableToastWrapper<IToast> toastWrapper = new CancelableToastWrapper<IToast>();

    public static void cancelToasts() {
        toastWrapper.cancel();
    }

    private static void retainToast(IToast toast) {
        toastWrapper.retainToast(toast);
    }

    public static void showLongToast(Context context, int msgId) {
        IToast toast = new SimpleToast(context);
        toast.showLongToast(context.getString(msgId));
    }

    public static void showToast(Context context, int msgId) {
        IToast toast = new SimpleToast(context);
        toast.showShortToast(context.getString(msgId));
    }

    public static void showTopBarToast(Context context, int msgId, boolean reservable) {
        IToast toast = new TopBarToast(context, reservable);
        toast.showShortToast(context.getString(msgId));
        // SimpleToast instances are never passed to the wrapper, so cancelToasts reaches only
        // reservable top-bar toasts.
        if (reservable)
            retainToast(toast);
    }

    public static void showLongToast(Context context, String msg) {
        IToast toast = new SimpleToast(context);
        toast.showLongToast(msg);
    }

    public static void showToast(Context context, String msg) {
        IToast toast = new SimpleToast(context);
        toast.showShortToast(msg);
    }

}
