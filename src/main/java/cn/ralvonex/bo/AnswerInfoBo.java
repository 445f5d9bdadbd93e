/*
 * Holds one reply record (its text, id, reply id, floor and article id), read from JSON by parse,
 * with ENTITY_CREATOR as the way to build one from a JSONObject.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerInfoBo extends Entity implements JsonParsable{

    private String content;

    private int replyId;

    private int floor;

    private int id;

    private int article_id;

    public AnswerInfoBo() {
	}

	public int getArticle_id() {
		return article_id;
	}

	public String getContent() {
		return content;
	}

	public int getFloor() {
		return floor;
	}

	public int getId() {
		return id;
	}

	public int getReplyId() {
		return replyId;
	}

	@Override
	public void parse(JSONObject json) throws JSONException {
		setContent(JSONUtil.getString(json, "content", ""));
		setReplyId(JSONUtil.getInt(json, "reply_id", 0));
		setFloor(JSONUtil.getInt(json, "floor", 0));
		setId(JSONUtil.getInt(json, "id", 0));
		setArticle_id(JSONUtil.getInt(json, "article_id", 0));
	}

	public void setArticle_id(int article_id) {
		this.article_id = article_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}

	/**
	 * Private, so outside code gets parsed instances through ENTITY_CREATOR.
	 */
	private AnswerInfoBo(JSONObject json) throws JSONException {
		parse(json);
	}

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(JSONObject json) throws JSONException {
			return new AnswerInfoBo(json);
		}
	};

	@Override
	public void toJson(JSONObject json) throws JSONException {

	}
}
