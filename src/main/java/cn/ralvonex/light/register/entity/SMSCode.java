/*
 * Holds the three optional strings of an SMS-code answer and moves them between a JSONObject and
 * the object. The constructor reads them at once through parse, and ENTITY_CREATOR lets code that
 * holds only an EntityJsonCreator build an SMSCode from a JSONObject.
 */
package cn.ralvonex.light.register.entity;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of an SMS-code answer (ssl/sendSMSCode.do, ssl/fp/createCode.do, ssl/identitySms.do,
 * ssl/identity/mobileCode.do): validateCode, a code to send by uplink SMS when the number gets no
 * code; specialMobile, the number to send it to; callTel, the number that reads out a voice code.
 */
public class SMSCode extends Entity implements JsonParsable {

    private String validateCode;
    private String specialMobile;
    private String callTel;

    public SMSCode(JSONObject jo) throws JSONException {
        parse(jo);
    }

    public String getValidateCode() {
        return validateCode;
    }

    public String getSpecialMobile() {
        return specialMobile;
    }

    public String getCallTel() {
        return callTel;
    }

    @Override
    public void parse(JSONObject inJsonObject) throws JSONException {
        // A key missing from the answer leaves its field null rather than throwing, so each getter
        // may return null and callers must check for it.
        this.validateCode = inJsonObject.optString("validateCode", null);
        this.specialMobile = inJsonObject.optString("specialMobile", null);
        this.callTel = inJsonObject.optString("callTel", null);
    }

    @Override
    public void toJson(JSONObject outJsonObject) throws JSONException {
        // The fields are written under the same keys parse reads, so a parse after toJson gives
        // the same values; JSONObject.put with a null value removes the key, so an absent field
        // stays absent.
        outJsonObject.put("validateCode", validateCode);
        outJsonObject.put("specialMobile", specialMobile);
        outJsonObject.put("callTel", callTel);
    }

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject inJSONObject)
                throws JSONException {
            return new SMSCode(inJSONObject);
        }
    };
}
