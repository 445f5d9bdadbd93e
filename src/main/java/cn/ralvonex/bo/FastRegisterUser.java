/*
 * Wraps a fast-registration status code read from JSON. isFastUser is true for codes 0 and 1,
 * isFastUserAndNameChangeable only for 1, and isFastUserAndNameChanged only for 0.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FastRegisterUser extends Entity {

    private static final int FAST_REGISTER_USER_NAME_CHANGEABLE = 1;
    private static final int FAST_REGISTER_USER_NAME_CHANGED = 0;
    private static final int NOT_FAST_REGISTER_USER = -1;
    private static final long serialVersionUID = 3675885598365297941L;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        public Entity createFromJSONObject(final JSONObject data) throws JSONException {
            return new FastRegisterUser(data);
        }
    };

    /**
     * Stays 0 after the no-arg constructor and when the JSON has neither key, and isFastUser
     * counts 0 as a fast user.
     */
    private int status;

    public FastRegisterUser() {
        
    }

    public int getData() {
        return status;
    }

    public boolean isFastUser() {
        return status == FAST_REGISTER_USER_NAME_CHANGED || status == FAST_REGISTER_USER_NAME_CHANGEABLE;
    }

    public boolean isFastUserAndNameChangeable() {
        return status == FAST_REGISTER_USER_NAME_CHANGEABLE;
    }

    public boolean isFastUserAndNameChanged() {
        return status == FAST_REGISTER_USER_NAME_CHANGED;
    }

    public void setData(int status) {
        this.status = status;
    }

    /**
     * "state" is read first and "status" second, so when both are present "status" wins: {state:1,
     * status:-1} yields -1.
     */
    public FastRegisterUser(final JSONObject data) {
        if (data.has("state")) {
            status = JSONUtil.getInt(data, "state", NOT_FAST_REGISTER_USER);
        }
        if (data.has("status")) {
            status = JSONUtil.getInt(data, "status", NOT_FAST_REGISTER_USER);
        }
    }


}
