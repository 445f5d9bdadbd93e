/*
 * Holds one anchor's live status: an id, a status number and an update time string. parse and
 * toJson use the same three keys, so a toJson result parses back to equal values when updateTime
 * is not null. anchorId has no setter and is set only by parse.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播直播状态
 */
public class AnchorStatusBo extends Entity implements JsonParsable {
    /**
     * Unlike the room classes, the constructor here lets JSONException reach the caller of
     * createFromJSONObject.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new AnchorStatusBo(jsonObject);
        }
    };
    private int anchorId;
    private int liveStatus;
    private String updateTime;

    public int getAnchorId() {
        return anchorId;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        // Missing keys fall back to 0, 0 and an empty string, through the defaults passed to
        // JSONUtil.
        anchorId = JSONUtil.getInt(jsonObject, "anchorId", 0);
        liveStatus = JSONUtil.getInt(jsonObject, "liveStatus", 0);
        updateTime = JSONUtil.getString(jsonObject, "updateTime", "");
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("anchorId", anchorId);
        jsonObject.put("liveStatus", liveStatus);
        jsonObject.put("updateTime", updateTime);

    }

    public AnchorStatusBo() {
    }

    private AnchorStatusBo(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }
}
