/*
 * Holds a public key string and a user id read from a reply; ENTITY_CREATOR wraps the constructor
 * for generic JSON factories.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class PubKey extends Entity {

    private String pubKey;
    private int    userId;

    public PubKey(JSONObject json) {
        // optString and optInt do not throw, so missing keys give "" and 0 instead of failing
        // construction.
        pubKey = json.optString("pubKey");
        userId = json.optInt("userId");
    }

    public String getPubKey() {
        return pubKey;
    }

    public int getUserId() {
        return userId;
    }

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
                                                             public Entity createFromJSONObject(
                                                                     JSONObject json)
                                                                     throws JSONException {
                                                                 return new PubKey(json);
                                                             }
                                                         };

}
