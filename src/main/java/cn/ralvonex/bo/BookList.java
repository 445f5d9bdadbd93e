/*
 * Parses a list of books together with a needId string, building each book through
 * Book.ENTITY_CREATOR.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义书籍列表业务数据对象。
 */
public final class BookList extends Entity {

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		public Entity createFromJSONObject(JSONObject object) throws JSONException {
			return new BookList(object);
		}
	};

	private List<Entity> _list;
	private String _needid;

	public List<Entity> getList() {
		return _list;
	}

	public String getNeedId() {
		return _needid;
	}

	protected void parse(JSONObject jsonObject) throws JSONException {
		// "needId" is preferred over "needid"; if neither exists, getString throws JSONException.
		if (jsonObject.has("needId")) {
			_needid = jsonObject.getString("needId");
		} else {
			_needid = jsonObject.getString("needid");
		}

		// The literal text "null" is turned into a Java null, so getNeedId returns either a real
		// value or null.
		if (null != _needid) {
			if (_needid.equals("null")) {
				_needid = null;
			}
		}

		// isNull is also true for a missing key, so a missing or null "list" leaves the list null,
		// while an empty array gives an empty list.
		_list = null;
		if (!jsonObject.isNull("list")) {
			JSONArray listJson = jsonObject.getJSONArray("list");
			if (null != listJson) {
				_list = new ArrayList<Entity>();
				for (int i = 0; i < listJson.length(); ++i) {
					JSONObject articleObj = listJson.getJSONObject(i);
					Book article = (Book) Book.ENTITY_CREATOR.createFromJSONObject(articleObj);
					_list.add(article);
				}
			}
		}
	}

	public void setList(List<Entity> articleList) {
		_list = articleList;
	}

	public void setNeedId(String needId) {
		_needid = needId;
	}

	public BookList() {
	}

	private BookList(JSONObject object) throws JSONException {
		parse(object);
	}
}
