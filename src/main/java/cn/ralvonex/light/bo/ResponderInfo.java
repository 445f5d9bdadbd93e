/*
 * Unwraps a response envelope whose result object describes one Responder.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请回答的用户信息
 */
public class ResponderInfo extends Entity {

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new ResponderInfo(json);
        }
    };
    private Responder responder;

    /**
     * responder is set only when result exists and is a JSON object. optJSONObject yields null for
     * JSON null or a non-object value, which leaves responder null, so callers of getResponder
     * must check for null.
     */
    public ResponderInfo(JSONObject json) {
        if (json.has("result")) {
            JSONObject result = json.optJSONObject("result");
            if (result != null) {
                responder = new Responder(result);
            }
        }
    }

    public Responder getResponder() {
        return responder;
    }

    public void setResponder(Responder responder) {
        this.responder = responder;
    }

    public ResponderInfo() {

    }
}
