/*
 * Holds one friend request read from a JSON object, with a getter and setter for each field. The
 * static ENTITY_CREATOR is the way in from JSON: it calls the private JSON constructor, which
 * hands off to parse to fill all six fields. parse passes 0 or an empty string to JSONUtil as the
 * default for each key. The public no-argument constructor leaves the fields at Java defaults (0
 * and null) for callers that fill them through setters.
 */
package cn.ralvonex.twitter.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求加好友 domain
 *
 */
public final class FriendRequestBo extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * Factory used where JSON objects are turned into entities; the private constructor is
     * reachable from outside the class only through it.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        public Entity createFromJSONObject(JSONObject jsonObj) throws JSONException {
            return new FriendRequestBo(jsonObj);
        }

    };

    private int id;

    private int status;

    private int userId;

    private String userName;

    private String time;

    private String content;

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public FriendRequestBo() {
    }

    private FriendRequestBo(JSONObject json) throws JSONException {
        parse(json);
    }

    /**
     * Reads the fields by key in a fixed order, each with a default of 0 for ints or "" for
     * strings, so the object never keeps a null string after parsing.
     */
    private void parse(JSONObject json) throws JSONException {
        id = JSONUtil.getInt(json, "id", 0);
        // The JSON keys are shorter than the field names: the user id comes from "uid" and the
        // user name from "uName".
        userId = JSONUtil.getInt(json, "uid", 0);
        userName = JSONUtil.getString(json, "uName", "");
        time = JSONUtil.getString(json, "time", "");
        content = JSONUtil.getString(json, "content", "");
        status = JSONUtil.getInt(json, "status", 0);
    }

}
