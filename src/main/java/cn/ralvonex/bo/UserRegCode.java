/*
 * Holds the image URL and key of a registration verification code, read from the imageUrl and key
 * JSON keys; ENTITY_CREATOR builds it through the private JSON constructor.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册验证码的图片地址及其key
 */
public final class UserRegCode extends Entity {

	private static final long serialVersionUID = 1L;
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(final JSONObject json) throws JSONException {
			return new UserRegCode(json);
		}
	};
	private String imageUrl;
	private String key;

	private void parse(final JSONObject json) throws JSONException {
		// Both fields fall back to the "" default passed to JSONUtil when their key is absent, so
		// after parsing neither is null through these calls.
		imageUrl = JSONUtil.getString(json, "imageUrl", "");
		key = JSONUtil.getString(json, "key", "");
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getKey() {
		return key;
	}

	public void setImageUrl(final String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public UserRegCode() {
		super();
	}

	private UserRegCode(final JSONObject json) throws JSONException {
		this.parse(json);
	}
}
