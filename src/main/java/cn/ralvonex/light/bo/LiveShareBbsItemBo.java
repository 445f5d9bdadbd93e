/*
 * Extracts a single "bbsItemId" string from the first element of a response's "data" array. toJson
 * writes it back under a flat "bbsItemId" key.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveShareBbsItemBo extends Entity implements JsonParsable {

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new LiveShareBbsItemBo(json);
        }
    };
    private String bbsItemId;

    /**
     * Package-private, so code outside this package builds instances through ENTITY_CREATOR.
     */
    LiveShareBbsItemBo(JSONObject json) throws JSONException {
        parse(json);
    }

    public String getBbsItemId() {
        return bbsItemId;
    }


    @Override
    public void parse(JSONObject json) throws JSONException {
        JSONArray dataArray = json.optJSONArray("data");
        // opt(0) yields null for an empty array, so a missing or empty "data" leaves bbsItemId
        // null. A first element that is not a JSON object fails the cast with ClassCastException.
        JSONObject itemJsonObj = dataArray == null ? null : (JSONObject) dataArray.opt(0);
        if (itemJsonObj != null) {
            bbsItemId = itemJsonObj.optString("bbsItemId");
        }
    }

    public void setBbsItemId(String bbsItemId) {
        this.bbsItemId = bbsItemId;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("bbsItemId", bbsItemId);
    }
}
