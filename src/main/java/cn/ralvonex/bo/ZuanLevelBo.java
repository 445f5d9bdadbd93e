/*
 * Holds three int fields, level, status and userId, read from a JSON object, with ENTITY_CREATOR
 * exposing the JSON constructor as a factory and getters as the only read access.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

public class ZuanLevelBo extends Entity {
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject json) throws JSONException {
            return new ZuanLevelBo(json);
        }
    };
    private int level;
    private int status;
    private int userId;

    public ZuanLevelBo() {}

    public int getLevel() {
        return level;
    }

    public int getStatus() {
        return status;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * optInt yields 0 when a key is missing or not numeric, so an empty object gives level, status
     * and userId all 0.
     */
    public ZuanLevelBo(final JSONObject json) {
        level = json.optInt("level");
        status = json.optInt("status");
        userId = json.optInt("userId");
    }
}
