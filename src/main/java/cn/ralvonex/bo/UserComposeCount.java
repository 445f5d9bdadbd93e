/*
 * Holds a user's ID with reply and compose counts, filled from the userId, reply and compose
 * integer keys; ENTITY_CREATOR builds it through the private JSON constructor.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论数的统计
 */
public final class UserComposeCount extends Entity {
	private static final long serialVersionUID = 1L;
	private int userId;
	private int reply;
	private int compose;

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(final JSONObject json) throws JSONException {
			return new UserComposeCount(json);
		}
	};

	private void parse(final JSONObject json) throws JSONException {
		// optInt yields 0 for a missing or non-numeric key, so absent counts read as zero instead
		// of failing the parse.
		userId = json.optInt("userId");
		reply = json.optInt("reply");
		compose = json.optInt("compose");
	}

	
	public int getCompose() {
		return compose;
	}

	public int getReply() {
		return reply;
	}

	public int getUserId() {
		return userId;
	}

	public void setCompose(final int compose) {
		this.compose = compose;
	}

	public void setReply(final int reply) {
		this.reply = reply;
	}

	public void setUserId(final int userId) {
		this.userId = userId;
	}

	public UserComposeCount() {
	}

	private UserComposeCount(final JSONObject json) throws JSONException {
		// Runs the no-argument constructor first, then overwrites all three fields from the JSON.
		this();
		this.parse(json);
	}

}
