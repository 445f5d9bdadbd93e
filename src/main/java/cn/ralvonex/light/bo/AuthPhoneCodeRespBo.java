/*
 * Wraps the result code of a phone verification request, read from and written to the key
 * phoneCode.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthPhoneCodeRespBo extends Entity implements JsonParsable {
    /**
     * Here success is 0 and failure is 1, the reverse of SAVE_SUCCESS and SAVE_FAILED in the image
     * response.
     */
    public static final int    CODE_FAILED  = 1;
    public static final int    CODE_SUCCESS = 0;
    public static final long serialVersionUID = 1L;
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new AuthPhoneCodeRespBo(jsonObject);
        }
    };
    private int phoneCode;

    public int getPhoneCode() {
        return phoneCode;
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        // A missing key gives -1, which matches neither constant.
        phoneCode = JSONUtil.getInt(jsonObject, "phoneCode", -1);
    }

    public void setPhoneCode(int phoneCode) {
        this.phoneCode = phoneCode;
    }

    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("phoneCode", phoneCode);
    }

    public AuthPhoneCodeRespBo() {

    }

    /**
     * Sets the code directly, for building a response without JSON.
     */
    public AuthPhoneCodeRespBo(int phoneCode) {
        this.phoneCode = phoneCode;
    }

    public AuthPhoneCodeRespBo(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }
}
