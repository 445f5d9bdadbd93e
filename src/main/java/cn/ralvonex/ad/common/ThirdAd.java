/*
 * Holds a numeric id and a type string for an externally sourced ad. It is built either from both
 * values directly or from JSON, which ENTITY_CREATOR routes through the JSON constructor.
 */
package cn.ralvonex.ad.common;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONObject;

public class ThirdAd extends Entity {

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) {
            return new ThirdAd(json);
        }
    };

    public static final String TYPE_GDT = "guangdiantong";
    public static final String TYPE_TT = "toutiao";
    public static final String TYPE_JW = "jinwei";

    private int id;
    private String thirdAdType;

    public ThirdAd(int id, String type) {
        this.id = id;
        this.thirdAdType = type;
    }

    /**
     * optInt and optString return 0 and "" for missing keys instead of throwing. That is why
     * neither this constructor nor ENTITY_CREATOR declares JSONException.
     */
    public void parse(JSONObject json) {
        this.id = json.optInt("id", 0);
        this.thirdAdType = json.optString("thirdAdType", "");
    }

    public ThirdAd(JSONObject json) {
        parse(json);
    }

    public int getId() {
        return id;
    }

    public String getThirdAdType() {
        return thirdAdType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setThirdAdType(String thirdAdType) {
        this.thirdAdType = thirdAdType;
    }

    @Override
    public String toString() {
        return "ThirdAdBo{" +
                "id=" + id +
                ", thirdAdType=" + thirdAdType +
                '}';
    }
}
