/*
 * Describes a reward item by icon URL, name, amount and unit. Setters fill it, or it is built from
 * JSON through ENTITY_CREATOR or the public JSON constructor.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class MicrobbsRewardBo extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new MicrobbsRewardBo(json);
        }
    };

    private String mobileIconURL;
    private String propName;
    private int shangAmount;
    private String unit;

    public MicrobbsRewardBo() {

    }

    public String getMobileIconURL() {
        return mobileIconURL;
    }

    public String getPropName() {
        return propName;
    }

    public int getShangAmount() {
        return shangAmount;
    }

    public String getUnit() {
        return unit;
    }

    public void setMobileIconURL(String mobileIconURL) {
        this.mobileIconURL = mobileIconURL;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public void setShangAmount(int shangAmount) {
        this.shangAmount = shangAmount;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public MicrobbsRewardBo(JSONObject json) throws JSONException {
        // Uses the org.json get methods, so all four keys are required. A missing key, or a
        // shangAmount that is not a number, throws JSONException and no object is built.
        setShangAmount(json.getInt("shangAmount"));
        setMobileIconURL(json.getString("mobileIconURL"));
        setPropName(json.getString("propName"));
        setUnit(json.getString("unit"));
    }
}
