/*
 * Keeps only the live-room part of a room payload, plus a foreshow entity and a parse timestamp.
 * parse reads roomInfo through the LiveRoomBo creator and stamps liveTime with the current time.
 * liveForeshowBo is set only through its setter.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class AnchorRoomBaseInfoEx extends Entity {

    /**
     * The constructor catches JSONException, so a parse error leaves fields unset instead of
     * reaching the caller.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject)
                throws JSONException {
            return new AnchorRoomBaseInfoEx(jsonObject);
        }
    };
    private LiveRoomBo liveRoomBo;
    private long liveTime;
    private LiveForeshowBo liveForeshowBo;

    public LiveForeshowBo getLiveForeshowBo() {
        return liveForeshowBo;
    }

    public LiveRoomBo getLiveRoomBo() {
        return liveRoomBo;
    }

    public long getLiveTime() {
        return liveTime;
    }

    public void parse(JSONObject jsonObject) throws JSONException {
        JSONObject roomInfo = jsonObject.optJSONObject("roomInfo");
        if (roomInfo != null) {
            // A missing roomInfo leaves liveRoomBo unchanged. The cast relies on the creator
            // returning a LiveRoomBo.
            liveRoomBo = (LiveRoomBo) LiveRoomBo.ENTITY_CREATOR.createFromJSONObject(roomInfo);
        }

        // liveTime is the time parse ran, and it is set even when roomInfo is absent.
        liveTime = System.currentTimeMillis();
    }

    public void setLiveForeshowBo(LiveForeshowBo liveForeshowBo) {
        this.liveForeshowBo = liveForeshowBo;
    }

    public void setLiveRoomBo(LiveRoomBo liveRoomBo) {
        this.liveRoomBo = liveRoomBo;
    }

    public void setLiveTime(long liveTime) {
        this.liveTime = liveTime;
    }

    public AnchorRoomBaseInfoEx() {
    }

    private AnchorRoomBaseInfoEx(JSONObject jsonObject) {
        try {
            parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
