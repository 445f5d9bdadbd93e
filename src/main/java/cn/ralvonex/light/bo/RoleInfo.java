/*
 * Reads a user's role flags and video fields from JSON using org.json opt methods, so absent keys
 * give false or an empty string rather than an error. ENTITY_CREATOR calls the package-private
 * constructor, which runs parse once.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>用户权限实体</p>
 *
 */
public class RoleInfo extends Entity implements JsonParsable {

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new RoleInfo(json);
        }
    };

    //是否为版主
    private boolean isControl;

    private String videoUrl;

    private String videoId;

    private boolean isForce;

    private boolean isDisable;

    RoleInfo(final JSONObject json) throws JSONException {
        parse(json);
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isControl() {
        return isControl;
    }

    public boolean isDisable() {
        return isDisable;
    }

    public boolean isForce() {
        return isForce;
    }

    @Override
    public void parse(final JSONObject json) throws JSONException {
        isControl = json.optBoolean("isControl");
        videoUrl = json.optString("videoUrl");
        videoId = json.optString("videoId");
        isForce = json.optBoolean("isForce");
        isDisable = json.optBoolean("isDisable");
    }

    /**
     * Only isControl has a setter; the other fields change only through parse.
     */
    public void setControl(boolean value) {
        this.isControl = value;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {


    }
}
