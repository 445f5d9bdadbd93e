/*
 * Callback invoked with the LiveRoomBo that a delete action targets.
 */
package cn.ralvonex.light.module;

import cn.ralvonex.light.bo.LiveRoomBo;

public interface OnDeleteLiveListener {
    void onDeleteLive(LiveRoomBo liveRoom);
}
