/*
 * Forwards live-type pushes to the live screens through the default EventBus, using the module
 * instance itself as the event.
 */
package cn.ralvonex.light.module;

import de.greenrobot.event.EventBus;

/**
 * 直播模块：运行时收到直播类推送（类型 10～19）后通知直播界面刷新。没有直播模块运行时 getInstance() 为 null。
 */
public class LiveModule {

    private static LiveModule sInstance;

    private LiveModule() {
    }

    public static LiveModule getInstance() {
        return sInstance;
    }

    /**
     * 收到直播类推送：发出 LiveModule 本身作为事件
     */
    public void onPushMessage() {
        EventBus.getDefault().post(this);
    }
}
