/*
 * Holds whether the user may publish a microblog, parsed from the "isAllow" field of a JSON reply.
 * ENTITY_CREATOR calls the private constructor, which runs parse. The public constructor leaves
 * the flag false until the setter is called.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户是否有发布微博的权限返回的消息
 *
 */
public class UsercanCreateMircobbsBo extends Entity {

	private static final long serialVersionUID = 1L;
	/**
	 * 创建新的实体
	 */
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

		@Override
		public Entity createFromJSONObject(JSONObject json) throws JSONException {
			return new UsercanCreateMircobbsBo(json);
		}
	};

	/**
	 * 用户是否有发布微博的权限
	 */
	private boolean isAbletoCreateMicrobbs;

	/**
	 * 从JSON中解析权限信息 .
	 *
	 * @throws JSONException
	 *             JSON异常，解析出错时抛出
	 */
	private void parse(JSONObject json) throws JSONException {
		// Only the value 1 means allowed. getInt throws JSONException if "isAllow" is missing or
		// not a number, and that exception propagates out of ENTITY_CREATOR.
		isAbletoCreateMicrobbs = json.getInt("isAllow") == 1;
	}

	/**
	 * 用户是否有发布微博的权限
	 */
	public boolean isAbletoCreateMicrobbs() {
		return isAbletoCreateMicrobbs;
	}

	/**
	 * 用户是否有发布微博的权限
	 */
	public void setAbletoCreateMicrobbs(boolean isAbletoCreateMicrobbs) {
		this.isAbletoCreateMicrobbs = isAbletoCreateMicrobbs;
	}

	public UsercanCreateMircobbsBo() {

	}

	/**
	 * 创建 UsercanCreateMircobbsBo.
	 *
	 * @param json
	 *            JSONObject 数据源
	 * @throws JSONException
	 *             JSONException
	 */
	private UsercanCreateMircobbsBo(JSONObject json) throws JSONException {
		parse(json);
	}

}
