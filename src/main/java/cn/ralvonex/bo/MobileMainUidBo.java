/*
 * Holds the answer to a lookup of a main account by mobile number: nickname, main user id and
 * mobile. The static ENTITY_CREATOR reaches the private constructor, which runs parse once. parse
 * reads through JSONUtil with fallbacks of "" and 0L and declares no JSONException.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 根据手机号转主帐号的返回实体 */
public class MobileMainUidBo extends Entity {

    /**
     * Fixed serial version so the serialized form stays stable across builds.
     */
    private static final long serialVersionUID = 6579663591919155123L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(final JSONObject jsonObject) throws JSONException {
            return new MobileMainUidBo(jsonObject);
        }
    };

    // 昵称
    private String userName;

    // 主账号ID
    private long mainUserId;

    // 手机号
    private String mobile;

    private void parse(final JSONObject obj) {
        this.userName = JSONUtil.getString(obj, "userName", "");
        // Read as a long, so ids beyond the int range are kept; 0L is the fallback passed when no
        // value is found.
        this.mainUserId = JSONUtil.getLong(obj, "mainUserId", 0L);
        this.mobile = JSONUtil.getString(obj, "mobile", "");
    }

    public long getMainUserId() {
        return mainUserId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setMainUserId(final long mainUserId) {
        this.mainUserId = mainUserId;
    }

    public void setMobile(final String mobile) {
        this.mobile = mobile;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public MobileMainUidBo() {
        super();
    }

    private MobileMainUidBo(final JSONObject json) {
        parse(json);
    }
}
