/*
 * Wraps the single result code of saving identity images, read from and written to the key code.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthIdsImgRespBo extends Entity implements JsonParsable {
    /**
     * The two outcomes of a save, as read into code.
     */
    public static final int  SAVE_FAILED  = 0;
    public static final int  SAVE_SUCCESS = 1;
    public static final long serialVersionUID = 1L;
    public static       JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new AuthIdsImgRespBo(jsonObject);
        }
    };
    private int code;

    public int getCode() {
        return code;
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        // A missing key gives -1, which is neither SAVE_FAILED nor SAVE_SUCCESS.
        code = JSONUtil.getInt(jsonObject, "code", -1);
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("code", code);
    }

    public AuthIdsImgRespBo() {
    }

    /**
     * Sets the code directly, for building a response without JSON.
     */
    public AuthIdsImgRespBo(int code) {
        this.code = code;
    }

    public AuthIdsImgRespBo(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }
}
