/*
 * Holds the code and user id of a red-packet entry, filled from JSON by parse, either directly or
 * through the JSONObject constructor.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包内容.
 */
public final class HongBaoContent extends Entity implements JsonParsable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = HongBaoContent.class.getSimpleName();

    private String hbCode;

    private int hbUserId;

    public HongBaoContent() {
    }

    public String getHbCode() {
        return hbCode;
    }

    public int getHbUserId() {
        return hbUserId;
    }

    /**
     * Missing keys do not throw: optString gives an empty string and optInt gives 0. The JSON key
     * is "userId" although the field is hbUserId.
     */
    public void parse(JSONObject jsonObject) throws JSONException {
        hbCode = jsonObject.optString("hbCode");
        hbUserId = jsonObject.optInt("userId");
    }

    public void setHbCode(String hbCode) {
        this.hbCode = hbCode;
    }

    public void setHbUserId(int hbUserId) {
        this.hbUserId = hbUserId;
    }

    public HongBaoContent(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

    public void toJson(JSONObject jsonObject) throws JSONException {
    }

}
