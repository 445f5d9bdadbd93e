/*
 * Reads a single "total" count from JSON through ENTITY_CREATOR. optInt turns a missing or
 * non-numeric "total" into 0. The no-argument constructor also leaves it at 0 until setTotal is
 * called.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public final class MicrobbsCounts extends Entity {


    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new MicrobbsCounts(json);
        }
    };
    private int total;

    private void parse(JSONObject json) throws JSONException {
        total = json.optInt("total");
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public MicrobbsCounts() {
    }

    private MicrobbsCounts(JSONObject json) throws JSONException {
        parse(json);
    }

}
