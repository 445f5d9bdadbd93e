/*
 * Opens the live player for a room that the caller already holds.
 */
package cn.ralvonex.light.module;

import android.content.Context;
import android.content.Intent;

import cn.ralvonex.light.bo.AnchorRoomBaseInfo;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.live.player.PlayerActivity;

/**
 * 打开模块页面（其余跳转在 ActivityBuilder）。
 */
public class ModuleLauncher {

    /**
     * 用直播播放页播放给定的直播间：不向服务器查询房间，直接以 liveRoomBo 作为房间信息
     * （videoId 以 "yingke" 开头时播放其后的流地址）。
     */
    public static void openLiveRoom(Context context, LiveRoomBo liveRoomBo) {
        // A fresh AnchorRoomBaseInfo wraps the given LiveRoomBo, so PlayerActivity receives only
        // what the caller passed, under the "baseroom" extra.
        AnchorRoomBaseInfo anchorRoomInfo = new AnchorRoomBaseInfo();
        anchorRoomInfo.setLiveRoomBo(liveRoomBo);
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("baseroom", anchorRoomInfo);
        context.startActivity(intent);
    }
}
