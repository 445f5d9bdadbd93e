/*
 * Wraps two totals from a reward summary, a record count and a summed amount, read with org.json's
 * opt methods instead of JSONUtil.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class RewardTotal extends Entity {
    
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            return new RewardTotal(object);
        }
    };

    private int recordCount;

    private double shangTotal;
    
    public RewardTotal(JSONObject jsonObj) {
        parse(jsonObj);
    }

    private void parse(JSONObject object) {
        // A missing recordCount gives 0, but a missing shangTotal gives NaN from optDouble. For
        // example, {"recordCount":3} yields 3 and NaN, so check with Double.isNaN before
        // displaying or doing arithmetic.
        this.recordCount = object.optInt("recordCount");
        this.shangTotal = object.optDouble("shangTotal");
    }

    public int getRecordCount() {
        return recordCount;
    }

    public double getShangTotal() {
        return shangTotal;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public void setShangTotal(double shangTotal) {
        this.shangTotal = shangTotal;
    }

}
