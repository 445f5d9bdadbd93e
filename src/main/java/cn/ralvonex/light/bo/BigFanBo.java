/*
 * Records one tipping user (id and name) and the tip amount. It can be built from values or from
 * the JSON keys "shangUserName", "shangUserId" and "shangAmount", which have empty-string and zero
 * fallbacks. isBigFan compares the stored price with the fixed threshold BIGFANPRICE_LIMITED.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BigFanBo extends Entity {

    /**
     * Inclusive threshold for isBigFan: a price of 2000 qualifies, 1999 does not.
     */
    private static final int BIGFANPRICE_LIMITED = 2000;
    private static final long serialVersionUID = 1L;

    private String username;

    private int userId;

    public int getPrice() {
        return price;
    }

    public int getUserId() {
        return userId;
    }

    private int price;

    public BigFanBo() {

    }

    public BigFanBo(int userId, String username, int price) {
        this.userId = userId;
        this.username = username;
        this.price = price;
    }

    public BigFanBo(JSONObject jsonObject) throws JSONException {
        // With the zero fallback for "shangAmount", a record without an amount gives price 0, so
        // isBigFan returns false.
        username = JSONUtil.getString(jsonObject, "shangUserName", "");
        userId = JSONUtil.getInt(jsonObject, "shangUserId", 0);
        price = JSONUtil.getInt(jsonObject, "shangAmount", 0);
    }

    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException{
            return new BigFanBo(jsonObject);
        }
    };

    public String getUsername() {
        return username;
    }

    /**
     * Reads price at call time, so a later setPrice changes the result.
     */
    public boolean isBigFan() {
        return price >= BIGFANPRICE_LIMITED;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
