/*
 * Turns integer flags from the relation JSON into four booleans describing how two users are
 * connected. The private JSON constructor calls parse, and ENTITY_CREATOR exposes it to generic
 * parsing code. A missing key counts as 0 and yields false.
 */
package cn.ralvonex.twitter.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRelation extends Entity {

    private static final long serialVersionUID = 1L;

    public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new UserRelation(jsonObject);
        }
    };
    private boolean special; // 是否很亲
    private boolean friend; // 是否互为好友
    private boolean follow; // 是否关注
    private boolean doubleFollow; // 是否互粉

    private void parse(JSONObject jsonObj) throws JSONException {
        // special and friend are true only for the exact value 1; 2 or any other value gives
        // false.
        special = JSONUtil.getInt(jsonObj, "special", 0) == 1 ? true : false;
        friend = JSONUtil.getInt(jsonObj, "friend", 0) == 1 ? true : false;
        // follow is true for any nonzero value, while doubleFollow reads the same key and is true
        // only for 2. So follow=1 gives follow only, follow=2 sets both, and follow=3 sets follow
        // alone.
        follow = JSONUtil.getInt(jsonObj, "follow", 0) == 0 ? false : true;
        doubleFollow = JSONUtil.getInt(jsonObj, "follow", 0) == 2 ? true : false;
    }

    public boolean isDoubleFollow() {
        return doubleFollow;
    }

    public boolean isFollow() {
        return follow;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setDoubleFollow(boolean doubleFollow) {
        this.doubleFollow = doubleFollow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public UserRelation() {

    }

    private UserRelation(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }
}
