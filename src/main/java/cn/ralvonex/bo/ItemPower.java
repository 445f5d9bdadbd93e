/*
 * Wraps a single server-assigned id string that parse reads and toJson writes under the same "id"
 * key, so the two round-trip.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemPower extends Entity implements JsonParsable {
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new ItemPower(jsonObject);
        }
    };

    /**
     * 元素的ID,由服务端返回.
     */
    private String id;

    public String getId() {
        return id;
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        // optString yields an empty string, not null, when "id" is absent.
        id = jsonObject.optString("id");
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void toJson(JSONObject object) throws JSONException {
        // A null id writes no key, because JSONObject.put with a null value removes the mapping.
        object.put("id", id);
    }

    public ItemPower() {
    }

    public ItemPower(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

}
