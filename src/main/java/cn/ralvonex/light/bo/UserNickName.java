/*
 * Holds a user's id, user name and nickname, filled from JSON by parse and written back by toJson.
 * ENTITY_CREATOR builds an instance through the private JSON constructor, which only calls parse.
 * The public no-argument constructor leaves every field unset until the setters or parse are
 * called.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户昵称
 */
public class UserNickName extends Entity implements JsonParsable{
	private static final long serialVersionUID = 1L;
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

		@Override
		public Entity createFromJSONObject(JSONObject json) throws JSONException {
			return new UserNickName(json);
		}
	};
	
	/** 用户ID */
	private int userId;
	/** 用户名 */
	private String userName;
	/** 用户昵称 */
	private String userNickName;
	
	
	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserNickName() {
		return userNickName;
	}

	@Override
	public void parse(JSONObject json) throws JSONException {
		userId = JSONUtil.getInt(json, "userId",0);
		userName = JSONUtil.getString(json, "userName","");
		// The nickname is read from the key "userTrueName", the same key toJson writes below, so
		// parse and toJson round-trip with the same JSON layout.
		userNickName = JSONUtil.getString(json, "userTrueName","");
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	@Override
	public void toJson(JSONObject json) throws JSONException {
		json.put("userId", userId);
		json.put("userName", userName);
		json.put("userTrueName", userNickName);
	}

	public UserNickName(){}
	
	private UserNickName(JSONObject json) throws JSONException {
		parse(json);
	}
}
