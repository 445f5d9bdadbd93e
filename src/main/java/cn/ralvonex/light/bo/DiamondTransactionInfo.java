/*
 * Pairs a user name with a diamond amount. It is built either directly from the two values or from
 * JSON through ENTITY_CREATOR, which calls the JSON constructor.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class DiamondTransactionInfo extends Entity{
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR  = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject jsonObject) throws JSONException {
            return new DiamondTransactionInfo(jsonObject);
        }
    };
    private String name;
    private int diamondNum;

    public DiamondTransactionInfo(String name, int diamondNum) {
        this.name = name;
        this.diamondNum = diamondNum;
    }

    public int getDiamondNum() {
        return diamondNum;
    }

    public String getName() {
        return name;
    }

    public DiamondTransactionInfo(JSONObject jsonObject) {
        // Reads "userName" and "zuanAmount" leniently, so missing keys give "" and 0 instead of an
        // exception.
        this.name = jsonObject.optString("userName");
        this.diamondNum = jsonObject.optInt("zuanAmount");
    }
}
