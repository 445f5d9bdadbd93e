/*
 * Builds the administrator list from the "admin" JSON array, turning each element into a
 * BlogAdminInfo through its ENTITY_CREATOR. The list is created only when the key is present and
 * non-null; otherwise getAdminList returns null.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 吧主信息
 *
 */
public class BlogAdminList  extends Entity {

	private static final long serialVersionUID = 1L;

	private ArrayList<Entity> mList;

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
			return new BlogAdminList(jsonObject);
		}
	};

	private void parse(JSONObject jsonObject) throws JSONException {
		// An empty array yields an empty list rather than null, so callers can tell a missing
		// admin key from an empty one.
		if (jsonObject.has("admin") && !jsonObject.isNull("admin")) {
			mList = new ArrayList<Entity>();
			JSONArray array = jsonObject.getJSONArray("admin");
			for (int i = 0; i < array.length(); i++) {
				JSONObject itemObject = array.getJSONObject(i);
				// Each element must be a JSON object, since getJSONObject throws otherwise and the
				// whole list fails.
				BlogAdminInfo item = (BlogAdminInfo) BlogAdminInfo.ENTITY_CREATOR
						.createFromJSONObject(itemObject);
				mList.add(item);
			}
		}
	}

	public ArrayList<Entity> getAdminList() {
		return mList;
	}

	private BlogAdminList(JSONObject jsonObject) throws JSONException {
		parse(jsonObject);
	}

}
