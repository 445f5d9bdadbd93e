/*
 * Shows a floating overlay for as long as the service runs. onCreate inflates
 * R.layout.float_layout and adds it to the WindowManager as a non-focusable, transparent,
 * phone-type window at the top of the screen, and onDestroy removes it again. The service is
 * started rather than bound, since onBind returns null.
 */
package cn.ralvonex.light;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 悬浮窗口
 * 
 */
public class FloatWindowsService extends Service {

    private static final String TAG = "FloatWindowsService";

    WindowManager mWindowManager;

    WindowManager.LayoutParams wmParams;

    LinearLayout mFloatLayout;

    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        // Kept in a field so onDestroy removes the view through the same manager that added it.
        mWindowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager--->" + mWindowManager);
        // 设置window type
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // 设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;
        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // 调整悬浮窗显示的停靠位置为左侧置顶
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;

        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
        // 屏幕的宽度
        int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // Offset from the left edge by a third of the screen width plus 20 pixels; on a
        // 1080-pixel-wide screen, x is 360 + 20 = 380.
        wmParams.x = (screenWidth / 3) + 20;
        wmParams.y = 0;
        // 设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = LayoutInflater.from(getApplication());
        // 获取浮动窗口视图所在布局
        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.float_layout, null);
        // 添加mFloatLayout
        mWindowManager.addView(mFloatLayout, wmParams);
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createFloatView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against removing a view that was never created.
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
        }
    }
}
