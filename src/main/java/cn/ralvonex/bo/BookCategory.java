/*
 * Holds a category's numeric id and name, read from JSON through ENTITY_CREATOR.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义分类业务数据对象。
 */
public final class BookCategory extends Entity {

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		public Entity createFromJSONObject(JSONObject object) throws JSONException {
			return new BookCategory(object);
		}
	};
	private int id;
	private String name;

	/**
	 * "categoryId" and "categoryName" are preferred, with "id" and "name" as fallbacks. If neither
	 * spelling of a field exists, getInt or getString throws JSONException, so both fields are
	 * required in one form or the other.
	 */
	private void parse(JSONObject object) throws JSONException {

		if (object.has("categoryId")) {
			id = object.getInt("categoryId");
		} else {
			id = object.getInt("id");
		}
		if (object.has("categoryName")) {
			name = object.getString("categoryName");
		} else {
			name = object.getString("name");
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BookCategory() {
	}

	private BookCategory(JSONObject object) throws JSONException {
		parse(object);
	}
}
