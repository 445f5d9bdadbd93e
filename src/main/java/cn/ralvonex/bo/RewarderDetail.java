/*
 * Holds one reward transaction: merchant fields, the rewarding and receiving users, the amount, a
 * reward count, and creation and update times. The JSON constructor calls the private parse, which
 * reads each key through JSONUtil with a fallback of 0, 0.0 or an empty string. Unlike RewarderBo,
 * it does not implement JsonParsable and has no toJson, so this class offers no way to write a
 * record back to JSON.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RewarderDetail extends Entity {

    private static final long serialVersionUID = -5600289515165681045L;

    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        @SuppressWarnings("unchecked")
        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            return new RewarderDetail(object);
        }
    };

    private String merId; // 商户ID
    /**
     * merNum is read from its own key and kept as text next to merId; parse handles the two
     * independently.
     */
    private String merNum;
    private long createTime; // 打赏时间
    private int shangUserid; // 打赏人ID
    private String shangUsername; // 打赏人名
    private double shangAmount; // 打赏金额
    private int receiveUserid; // 收款人ID
    private String receiveUsername; // 收款人名
    private int shangCount; // 打赏次数
    private long updateTime; // 更新时间

    public RewarderDetail() {

    }

    /**
     * Only the JSON constructor calls this. The empty constructor leaves the strings null rather
     * than the empty fallback parse would give.
     */
    private void parse(JSONObject object) throws JSONException {
        this.merId = JSONUtil.getString(object, "merId", "");
        this.merNum = JSONUtil.getString(object, "merNum", "");
        this.createTime = JSONUtil.getLong(object, "createTime", 0);
        // The id keys end in lowercase "id" ("shangUserid", "receiveUserid"), unlike RewarderBo's
        // "doUserId". JSON written for one class therefore fills the other's ids with the fallback
        // 0.
        this.shangUserid = JSONUtil.getInt(object, "shangUserid", 0);
        this.shangUsername = JSONUtil.getString(object, "shangUsername", "");
        // The amount is a double, while shangCount is an int. Here the key is only "shangAmount",
        // with no "shang" alternative as in RewarderBo.
        this.shangAmount = JSONUtil.getDouble(object, "shangAmount", 0.0);
        this.receiveUserid = JSONUtil.getInt(object, "receiveUserid", 0);
        this.receiveUsername = JSONUtil.getString(object, "receiveUsername", "");
        this.shangCount = JSONUtil.getInt(object, "shangCount", 0);
        this.updateTime = JSONUtil.getLong(object, "updateTime", 0);
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getMerId() {
        return merId;
    }

    public String getMerNum() {
        return merNum;
    }

    public int getReceiveUserid() {
        return receiveUserid;
    }

    public String getReceiveUsername() {
        return receiveUsername;
    }

    public double getShangAmount() {
        return shangAmount;
    }

    public int getShangCount() {
        return shangCount;
    }

    public int getShangUserid() {
        return shangUserid;
    }

    public String getShangUsername() {
        return shangUsername;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public void setMerNum(String merNum) {
        this.merNum = merNum;
    }

    public void setReceiveUserid(int receiveUserid) {
        this.receiveUserid = receiveUserid;
    }

    public void setReceiveUsername(String receiveUsername) {
        this.receiveUsername = receiveUsername;
    }

    public void setShangAmount(double shangAmount) {
        this.shangAmount = shangAmount;
    }

    public void setShangCount(int shangCount) {
        this.shangCount = shangCount;
    }

    public void setShangUserid(int shangUserid) {
        this.shangUserid = shangUserid;
    }

    public void setShangUsername(String shangUsername) {
        this.shangUsername = shangUsername;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public RewarderDetail(JSONObject object) throws JSONException {
        parse(object);
    }
}
