/*
 * Parses one participant of a square reward from JSON and exposes the values through getters and
 * setters.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场打赏的参与者：用户与参与时间（时间戳，毫秒）
 */
public class JoinRewardBo extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new JoinRewardBo(json);
        }
    };

    /**
     * Named userID here but read from the JSON key userId.
     */
    private int userID;
    private String userName;
    private String createTime;

    public JoinRewardBo() {
    }

    public JoinRewardBo(JSONObject json) throws JSONException {
        userID = JSONUtil.getInt(json, "userId", 0);
        userName = JSONUtil.getString(json, "userName", "");
        // createTime stays a string exactly as received, and nothing here turns it into a number,
        // so a caller that needs milliseconds must parse it. The defaults passed to JSONUtil are 0
        // for the id and empty strings for the text.
        createTime = JSONUtil.getString(json, "createTime", "");
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
