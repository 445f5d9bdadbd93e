/*
 * Carries no data. parse ignores the JSON it receives and toJson adds no keys, so instances from
 * ENTITY_CREATOR, the JSON constructor and the empty constructor are all alike.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardEMaoBo extends Entity implements JsonParsable {

    public RewardEMaoBo() {

    }

    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        @SuppressWarnings("unchecked")
        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            return new RewardEMaoBo(object);
        }
    };

    public RewardEMaoBo(JSONObject object) throws JSONException {
        parse(object);
    }

    @Override
    public void parse(JSONObject object) throws JSONException {

    }

    @Override
    public void toJson(JSONObject object) throws JSONException {
    }
}
