/*
 * Gives names to live-room operations and passes each one straight to LiveConnector with its
 * arguments unchanged. Results and their client data are exactly what LiveConnector returns.
 */
package cn.ralvonex.light.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;

/**
 * 直播间：进入、离开、关闭、主播房间信息与推流地址（多数即 LiveConnector 的接口）。
 */
public class LiveRoomApi {


    /**
     * 主播房间信息（AnchorRoomBaseInfo）
     */
    public static ClientRecvObject getAnchorRoomInfo(Context context, int anchorId, User user) {
        return LiveConnector.getAnchorRoomBaseInfo(context, anchorId, user);
    }

    /**
     * 进入直播间：取用户在房间里的角色
     */
    public static ClientRecvObject enterLiveRoom(Context context, int roomId, User user, RalvonexUserBo userBo) {
        return LiveConnector.getRoleInfo(context, roomId, user, userBo);
    }

    /**
     * Leaving sends both the room id and the video id.
     */
    public static ClientRecvObject leaveLiveRoom(Context context, int roomId, String videoId, User user) {
        return LiveConnector.leaveRoom(context, roomId, videoId, user);
    }

    /**
     * 主播关闭自己的直播间
     */
    public static ClientRecvObject closeLiveRoom(Context context, User user) {
        // No room id is passed; only the user is sent.
        return LiveConnector.stopShow(context, user);
    }

    /**
     * 推流地址（为空时用默认地址）
     */
    public static String getPushUrl(Context context) {
        return LiveConnector.getPushNGBUrl(context);
    }
}
