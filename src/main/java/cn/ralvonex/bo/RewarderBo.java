/*
 * One reward record: the time, the rewarding user's id and name, and the amount. parse and toJson
 * are paired, so a record written by toJson reads back with the same four values. RewarderList
 * depends on this when it serializes its list.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打赏记录
 */
public class RewarderBo extends Entity implements JsonParsable {

    private static final long serialVersionUID = -5600289515165681045L;

    /**
     * RewarderList calls this creator for each list entry and casts the result back to RewarderBo.
     */
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        @SuppressWarnings("unchecked")
        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            return new RewarderBo(object);
        }
    };

    private long dealTime; // 打赏时间
    private int doUserId; // 打赏人ID
    private String doUserName; // 打赏人名
    private double shangAmount; // 打赏金额

    public RewarderBo() {

    }

    public long getDealTime() {
        return dealTime;
    }

    public int getDoUserId() {
        return doUserId;
    }

    public String getDoUserName() {
        return doUserName;
    }

    public double getShangAmount() {
        return shangAmount;
    }

    /**
     * Missing keys fall back to 0 or an empty string, so a parsed record never holds a null name.
     * The amount is read from the key "shang", or else from "shangAmount" as written by toJson.
     */
    @Override
    public void parse(JSONObject object) throws JSONException {
        this.dealTime = JSONUtil.getLong(object, "dealTime", 0);
        this.doUserId = JSONUtil.getInt(object, "doUserId", 0);
        this.doUserName = JSONUtil.getString(object, "doUserName", "");
        // The "shangAmount" lookup runs first because it is the fallback argument. With
        // {"shang":5,"shangAmount":3} the result is 5, and with only {"shangAmount":3} it is 3.
        this.shangAmount = JSONUtil.getDouble(object, "shang", JSONUtil.getDouble(object, "shangAmount", 0.0));
    }

    public void setDealTime(long dealTime) {
        this.dealTime = dealTime;
    }

    public void setDoUserId(int doUserId) {
        this.doUserId = doUserId;
    }

    public void setDoUserName(String doUserName) {
        this.doUserName = doUserName;
    }

    public void setShangAmount(double shangAmount) {
        this.shangAmount = shangAmount;
    }

    @Override
    public void toJson(JSONObject object) throws JSONException {
        // These four keys match what parse reads, so toJson followed by parse reproduces the
        // record.
        object.put("dealTime", this.dealTime);
        object.put("doUserId", this.doUserId);
        object.put("doUserName", this.doUserName);
        object.put("shangAmount", this.shangAmount);
    }

    public RewarderBo(JSONObject object) throws JSONException {
        parse(object);
    }
}
