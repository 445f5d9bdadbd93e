/*
 * Parses one tribe invitation or application from JSON into flat fields with getters and setters.
 * The type and state codes are kept as raw ints, and no method here interprets them, so every
 * check of their meaning happens in callers.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部落邀请/申请：类型 0 为邀请，其他为申请；状态 0 待处理、1 同意、2 拒绝
 */
public class MicrobbsInvite extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new MicrobbsInvite(json);
        }
    };

    /**
     * id and otherUserId are ints while categoryId is a string, matching how each is read in the
     * JSON constructor.
     */
    private int id;
    private String categoryId;
    private String categoryName;
    private String content;
    private int otherUserId;
    private String otherUserName;
    /**
     * The range is not checked: a state outside 0 to 2 is stored as is, and a setter call can put
     * any int here.
     */
    private int state;
    private int type;
    /**
     * Read with JSONUtil.getLong, so values beyond int range are kept whole; this class does not
     * fix the unit.
     */
    private long updateTime;

    public MicrobbsInvite() {
    }

    public MicrobbsInvite(JSONObject json) throws JSONException {
        id = JSONUtil.getInt(json, "id", 0);
        categoryId = JSONUtil.getString(json, "categoryId", "");
        categoryName = JSONUtil.getString(json, "categoryName", "");
        content = JSONUtil.getString(json, "content", "");
        otherUserId = JSONUtil.getInt(json, "otherUserId", 0);
        otherUserName = JSONUtil.getString(json, "otherUserName", "");
        // Both state and type pass 0 as their default, so an entry that falls back on both reads
        // as a pending invitation rather than an application.
        state = JSONUtil.getInt(json, "state", 0);
        type = JSONUtil.getInt(json, "type", 0);
        // The long default 0 is the same value the no-arg constructor leaves, so both paths give
        // an unset time of 0.
        updateTime = JSONUtil.getLong(json, "updateTime", 0);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getOtherUserId() {
        return otherUserId;
    }

    public void setOtherUserId(int otherUserId) {
        this.otherUserId = otherUserId;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public void setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
