/*
 * Static wrappers that hand live-room navigation straight to ActivityBuilder.
 */
package cn.ralvonex.light.module;

import android.app.Activity;
import android.content.Context;

import cn.ralvonex.light.bo.AnchorRoomBaseInfo;

/**
 * 直播间的跳转：直播结束后的结束页、登录。
 */
public class LiveRoomLauncher {

    /**
     * 观众看的直播已结束：打开观众的结束页
     */
    public static void openLiveRoom(Context context, AnchorRoomBaseInfo anchorRoomInfo, boolean showLianmai) {
        // The viewer's end page uses the four-argument overload with a trailing 0; launch uses the
        // three-argument form for the anchor.
        ActivityBuilder.openLiveOverActivity(context, anchorRoomInfo, showLianmai, 0);
    }

    /**
     * 主播结束直播：打开主播的结束页
     */
    public static void launch(Context context, AnchorRoomBaseInfo anchorRoomInfo, boolean showLianmai) {
        ActivityBuilder.openLiveOverActivity(context, anchorRoomInfo, showLianmai);
    }

    public static void startLoginActivity(Activity activity, int loginType) {
        ActivityBuilder.showLoginActivity(activity, loginType);
    }
}
