/*
 * Turns a userState value from JSON into a membership flag through the private constructor that
 * ENTITY_CREATOR calls; the public constructor leaves the flag false.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIsMircobbsMember extends Entity {
    private static final long serialVersionUID = 1L;
    private boolean isUserMicrobbsMember;

    public UserIsMircobbsMember() {
    }

    private UserIsMircobbsMember(final JSONObject json) throws JSONException {
        parse(json);
    }

    public boolean isUserMicrobbsMember() {
        return isUserMicrobbsMember;
    }

    private void parse(final JSONObject json) throws JSONException {
        final int userState = JSONUtil.getInt(json, "userState", 0);
        // Only -1 means not a member; 0 is passed as the fallback for a missing key, so in that
        // case the user counts as a member, as with any other value such as 2.
        isUserMicrobbsMember = userState != -1;
    }

    public void setUserMicrobbsMember(boolean UserMicrobbsMember) {
        isUserMicrobbsMember = UserMicrobbsMember;
    }

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new UserIsMircobbsMember(json);
        }
    };
}
