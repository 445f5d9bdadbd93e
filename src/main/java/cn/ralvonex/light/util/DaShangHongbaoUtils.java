package cn.ralvonex.light.util;

import android.app.Activity;
import android.view.View;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.view.DashangHongBaoPopWindow;

/**
 * 打赏成功后弹出“打赏抢红包”活动窗口（点击打开活动页）。
 */
public class DaShangHongbaoUtils {

    /**
     * @param anchor 弹窗定位所用的视图（居中显示在其窗口里）
     */
    public static void showDaShangHongbaoPop(Activity activity, View anchor, ConfigurationEx configuration) {
        if (activity == null || activity.isFinishing() || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        new DashangHongBaoPopWindow(activity, anchor).show(null);
    }
}
