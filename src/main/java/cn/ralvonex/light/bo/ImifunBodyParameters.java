/*
 * Holds a thirdUid and token pair given at construction and writes both into a caller-supplied
 * JSONObject through toJson.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.JsonParsable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImifunBodyParameters implements JsonParsable {

    private String thirdUid;

    private String token;

    public ImifunBodyParameters(String thirdUid, String token) {
        this.thirdUid = thirdUid;
        this.token = token;
    }

    public String getThirdUid() {
        return thirdUid;
    }

    public String getToken() {
        return token;
    }

    public void setThirdUid(String thirdUid) {
        this.thirdUid = thirdUid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("thirdUid", thirdUid);
        jsonObject.put("token", token);
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {

    }
}
