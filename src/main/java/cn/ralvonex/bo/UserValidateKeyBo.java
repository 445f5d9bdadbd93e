/*
 * Holds a validation key and its creation time as plain strings. They are filled from JSON by the
 * constructor that ENTITY_CREATOR calls.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户验证key
 * 
 */
public class UserValidateKeyBo extends Entity {

    private static final long serialVersionUID = 4202628307077403135L;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject obj) throws JSONException {
            return new UserValidateKeyBo(obj);
        }
    };

    /**
     * Kept as the raw compact digit string. It is never parsed into a Date here.
     */
    private String createTime;// "20100629144440", // 创建时间
    private String key;

    public String getCreateTime() {
        return createTime;
    }

    public String getKey() {
        return key;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public UserValidateKeyBo() {
    }

    /**
     * Both values pass "" as the default to JSONUtil.getString.
     */
    public UserValidateKeyBo(JSONObject obj) {
        createTime = JSONUtil.getString(obj, "createTime", "");
        key = JSONUtil.getString(obj, "key", "");
    }
}
