/*
 * Parses one post from a JSON object into three strings, each "" when its key is missing; there
 * are no setters, so an instance stays as parsed.
 */
package cn.ralvonex.bo;

import org.json.JSONObject;

import cn.ralvonex.util.JSONUtil;

/**
 * A post (职务) a user holds, e.g. moderator of a board: the kind of board (type), the board's
 * name and the post. One element of the "duty" array of a user.
 */
public class UserDuty extends Entity {

    private static final long serialVersionUID = 1L;

    private String type;

    private String name;

    private String duty;

    public UserDuty(JSONObject json) {
        type = JSONUtil.getString(json, "type", "");
        name = JSONUtil.getString(json, "name", "");
        duty = JSONUtil.getString(json, "duty", "");
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDuty() {
        return duty;
    }
}
