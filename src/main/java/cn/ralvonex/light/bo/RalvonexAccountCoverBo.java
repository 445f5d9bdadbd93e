/*
 * Holds one background image string taken from the bgImg key of a JSON object, built through
 * ENTITY_CREATOR or directly with either public constructor.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class RalvonexAccountCoverBo extends Entity {

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject data) throws JSONException {
            return new RalvonexAccountCoverBo(data);
        }
    };
    private String bgImg;

    public RalvonexAccountCoverBo() {

    }

    public String getBgImg() {
        return bgImg;
    }

    public void parse(JSONObject data) {
        // A missing key gives an empty string here, while the no-arg constructor leaves bgImg
        // null.
        bgImg = data.optString("bgImg");
    }

    public void setBgImg(String value) {
        this.bgImg = value;
    }

    public RalvonexAccountCoverBo(JSONObject data) {
        parse(data);
    }

}
