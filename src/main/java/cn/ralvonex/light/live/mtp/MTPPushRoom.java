/*
 * Holds a room request (type, room, user) that MTPMessenger.getBytes packs into four 4-byte
 * integers; the type constants give its kinds.
 */
package cn.ralvonex.light.live.mtp;

public class MTPPushRoom {
    /**
     * subscrible
     */
    public static final int MTP_USER_TYPE_ROOM_SUB = 0;
    /**
     * heartbeats
     */
    public static final int MTP_USER_TYPE_ROOM_HEARTBEAT = 1;
    /**
     * clib auth query
     */
    public static final int MTP_USER_TYPE_CLIENT_AUTH = 2;
    /**
     * Set to 4 by getBytes before packing; the two-argument constructor leaves userId 0, which is
     * then packed as zero.
     */
    public int length;
    public int userId;
    public int roomId; // 房间id
    public int type; // 请求类型

    public MTPPushRoom(int aRoomId, int aType) {
        this.roomId = aRoomId;
        this.type = aType;
    }

    public MTPPushRoom(int aRoomId, int aType, int aUserId) {
        this.roomId = aRoomId;
        this.type = aType;
        this.userId = aUserId;
    }
}
