/*
 * Wraps a single footprint identifier taken from the __sid key of a JSON object, exposed under the
 * name id through getId and setId.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户足迹
 */
public class UserFootprint extends Entity {

	private static final long serialVersionUID = -7700635278671321531L;
	private String __sid;

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(final JSONObject json) throws JSONException {
			return new UserFootprint(json);
		}
	};

	public UserFootprint() {
	}

	public String getId() {
		return __sid;
	}

	public void setId(final String id) {
		this.__sid = id;
	}

	public UserFootprint(final JSONObject json) {
		// The "" default is handed to JSONUtil for a missing __sid; unlike its neighbours this
		// constructor declares no JSONException.
		__sid = JSONUtil.getString(json, "__sid", "");
	}
}
