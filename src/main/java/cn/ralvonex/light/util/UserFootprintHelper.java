/*
 * Obtains a session footprint from the server before registration or password recovery, in one of
 * two ways. The callback overload fetches it on a new worker thread through UserConnector and
 * hands the result, or null, back on the main thread through a main-looper Handler. The other
 * overload gives the whole load to LoadDataAsyncTaskEx and its listener.
 */
package cn.ralvonex.light.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.UserFootprint;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.network.UserConnector;

/**
 * 注册、找回密码前向服务器取会话 id（UserFootprint，__sid），后续请求都带上它。
 */
public class UserFootprintHelper {

    /**
     * 快速注册（短信）取会话时的标记
     */
    private static final String QUICK_TAG = "SL";

    /**
     * 在后台线程取会话，在主线程回调；失败时回调的参数为 null。
     *
     * @param quick 快速注册（短信登录）为 true
     */
    public static void getUserFootprintSessionId(Context context, final boolean quick, final CallBack callBack) {
        // Only the application context goes to the worker thread, so the caller's Context is not
        // held while the request runs.
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Quick (SMS) registration sends QUICK_TAG; otherwise the tag is null.
            ClientRecvObject recv = UserConnector.getUuid(appContext, quick ? QUICK_TAG : null);
            // Null when the reply is missing, unsuccessful or carries data of another type, so the
            // callback gets a footprint only on success with a UserFootprint payload.
            final UserFootprint footprint = recv != null && recv.isSuccess() && recv.getClientData() instanceof UserFootprint
                    ? (UserFootprint) recv.getClientData() : null;
            // Posting to the main-looper handler makes the callback run on the main thread even
            // though the request ran on the worker.
            handler.post(() -> {
                if (callBack != null) {
                    callBack.completed(footprint);
                }
            });
        }).start();
    }

    /**
     * 以 tag 为参数启动 listener 的加载任务（显示 progressMessage），由 listener 取会话并处理结果。
     */
    public static void getUserFootprintSessionId(Context context, Configuration configuration,
                                                 AsyncLoadDataListener listener, String tag, String progressMessage) {
        new LoadDataAsyncTaskEx(context, configuration, listener, tag, progressMessage).execute();
    }

    public interface CallBack {
        void completed(UserFootprint footprint);
    }
}
