/*
 * Holds the validation code returned for a registration; ENTITY_CREATOR builds it through the
 * private constructor and parse.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 注册
 * 
 */
public final class Register extends Entity {

    public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR   = new JsonCreator.EntityJsonCreator() {
                                                                 public Entity createFromJSONObject(final JSONObject json) throws JSONException {
                                                                     return new Register(json);
                                                                 }

                                                             };

    private String                    validateCode;

    public Register() {

    }

    private Register(final JSONObject json) throws JSONException {
        parse(json);
    }

    private void parse(final JSONObject json) throws JSONException {
        // A missing key and an explicit JSON null both give a null field, so callers must test for
        // null rather than for an empty string.
        if (!json.has("validateCode") || json.isNull("validateCode")) {
            validateCode = null;
        } else {
            validateCode = json.getString("validateCode");
        }
    }

    public String getValidateCode() {
        return validateCode;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;

    }
}
