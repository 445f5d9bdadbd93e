/*
 * Holds a user's blacklist relation, read from the style and isBlack integer keys of a JSON object
 * by the public constructor or by ENTITY_CREATOR.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户涉及“黑名单”的各种交互类型
 */
public final class UserBlackRelation extends Entity {

	private static final long serialVersionUID = 1L;
	private int style;
	private int isBlack;
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(final JSONObject json) throws JSONException {
			return new UserBlackRelation(json);
		}
	};

	private void parse(final JSONObject json) throws JSONException {
		style = json.optInt("style");
		isBlack = json.optInt("isBlack");
	}

	/**
	 * 判断是否被拉黑
	 * 
	 * @return true -被拉黑 false -没有被拉黑
	 */
	public boolean isInBlack() {
		// Only the value 1 counts as blacklisted; a missing isBlack key gives optInt's default of
		// 0, so the result is false.
		return isBlack == 1;
	}

	public UserBlackRelation() {
	}

	public UserBlackRelation(final JSONObject json) throws JSONException {
		parse(json);
	}

}
