/*
 * Shows a toast centered on screen for the long or short duration, using a view inflated from
 * layout_simple_toast with the message set in its text view. Both show methods build and show the
 * toast first, then pass it to retainToast. Toasts are kept only when the instance was built with
 * cancel support, in a wrapper created on first use, so cancel() dismisses every toast shown so
 * far. Without that support the wrapper stays null and cancel() does nothing.
 */
package cn.ralvonex.util.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.R;

public final class SimpleToast implements IToast {
    /** 上下文 */
    private Context context;

    /** 是否支持取消Toast */
    private boolean supportCancelToast;

    /** Toast包装类，主要用于处理消除toast的需求 */
    private CancelableToastWrapper wrapper;

    /**
     * 构造函数
     * 
     * @param context 上下文
     */
    public SimpleToast(Context context) {
        this(context, false);
    }

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param supportCancelToast 是否需要支持取消toast
     */
    public SimpleToast(Context context, boolean supportCancelToast) {
        // Only the application context is kept, so every toast is built from it rather than from
        // the context the caller passed.
        this.context = context.getApplicationContext();
        this.supportCancelToast = supportCancelToast;
    }

    /**
     * 保存Toast
     *
     * @param toast toast对象
     */
    private void retainToast(Toast toast) {
        // 如果开启此功能，那么就保存toast对象
        if (supportCancelToast) {
            // The wrapper is created lazily, so an instance that never shows a toast never
            // allocates one.
            if (wrapper == null) {
                wrapper = new CancelableToastWrapper();
            }
            wrapper.retainToast(toast);
        }
    }

    /**
     * 显示吐司
     *
     * @param context 上下文
     * @param msg 内容
     * @param duration 显示时长
     * @return 吐司
     */
    private static Toast showToast(Context context, String msg, int duration) {
        Toast toast = new Toast(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_simple_toast, null);
        TextView titleView = (TextView) view.findViewById(R.id.toast_msg_tv);
        titleView.setText(msg);

        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The toast is already showing before retainToast runs, so it appears whether or not it is
        // retained.
        toast.show();

        return toast;
    }

    /* (non-Javadoc)
     * @see cn.ralvonex.util.toast.IToast#cancel()
     */
    @Override
    public void cancel() {
        if (wrapper != null) {
            wrapper.cancel();
        }
    }

    /* (non-Javadoc)
     * @see cn.ralvonex.util.toast.IToast#showLongToast(java.lang.String)
     */
    @Override
    public void showLongToast(String msg) {
        retainToast(showToast(context, msg, Toast.LENGTH_LONG));
    }

    /* (non-Javadoc)
     * @see cn.ralvonex.util.toast.IToast#showShortToast(java.lang.String)
     */
    @Override
    public void showShortToast(String msg) {
        retainToast(showToast(context, msg, Toast.LENGTH_SHORT));
    }
}
