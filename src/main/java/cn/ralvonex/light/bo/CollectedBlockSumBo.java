/*
 * Wraps one integer count that is read from and written to JSON under the key "collectedBlockSum".
 * ENTITY_CREATOR builds an instance through the private constructor, which runs parse. The public
 * constructor leaves the count at 0 until the setter is called.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectedBlockSumBo extends Entity implements JsonParsable {

    private int collectedBlockSum;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new CollectedBlockSumBo(jsonObject);
        }
    };

    public int getCollectedBlockSum() {
        return collectedBlockSum;
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        // getInt throws JSONException when the key is absent or not numeric, so a payload without
        // the count fails instead of defaulting to 0.
        this.collectedBlockSum = jsonObject.getInt("collectedBlockSum");
    }

    public void setCollectedBlockSum(int collectedBlockSum) {
        this.collectedBlockSum = collectedBlockSum;
    }

    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("collectedBlockSum", collectedBlockSum);
    }

    public CollectedBlockSumBo() {
    }

    private CollectedBlockSumBo(JSONObject jsonObject) throws JSONException {
        this.parse(jsonObject);
    }
}
