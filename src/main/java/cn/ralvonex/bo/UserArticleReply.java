/*
 * Extends the user-article entity with a reply ID and a forward URL read from a JSON object.
 * ENTITY_CREATOR builds instances through the private JSON constructor, which runs the overriding
 * parse.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户回复过的文章
 * 
 */
public class UserArticleReply extends UserArticle {

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(JSONObject json) throws JSONException {
			return new UserArticleReply(json);
		}
	};

	/** 回复ID */
	private int replyId;
	/** 转发链接 */
	private String forwardURL;

	@Override
	public String getForwardURL() {
		return forwardURL;
	}

	public int getReplyId() {
		return replyId;
	}

	@Override
	public void parse(@NonNull final JSONObject json) throws JSONException {
		// The base fields are filled first, so this override only adds the reply-specific keys on
		// top of them.
		super.parse(json);
		replyId = json.optInt("reply_id", 0);
		if (json.has("article_extend")) {
			JSONObject obj = json.optJSONObject("article_extend");
			forwardURL = JSONUtil.getString(obj, "forwardURL", "");
		} else {
			// Null here means the JSON had no article_extend key, while an article_extend without
			// forwardURL gets the "" default passed above.
			forwardURL = null;
		}
	}

	@Override
	public void setForwardURL(final String forwardURL) {
		this.forwardURL = forwardURL;
	}

	public void setReplyId(final int replyId) {
		this.replyId = replyId;
	}

	public UserArticleReply() {
		super();
	}

	private UserArticleReply(final JSONObject json) throws JSONException {
		super();
		this.parse(json);
	}
}
