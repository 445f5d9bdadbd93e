/*
 * Stores whether a user has bound a mobile number, and the number itself. It reads and writes JSON
 * under the keys isMobile and mobile. ENTITY_CREATOR and the public JSON constructor both go
 * through parse, so either one yields the same object for the same input.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileBo extends Entity implements JsonParsable {
    public static final long serialVersionUID = 1L;

    /**
     * BIND_YES and BIND_NO are the values isMobile is compared against.
     */
    public static final int BIND_YES = 1;

    public static final int BIND_NO = 0;

    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject obj) throws JSONException {

            return new BindMobileBo(obj);
        }
    };

    private int isMobile;

    private String mobile;

    public BindMobileBo() {
        super();
    }

    /**
     * 取是否绑定手机 0：没绑定 1：绑定
     * 
     * @return
     */
    public int getIsMobile() {
        return isMobile;
    }

    /**
     * 取手机号码
     * 
     * @return
     */
    public String getMobile() {
        return mobile;
    }

    @Override
    public void parse(JSONObject obj) throws JSONException {
        // optInt gives 0 when isMobile is missing or not numeric, which reads as BIND_NO.
        // optString gives "" for a missing number.
        isMobile = obj.optInt("isMobile");
        mobile = obj.optString("mobile");
    }

    /**
     * 是否绑定手机 0：没绑定 1：绑定
     * 
     * @param isMobile
     */
    public void setIsMobile(int isMobile) {
        this.isMobile = isMobile;
    }

    /**
     * 手机号码
     * 
     * @param mobile
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public void toJson(JSONObject toJson) throws JSONException {
        // Uses the same keys as parse, so the output parses back to equal values; a null mobile is
        // not written.
        toJson.put("isMobile", this.isMobile);
        toJson.put("mobile", this.mobile);
    }

    public BindMobileBo(final JSONObject userObj) throws JSONException {
        parse(userObj);
    }

}
