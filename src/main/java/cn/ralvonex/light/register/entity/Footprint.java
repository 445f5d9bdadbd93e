/*
 * Holds a time value and a uuid read from JSON; the repository's systime request parses its reply
 * into this class through ENTITY_CREATOR.
 */
package cn.ralvonex.light.register.entity;

import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;

import org.json.JSONException;
import org.json.JSONObject;

public class Footprint extends Entity implements JsonParsable {

    private long time;
    private String uuid;

    public Footprint(JSONObject jo) throws JSONException {
        parse(jo);
    }

    public long getTime() {
        return time;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public void parse(JSONObject inJsonObject) throws JSONException {
        if (inJsonObject.has("time")) {
            // getLong accepts a JSON number or a numeric string and throws JSONException
            // otherwise. An absent key leaves time at 0.
            this.time = inJsonObject.getLong("time");
        }
        if (inJsonObject.has("uuid")) {
            this.uuid = inJsonObject.getString("uuid");
        }
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void toJson(JSONObject outJsonObject) throws JSONException {
        // time is always written, even when it is still 0, while uuid is left out when it is
        // empty.
        outJsonObject.put("time",time);
        if(!TextUtils.isEmpty(uuid))
            outJsonObject.put("uuid",uuid);
    }

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject inJSONObject)
                throws JSONException {
            return new Footprint(inJSONObject);
        }
    };
}
