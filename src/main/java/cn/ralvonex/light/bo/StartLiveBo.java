/*
 * Holds one videoId string parsed from JSON, built through ENTITY_CREATOR or the public
 * constructor, both of which call parse immediately.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;

import org.json.JSONException;
import org.json.JSONObject;

public class StartLiveBo extends Entity implements JsonParsable {

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject data) throws JSONException {
            return new StartLiveBo(data);
        }
    };

    private String videoId;

    public StartLiveBo(JSONObject data) throws JSONException {
        parse(data);
    }
    public String getVideoId() {
        return videoId;
    }
    @Override
    public void parse(JSONObject data) throws JSONException {
        // optString without a fallback stores the empty string when videoId is absent, so
        // getVideoId does not return null right after parsing, though setVideoId may still store
        // null.
        videoId = data.optString("videoId");
    }

    public void setVideoId(String value) {
        this.videoId = value;
    }

    @Override
    public void toJson(JSONObject data) throws JSONException {

    }

}
