/*
 * Wraps a single token string read from a JSON object. The only way to build one from JSON is
 * ENTITY_CREATOR, which calls the private constructor, which in turn runs parse.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天涯用户Token
 **/
public class RalvoNexUserToken extends Entity implements JsonParsable {

	private static final long serialVersionUID = 7443618146449651910L;

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

		@Override
		public Entity createFromJSONObject(JSONObject data) throws JSONException {
			return new RalvoNexUserToken(data);
		}
	};

	private String token;

	/**
	 * 实例化天涯用户Token
	 * 
	 * @param data
	 * @throws JSONException
	 */
	private RalvoNexUserToken(JSONObject data) throws JSONException {
		parse(data);
	}

	public String getToken() {
		return token;
	}

	@Override
	public void parse(JSONObject data) throws JSONException {
		// A missing token key yields null rather than an empty string, so callers of getToken must
		// handle null.
		token = data.optString("token", null);
	}

	@Override
	public void toJson(JSONObject data) throws JSONException {
	}

}
