/*
 * Abstract receiver that passes every received broadcast to refreshCallback without reading the
 * intent, so subclasses supply the avatar refresh work.
 */
package cn.ralvonex.light.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 刷新头像广播接收器
 */
public abstract class RefreshAvatarBroadcastReceiver extends BroadcastReceiver {

    /**
     * 刷新头像Action
     */
    public static final String REFRESH_AVATAR_ACTION = "cn.ralvonex.light.refresh.avatar";

    @Override
    public void onReceive(Context context, Intent intent) {
        refreshCallback();
    }

    /**
     * 刷新头像回调业务主体方法
     */
    protected abstract void refreshCallback();
}
