/*
 * Holds a red-packet message: its code, text, a received flag, a type and a state. It can be read
 * from JSON through ENTITY_CREATOR or parse, and written back with toJson under the same five
 * keys, so toJson output can be fed to parse again.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRedpacketBo extends Entity implements JsonParsable {

	/**
	 * Unlike the sibling creators, this one declares no JSONException, because parse uses only the
	 * opt* getters.
	 */
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(final JSONObject jsonObject) {
			return new MessageRedpacketBo(jsonObject);
		}
	};

	public static int RECEIVED = 1;

	private String hbCode;

	private String content;

	private int received;

	private int hbType;

	private int state;

	public MessageRedpacketBo() {
	}

	public String getContent() {
		return content;
	}

	public String getHbCode() {
		return hbCode;
	}

	public int getHbType() {
		return hbType;
	}

	public int getReceived() {
		return received;
	}

	public int getState() {
		return state;
	}

	@Override
	public void parse(final JSONObject jsonObject) {
		this.hbCode = jsonObject.optString("hbCode");
		this.content = jsonObject.optString("content");
		this.received = jsonObject.optInt("received");
		this.hbType = jsonObject.optInt("hbType");
		this.state = jsonObject.optInt("state");
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setHbCode(String hbCode) {
		this.hbCode = hbCode;
	}

	public void setHbType(int hbType) {
		this.hbType = hbType;
	}

	public void setReceived(int received) {
		this.received = received;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void toJson(JSONObject json) throws JSONException {
		json.put("hbCode", hbCode);
		json.put("content", content);
		json.put("received", received);
		json.put("hbType", hbType);
		json.put("state", state);
	}

	/**
	 * Public, unlike the sibling entities' JSON constructors, so callers can parse without going
	 * through ENTITY_CREATOR.
	 */
	public MessageRedpacketBo(final JSONObject json){
		parse(json);
	}
}
