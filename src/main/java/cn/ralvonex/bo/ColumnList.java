/*
 * Turns the "items" array of a JSON response into a list of Column entities through
 * Column.ENTITY_CREATOR. The public constructor leaves the list null, while the JSON constructor
 * always leaves it non-null.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类ColumnList.java的实现描述： 机构频道列表数据获取
 */
public class ColumnList extends Entity {
    
	/**
	 * The constant <code>serialVersionUID=-6782148598962530993L</code>
	 */
	private static final long serialVersionUID = -6782148598962530993L;

	/**
	 * <p>
	 * Getter for the field <code>ENTITY_CREATOR</code>.
	 * </p>
	 */
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(JSONObject json)
				throws JSONException {
			return new ColumnList(json);
		}
	};
	private List<Entity> entityList;

	public ColumnList() {
	}

	public List<Entity> getEntityList() {
		return entityList;
	}

	protected void parse(JSONObject jsonObj) throws JSONException {
		// Each element must be a JSON object, or getJSONObject throws and the whole parse fails. A
		// missing or empty "items" yields an empty list.
		entityList = new ArrayList<Entity>();
		JSONArray array = jsonObj.optJSONArray("items");
		if (null != array && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject result;
				result = array.getJSONObject(i);
				Entity entity = Column.ENTITY_CREATOR
						.createFromJSONObject(result);
				entityList.add(entity);
			}
		} else {
			entityList.clear();
		}
	}

	public void setEntityList(List<Entity> entityList) {
		this.entityList = entityList;
	}

	protected ColumnList(JSONObject jsonObj) throws JSONException {
		this();
		parse(jsonObj);
	}

}
