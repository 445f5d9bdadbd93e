/*
 * Pulls one string out of a JSON object under a key chosen at creation time; the key is passed to
 * ENTITY_CREATOR together with the object.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleStringParse extends Entity {

	private static final long serialVersionUID = 1L;

	public static final JsonCreatorEx.EntityJsonCreator<String> ENTITY_CREATOR = new JsonCreatorEx.EntityJsonCreator<String>() {

		@Override
		public Entity createFromJSONObject(JSONObject jsonObject, String key) throws JSONException {
			return new SimpleStringParse(key,jsonObject);
		}

	};

	private String key;

	private String simpleStr;

	/**
	 * @param js
	 * @throws JSONException
	 */
	private void parse(JSONObject js) throws JSONException {
		// Depends on key being set first; "" is passed as the default for this lookup.
		simpleStr = JSONUtil.getString(js, this.key,"");
	}





	/**
	 * @return simpleStr
	 */

	public String getSimpleStr() {
		return simpleStr;
	}



	/**
	 * @param simpleStr
	 *            要设置的 simpleStr
	 */

	public void setSimpleStr(String simpleStr) {
		this.simpleStr = simpleStr;
	}

	/**
	 * Stores only the key; simpleStr stays null until setSimpleStr is called.
	 */
	public SimpleStringParse(String key) {
		this.key = key;
	}

	/**
	 *
	 * @param js
	 * @throws JSONException
	 */
	private SimpleStringParse(final String key,final JSONObject js) throws JSONException {
		// key is assigned before parse because parse looks it up; swapping these lines would look
		// up with a null key.
		this.key = key;
		parse(js);
	}
}
