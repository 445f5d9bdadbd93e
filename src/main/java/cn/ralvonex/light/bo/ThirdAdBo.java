/*
 * Pairs an int id with an ad type string, built either directly from both values or from JSON
 * through parse, which ENTITY_CREATOR and the JSON constructor both call.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class ThirdAdBo extends Entity {

    /**
     * Named string values for ad types; nothing in this class compares thirdAdType against them,
     * so parse accepts any string.
     */
    public static final String TYPE_TT = "toutiao";
    public static final String TYPE_GDT = "guangdiantong";
    public static final String TYPE_JW = "jinwei";

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject data) {
            return new ThirdAdBo(data);
        }
    };


    private int id;

    private String thirdAdType;

    public ThirdAdBo(int id, String thirdAdType) {
        this.id = id;
        this.thirdAdType = thirdAdType;
    }

    public ThirdAdBo(JSONObject data) {
        parse(data);
    }

    public int getId() {
        return id;
    }

    public String getThirdAdType() {
        return thirdAdType;
    }

    public void parse(JSONObject data) {
        // Missing keys fall back to 0 and the empty string, so neither lookup throws and the
        // creator declares no exception.
        id = data.optInt("id", 0);
        thirdAdType = data.optString("thirdAdType", "");
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setThirdAdType(String value) {
        this.thirdAdType = value;
    }

    @Override
    @NotNull
    public String toString() {
        // For id 3 and type jinwei this returns ThirdAdBo{id=3, thirdAdType=jinwei}; a null type
        // prints as null.
        return "ThirdAdBo{" +
                "id=" + id +
                ", thirdAdType=" + thirdAdType +
                '}';
    }

}
