package cn.ralvonex.light;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听 Home 键：系统按 Home 键时广播 ACTION_CLOSE_SYSTEM_DIALOGS（reason 为 homekey 或 recentapps），
 * 收到后回调 HomeListener.callBack()。由 ActivityBase.registerHomeKeyReceiver 动态注册。
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";

    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final HomeListener mListener;

    public HomeWatcherReceiver(HomeListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) || SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
            if (mListener != null) {
                mListener.callBack();
            }
        }
    }

    public interface HomeListener {
        void callBack();
    }
}
