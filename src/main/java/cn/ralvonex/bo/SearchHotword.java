/*
 * Holds one hot search term and how many times it was searched, filled either from JSON through
 * ENTITY_CREATOR or by the two-argument constructor.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门搜索
 * 
 */
public final class SearchHotword extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Lets list parsers such as SearchHotwordList turn each JSON element into a SearchHotword.
	 */
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

		@Override
		public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
			return new SearchHotword(jsonObject);
		}

	};

	/*搜索次数*/
	private int times;

	/**搜索热词*/
	private String tagName;

	/**
	 * @param js
	 * @throws JSONException
	 */
	private void parse(JSONObject js) throws JSONException {
		// Reads through JSONUtil, passing 1 as the default count and an empty string as the
		// default term.
		times = JSONUtil.getInt(js,"times",1);
		tagName = JSONUtil.getString(js,"tagName","");
	}


	/**
	 * @return tagName
	 */

	public String getTagName() {
		return tagName;
	}


	/**
	 * @return times
	 */

	public int getTimes() {
		return times;
	}


	/**
	 * @param tagName
	 *            要设置的 tagName
	 */

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}


	/**
	 * @param times
	 *            要设置的 times
	 */

	public void setTimes(int times) {
		this.times = times;
	}


	public SearchHotword() {

	}

	/**
	 * Builds a term without JSON; no defaults are applied, so a null tagName stays null.
	 */
	public SearchHotword(final int times,final String tagName) {
		this.times = times;
		this.tagName = tagName;
	}

	/**
	 * 
	 * @param js
	 * @throws JSONException
	 */
	private SearchHotword(final JSONObject js) throws JSONException {
		parse(js);
	}
}
