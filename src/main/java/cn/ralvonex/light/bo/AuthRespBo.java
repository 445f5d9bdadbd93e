/*
 * Wraps an authorization result: a numeric code and a temporary token string, both read from and
 * written to keys of the same names. parse falls back to -1 and an empty string when a key is
 * missing.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRespBo extends Entity implements JsonParsable {


    public static final long serialVersionUID = 1L;
    /**
     * Result codes 0 to 6 for the code field; -1 after parse means the key was absent.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_CORRECT = 1;
    public static final int CODE_ERROR = 2;
    public static final int CODE_INVALID = 3;
    public static final int CODE_USERNAME_INVALID = 4;
    public static final int CODE_PHONE_USED = 5;
    public static final int CODE_ID_USED = 6;
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new AuthRespBo(jsonObject);
        }
    };
    private int    code;
    private String tmpToken;

    public int getCode() {
        return code;
    }

    public String getTmpToken() {
        return tmpToken;
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        code = JSONUtil.getInt(jsonObject, "code", -1);
        tmpToken = JSONUtil.getString(jsonObject, "tmpToken", "");
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setTmpToken(String tmpToken) {
        this.tmpToken = tmpToken;
    }

    /**
     * Writes both keys. A null tmpToken, possible only through the setter or the constructor, is
     * dropped by put.
     */
    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("code", code);
        jsonObject.put("tmpToken", tmpToken);
    }

    public AuthRespBo() {

    }

    /**
     * Stores both values as given, for building a result without JSON.
     */
    public AuthRespBo(int code, String tmpToken) {
        this.code = code;
        this.tmpToken = tmpToken;
    }

    public AuthRespBo(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }
}
