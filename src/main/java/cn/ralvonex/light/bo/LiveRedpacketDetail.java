/*
 * Holds a red packet's main record and the records listed under it, built from a server JSON
 * object. The private constructor runs parse, so JSON-built instances come only through
 * ENTITY_CREATOR. parse turns the "hbMainVo" object and each element of "list" into LiveRedpacket
 * instances through LiveRedpacket.ENTITY_CREATOR.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包
 * bo包下的
 */
public class LiveRedpacketDetail extends Entity implements JsonParsable {

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new LiveRedpacketDetail(json);
        }
    };
    /**
     * Starts empty rather than null, so callers can iterate it when "list" is absent. parse
     * appends to it, so a second parse on the same instance adds the entries again.
     */
    private List<Entity> getLiveRedpackets = new ArrayList<>();
    private LiveRedpacket liveRedpacketMainInfo;

    public List<Entity> getGetLiveRedpackets() {
        return getLiveRedpackets;
    }

    public LiveRedpacket getLiveRedpacketMainInfo() {
        return liveRedpacketMainInfo;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        // optJSONObject gives null for a missing or non-object "hbMainVo", and
        // liveRedpacketMainInfo then stays null.
        JSONObject jsonObj = json.optJSONObject("hbMainVo");
        if (jsonObj != null) {
            liveRedpacketMainInfo = (LiveRedpacket) LiveRedpacket.ENTITY_CREATOR.createFromJSONObject(jsonObj);

        }
        JSONArray jsonArr = json.optJSONArray("list");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                // getJSONObject throws JSONException if an element is not an object, which aborts
                // the whole parse.
                JSONObject receiveJson = jsonArr.getJSONObject(i);
                LiveRedpacket receiveInfo = (LiveRedpacket) LiveRedpacket.ENTITY_CREATOR.createFromJSONObject(receiveJson);
                getLiveRedpackets.add(receiveInfo);
            }
        }
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {

    }

    public void setGetLiveRedpackets(List<Entity> getLiveRedpackets) {
        this.getLiveRedpackets = getLiveRedpackets;
    }

    public void setLiveRedpacketMainInfo(LiveRedpacket liveRedpacketMainInfo) {
        this.liveRedpacketMainInfo = liveRedpacketMainInfo;
    }

    private LiveRedpacketDetail(JSONObject json) throws JSONException {
        parse(json);
    }
}
