/*
 * Reads the like count from the "upCount" key; toJson writes nothing, so the count is not carried
 * back into JSON.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞
 */
public class RewardZanBo extends Entity implements JsonParsable {

    public RewardZanBo() {

    }

    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        @SuppressWarnings("unchecked")
        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            return new RewardZanBo(object);
        }
    };

    public int getZanNum() {
        return mZanNum;
    }

    private int mZanNum;

    @Override
    public void parse(JSONObject object) throws JSONException {
        // Because of the has check, a response without "upCount" keeps the previous mZanNum (0 for
        // a new instance) instead of resetting it.
        if (object.has("upCount")) {
            this.mZanNum = object.optInt("upCount");
        }
    }

    public RewardZanBo(JSONObject object) throws JSONException {
        parse(object);
    }

    @Override
    public void toJson(JSONObject object) throws JSONException {

    }
}
