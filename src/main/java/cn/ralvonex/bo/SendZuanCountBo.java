/*
 * Wraps the single count value from a JSON response. ENTITY_CREATOR runs the private constructor,
 * which parses, while the public constructor and the setter build one by hand.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送钻数量
 * 
 */
public final class SendZuanCountBo extends Entity {

	private static final long serialVersionUID = 1L;

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

		@Override
		public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
			return new SendZuanCountBo(jsonObject);
		}

	};

	/**送钻次数*/
	private int count;

	/**
	 * @param js
	 * @throws JSONException
	 */
	private void parse(JSONObject js) throws JSONException {
		// Uses the strict getInt, so a missing or non-numeric count throws JSONException instead
		// of defaulting to 0.
		count = js.getInt("count");
	}


	/**
	 * @return count
	 */
	public int getCount() {
		return count;
	}


	/**
	 * @param count
	 *            要设置的 count
	 */
	public void setCount(int count) {
		this.count = count;
	}


	public SendZuanCountBo() {

	}

	/**
	 * 
	 * @param js
	 * @throws JSONException
	 */
	private SendZuanCountBo(final JSONObject js) throws JSONException {
		parse(js);
	}
}
