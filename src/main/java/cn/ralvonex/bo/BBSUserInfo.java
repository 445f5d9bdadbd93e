/*
 * Holds a forum user's id, nickname, duty, and post and reply counts. It is built from JSON only
 * through ENTITY_CREATOR, which uses the private constructor and parse. Setters let callers fill
 * or override any field afterwards.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class BBSUserInfo extends Entity {
    private static final long serialVersionUID = 1L;

    /**
     * The only route shown from JSON to a BBSUserInfo, because the JSON constructor is private.
     */
    public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject obj) throws JSONException {
            return new BBSUserInfo(obj);
        }
    };

    private int composeCount;

    /**
     * This class keeps its own int id field; nothing here ties it to an id in Entity.
     */
    private int id;

    private String name;

    private String duty;

    private int replyCount;

    public BBSUserInfo() {
        super();
    }

    /**
     * 取用户发帖数量
     * 
     * @return
     */
    public int getComposeCount() {
        return composeCount;
    }

    public String getDuty() {
        return duty;
    }

    /**
     * 取用户ID
     * 
     * @return 返回用户ID
     */
    public int getId() {
        return id;
    }

    /**
     * 取用户昵称
     * 
     * @return 返回用户名
     */
    public String getName() {
        return name;
    }

    /**
     * 取用户回帖数量
     * 
     * @return
     */
    public int getReplyCount() {
        return replyCount;
    }

    private void parse(final JSONObject headerObj) throws JSONException {
        // Every field goes through JSONUtil with a default argument: 0 for the numbers, "" for
        // name and duty. Each key is read independently of the others, so the order of these lines
        // does not matter.
        id = JSONUtil.getInt(headerObj, "id", 0);
        name = JSONUtil.getString(headerObj, "name", "");
        composeCount = JSONUtil.getInt(headerObj, "composeCount", 0);
        replyCount = JSONUtil.getInt(headerObj, "replyCount", 0);
        duty = JSONUtil.getString(headerObj, "duty", "");
    }

    /**
     * 设置用户发帖数量
     * 
     * @param composeCount
     */
    public void setComposeCount(int composeCount) {
        this.composeCount = composeCount;
    }

    /**
     * 设置用户职务
     * 
     * @param duty 用户职务
     */
    public void setDuty(String duty) {
        this.duty = duty;
    }

    /**
     * 设置用户ID
     * 
     * @param id 用户ID
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 设置用户昵称
     * 
     * @param name 用户昵称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置用户回帖数量
     * 
     * @param replyCount
     */
    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    /**
     * Private, so code outside the class reaches it only through ENTITY_CREATOR.
     */
    private BBSUserInfo(final JSONObject userObj) throws JSONException {
        parse(userObj);
    }

}
