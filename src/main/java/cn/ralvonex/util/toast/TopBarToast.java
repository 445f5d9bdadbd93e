/*
 * Shows a toast as a full-width bar pinned to the top of the screen, inflating layout_topbar_toast
 * and setting the message in its text view. showToast first reshapes the toast's window parameters
 * through reflection in initToast, then sets the view, duration and top gravity and shows it. The
 * shown toast goes to retainToast, which keeps it in a typed wrapper only when cancel support was
 * requested. cancel() can then dismiss all toasts shown since the last cancel.
 */
package cn.ralvonex.util.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.R;
import cn.ralvonex.util.ContextUtils;

import java.lang.reflect.Field;

public final class TopBarToast implements IToast {
    /** 上下文 */
    private Context context;

    /** 是否支持取消Toast */
    private boolean supportCancelToast;

    /** Toast包装类，主要用于处理消除toast的需求 */
    private CancelableToastWrapper<Toast> toastWrapper;

    /**
     * 构造函数
     * 
     * @param context 上下文
     */
    public TopBarToast(Context context) {
        this(context, false);
    }

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param supportCancelToast 是否需要支持取消toast
     */
    public TopBarToast(Context context, boolean supportCancelToast) {
        this.context = context.getApplicationContext();
        this.supportCancelToast = supportCancelToast;
    }

    /**
     * 初始化Toast
     * 
     * @param toast
     * @param context
     */
    private static void initToast(Toast toast, Context context) {
        // Reads the toast's private mTN object and then its mParams window parameters by
        // reflection, and edits that object in place so the later show() uses the new size,
        // animation and flags. If a field is missing or access fails, the exception is printed and
        // the toast keeps its default parameters.
        try {
            // 这里其实就是toast.mTN
            Field tnField = toast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            // tn
            Object tnObject = tnField.get(toast);

            Field paramsField = tnObject.getClass().getDeclaredField("mParams");
            paramsField.setAccessible(true);
            // mParams
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) paramsField.get(tnObject);
            // 填满横向宽度
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // 加上状态栏的高度
            int statusBarHeight = ContextUtils.getStatusBarHeight(context);
            int toastHeight = context.getResources().getDimensionPixelSize(R.dimen.topbar_toast_height);
            // The window height is the status bar height plus the bar's own dimension; for
            // example, a 24px status bar and a 48px topbar_toast_height give 72px.
            // FLAG_LAYOUT_IN_SCREEN lets the window be laid out over the whole screen, including
            // the status bar area.
            params.height = statusBarHeight + toastHeight;
            // 使用顶部栏的动画样式
            params.windowAnimations = R.style.TopBarToast;
            // 布局占满整个屏幕（包括状态栏）
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存Toast
     * 
     * @param toast toast对象
     */
    private void retainToast(Toast toast) {
        // 如果开启此功能，那么就保存toast对象
        if (supportCancelToast) {
            if (toastWrapper == null) {
                toastWrapper = new CancelableToastWrapper<Toast>();
            }
            toastWrapper.retainToast(toast);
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
        View view = inflater.inflate(R.layout.layout_topbar_toast, null);
        TextView titleView = (TextView) view.findViewById(R.id.toast_text_tv);
        titleView.setText(msg);

        // 初始化Toast
        initToast(toast, context);

        // The window parameters are patched before setView and show, so the toast is displayed
        // with them from the start.
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();

        return toast;
    }

    /* (non-Javadoc)
     * @see cn.ralvonex.util.toast.IToast#cancel()
     */
    @Override
    public void cancel() {
        if (toastWrapper != null) {
            toastWrapper.cancel();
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
