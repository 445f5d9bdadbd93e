/*
 * Wraps the single image URL returned after a certification file upload, stored under the "imgUrl"
 * JSON key. The JSON constructor and ENTITY_CREATOR both go through parse, which passes an empty
 * string as the fallback, while the String constructor sets the URL directly.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证资质上传文件后返回参数
 *
 */
public class AuthUploadReturnBo extends Entity implements JsonParsable {
    public static final long serialVersionUID = 1L;
    private String imgUrl;

    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new AuthUploadReturnBo(jsonObject);
        }
    };

    public String getImgUrl() {
        return imgUrl;
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        this.imgUrl = JSONUtil.getString(jsonObject, "imgUrl", "");
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        // Uses the same key that parse reads, so toJson output can be handed back to parse.
        jsonObject.put("imgUrl", this.imgUrl);
    }

    public AuthUploadReturnBo() {

    }

    public AuthUploadReturnBo(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public AuthUploadReturnBo(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }
}
