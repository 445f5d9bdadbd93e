/*
 * Carries the detailId and advisoryId pair read from JSON, created only through ENTITY_CREATOR
 * because the constructor is private.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSuggestionBo extends Entity {

    private static final long serialVersionUID = 1L;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject data) throws JSONException {
            return new ServiceSuggestionBo(data);
        }
    };

    private int detailId;
    private int advisoryId;

    public int getAdvisoryId() {
        return advisoryId;
    }

    public int getDetailId() {
        return detailId;
    }

    /**
     * Both keys are mandatory: getInt throws JSONException if either is absent or not numeric, and
     * detailId is already set when advisoryId fails.
     */
    public void parse(JSONObject data) throws JSONException {
        detailId = data.getInt("detailId");
        advisoryId = data.getInt("advisoryId");
    }

    public void setAdvisoryId(int value) {
        this.advisoryId = value;
    }

    public void setDetailId(int value) {
        this.detailId = value;
    }

    /**
     * Parses immediately, so a constructed instance always holds both values from the JSON.
     */
    private ServiceSuggestionBo(JSONObject data) throws JSONException {
        parse(data);
    }
}
