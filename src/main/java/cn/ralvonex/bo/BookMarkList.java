/*
 * Parses a list of bookmarks together with a needId string, building each entry through
 * BookMark.ENTITY_CREATOR.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义书签列表业务数据对象。
 */
public final class BookMarkList extends Entity {

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		public Entity createFromJSONObject(JSONObject object) throws JSONException {
			return new BookMarkList(object);
		}
	};

	private List<Entity> _list;
	private String _needid;

	private void parse(JSONObject object) throws JSONException {
		// A JSON null gives a Java null. When neither spelling is present, _needid keeps its
		// earlier value instead of throwing.
		if (object.has("needId")) {
			if (object.isNull("needId")) {
				_needid = null;
			} else {
				_needid = object.getString("needId");
			}
		} else if (object.has("needid")) {
			if (object.isNull("needid")) {
				_needid = null;
			} else {
				_needid = object.getString("needid");
			}
		}

		// The existing list is reused by clearing it, so references obtained earlier see the new
		// contents.
		if (null == _list) {
			_list = new ArrayList<Entity>();
		} else {
			_list.clear();
		}

		// A missing or null "list" leaves the list empty rather than null; each array entry must
		// meet BookMark's required keys.
		if (!object.isNull("list")) {
			JSONArray list = object.getJSONArray("list");
			if (null != list) {
				for (int i = 0; i < list.length(); ++i) {
					JSONObject book = list.getJSONObject(i);
					BookMark article = (BookMark) BookMark.ENTITY_CREATOR.createFromJSONObject(book);
					_list.add(article);
				}
			}
		}
	}

	public List<Entity> getList() {
		return _list;
	}

	public String getNeedid() {
		return _needid;
	}

	public void setList(List<Entity> list) {
		_list = list;
	}

	public void setNeedid(String needid) {
		_needid = needid;
	}

	public BookMarkList() {
	}

	private BookMarkList(JSONObject object) throws JSONException {
		parse(object);
	}
}
