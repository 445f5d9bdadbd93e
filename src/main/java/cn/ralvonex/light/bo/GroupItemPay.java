/*
 * Holds payment terms for an item, filled from JSON by one constructor or field by field through
 * setters. The isPayJoin flag is stored as text and turned into a boolean on read. The PAY_TYPE
 * constants name three payment modes: permanent purchase, monthly renewal and purchase by months.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupItemPay extends Entity {

    // 永久购买
    public static final int PAY_TYPE_FOR_EVER = 1;

    // 按月续费
    public static final int PAY_TYPE_BY_PER_MONTH = 2;

    // 按月购买
    public static final int PAY_TYPE_BY_SOME_MONTH = 3;

    private static final long serialVersionUID = 1L;

    private String propNum;

    private String itemId;

    private String propId;

    private String isPayJoin;

    private int joinType;

    private int leastMonth;


    public GroupItemPay() {

    }

    public String getItemId() {
        return itemId;
    }

    public int getJoinType() {
        return joinType;
    }

    public int getLeastMonth() {
        return leastMonth;
    }

    public String getPropId() {
        return propId;
    }

    public String getPropNum() {
        return propNum;
    }

    /**
     * Returns true only for the exact string "1"; null, "0" or any other text gives false.
     */
    public boolean isPayJoin() {
        return "1".equals(isPayJoin) ? true : false;
    }

    public void setIsPayJoin(String isPayJoin) {
        this.isPayJoin = isPayJoin;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public void setLeastMonth(int leastMonth) {
        this.leastMonth = leastMonth;
    }

    public void setPropId(String propId) {
        this.propId = propId;
    }

    public void setPropNum(String propNum) {
        this.propNum = propNum;
    }

    /**
     * Every key is read with getString or getInt, so a missing key makes the constructor throw
     * JSONException instead of leaving a default. getInt also accepts numeric strings such as "3".
     */
    public GroupItemPay(final JSONObject object) throws JSONException {
        setPropNum(object.getString("propNum"));
        setIsPayJoin(object.getString("isPayJoin"));
        setPropId(object.getString("propId"));
        setItemId(object.getString("itemId"));
        joinType = object.getInt("joinType");
        leastMonth = object.getInt("leastMonth");
    }

}
