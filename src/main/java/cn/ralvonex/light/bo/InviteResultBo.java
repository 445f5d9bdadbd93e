/*
 * Reads an integer result and price from JSON. Instances come from ENTITY_CREATOR because the
 * JSONObject constructor is private.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteResultBo extends Entity {

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(final JSONObject object) throws JSONException {
            return new InviteResultBo(object);
        }
    };

    private int result;
    private int price;

    public InviteResultBo() {
    }

    private InviteResultBo(final JSONObject object) throws JSONException {
        parse(object);
    }


    /**
     * optInt yields 0 for a missing or non-numeric value, so an absent field reads the same as an
     * explicit 0.
     */
    private void parse(final JSONObject object) {
        result = object.optInt("result");
        price = object.optInt("price");
    }

    public int getPrice() {
        return price;
    }

    public int getResult() {
        return result;
    }

}
