/*
 * Carries two unread counts, one for followed and one for unfollowed sources. Both are read from
 * JSON by the constructor that ENTITY_CREATOR calls, or set by hand through the setters.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未读关注/未关注消息数
 * 
 */
public class UserUnreadCountBo extends Entity {

    private static final long serialVersionUID = -8519081311645232955L;
    /**
     * Factory that builds a new instance per JSON object through the JSON constructor.
     */
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject obj) throws JSONException {
            return new UserUnreadCountBo(obj);
        }
    };

    private int unFollowCount;
    private int followCount;

    public UserUnreadCountBo() {
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getUnFollowCount() {
        return unFollowCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public void setUnFollowCount(int unFollowCount) {
        this.unFollowCount = unFollowCount;
    }

    /**
     * Both counts pass 0 as the default to JSONUtil.getInt. The constructor declares no
     * JSONException, unlike the factory method.
     */
    public UserUnreadCountBo(JSONObject obj) {
        unFollowCount = JSONUtil.getInt(obj, "unFollowCount", 0);
        followCount = JSONUtil.getInt(obj, "followCount", 0);
    }

}
