/*
 * Parses a response holding two sections, "hotword" and "hotblog", each with an optional "list"
 * array, into a list of SearchHotword entries and a list of BlogBo entries. The private
 * constructor runs parse once when ENTITY_CREATOR is called, and the setters allow filling an
 * instance by hand.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门搜索列表
 * 
 */
public final class SearchHotwordList extends Entity {

	private static final long serialVersionUID = 1L;

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

		@Override
		public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
			return new SearchHotwordList(jsonObject);
		}

	};

	/**
	 * Hot-word entries, exposed through getList and setList; null when the hotword section has no
	 * list.
	 */
	private List<Entity> _list;

	/**热门博文*/
	private List<Entity> blogList;

	/**
	 * @param js
	 * @throws JSONException
	 */
	private void parse(JSONObject js) throws JSONException {
		// Both section objects are fetched with getJSONObject, so a payload missing either one
		// throws before any list is built.
		JSONObject hotwordJson = js.getJSONObject("hotword");
		JSONObject blogJson = js.getJSONObject("hotblog");

		Entity entity;
		_list = null;
		// isNull is true both when "list" is absent and when it holds JSON null; in either case no
		// list is built for this section.
		if (!hotwordJson.isNull("list")) {
			JSONArray listJson = hotwordJson.getJSONArray("list");
			if (listJson != null)
			{
				_list = new ArrayList<Entity>();
				for (int i = 0; i < listJson.length(); i++)
				{
					JSONObject object = listJson.getJSONObject(i);
					entity = (SearchHotword) SearchHotword.ENTITY_CREATOR.createFromJSONObject(object); //创建实体对象

					_list.add(entity);
				}
			}
		}

		// Same steps as the hot-word section, but the elements are built by BlogBo's factory and
		// collected into blogList.
		if (!blogJson.isNull("list")) {
			JSONArray listJson = blogJson.getJSONArray("list");
			if (listJson != null)
			{
				blogList = new ArrayList<Entity>();
				for (int i = 0; i < listJson.length(); i++)
				{
					JSONObject object = listJson.getJSONObject(i);
					entity = (BlogBo) BlogBo.ENTITY_CREATOR.createFromJSONObject(object); //创建实体对象

					blogList.add(entity);
				}
			}
		}
	}

	/**
	 * @return blogList
	 */

	public List<Entity> getBlogList() {
		return blogList;
	}


	/**
	 * @return list
	 */

	public List<Entity> getList() {
		return _list;
	}


	/**
	 * @param blogList
	 *            要设置的 blogList
	 */

	public void setBlogList(List<Entity> blogList) {
		this.blogList = blogList;
	}


	/**
	 * @param list
	 *            要设置的 list
	 */

	public void setList(List<Entity> list) {
		this._list = list;
	}


	public SearchHotwordList() {

	}
	/**
	 * 
	 * @param js
	 * @throws JSONException
	 */
	private SearchHotwordList(final JSONObject js) throws JSONException {
		parse(js);
	}
}
