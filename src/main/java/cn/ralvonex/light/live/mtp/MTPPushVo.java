/*
 * Carries one push frame's header values and text body for MTPMessenger, which fills it when
 * reading bytes and reads it when writing them.
 */
package cn.ralvonex.light.live.mtp;

public class MTPPushVo {

    public int length;
    /**
     * getBytes writes this when meta is unset.
     */
    public String META_DATA = "prolive";
    /**
     * The default 3 survives only with the three-argument constructor; the four-argument one
     * overwrites it.
     */
    public int priority = 3;
    public int roomId;
    public String msg = "";
    public int state;
    public int type;
    public int version;
    /**
     * Null on constructed instances until set; bytesToPushVo fills it from the header.
     */
    public String meta;

    public MTPPushVo(int aPriority, int aState, int aRoomId, String aMsg) {
        this.priority = aPriority;
        this.state = aState;
        this.roomId = aRoomId;
        // A null message becomes empty so getBytes can always encode it.
        this.msg = aMsg == null ? "" : aMsg;
    }

    @Override
    public String toString() {
        return "MTPPushVo{" +
                "length=" + length +
                ", priority=" + priority +
                ", state=" + state +
                ", roomId=" + roomId +
                ", msg='" + msg + '\'' +
                ", type=" + type +
                ", version=" + version +
                ", meta='" + meta + '\'' +
                '}';
    }

    public MTPPushVo(int aState, int aRoomId, String aMsg) {
        this.state = aState;
        this.roomId = aRoomId;
        this.msg = aMsg == null ? "" : aMsg;
    }
}
