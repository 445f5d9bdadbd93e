/*
 * Parses a user's article list together with the anchor room's base info from one JSON object.
 * parse reads "articles" into an ArticleListBo. It reads "roomBaseInfo" into an
 * AnchorRoomBaseInfoEx and an optional LiveForeshowBo, then attaches the live notice to the room
 * info. parse declares no JSONException; errors from the two room creators are caught and printed.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class UserTotalArticleListBo extends Entity implements Serializable {

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(JSONObject json) throws JSONException {
			return new UserTotalArticleListBo(json);
		}
	};

	/**
	 * 用户文章列表
	 */
	private ArticleListBo articleList;

	/**
	 * 主播间基本信息
	 */
	private AnchorRoomBaseInfoEx anchorRoomBaseInfoEx;


	public UserTotalArticleListBo(JSONObject json){
		parse(json);
	}

	public AnchorRoomBaseInfoEx getAnchorRoomBaseInfoEx() {
		return anchorRoomBaseInfoEx;
	}

	public ArticleListBo getArticleList() {
		return articleList;
	}

	public void parse(JSONObject json) {
		JSONObject articlesJson = json.optJSONObject("articles");
		if (articlesJson != null) {
			// articleList stays null unless "articles" is an object containing a "list" key. The
			// whole articles object is passed on, not only the list.
			if (articlesJson.has("list")) {
				articleList = new ArticleListBo(articlesJson);
			}
		}

		LiveForeshowBo liveForeshowBo = null;
		if (json.has("roomBaseInfo")) {
			JSONObject roomBaseInfoJson = json.optJSONObject("roomBaseInfo");
			if (roomBaseInfoJson != null) {
				if (roomBaseInfoJson.has("roomInfo")) {
					try {
						// The creator receives the whole roomBaseInfo object, not just its
						// "roomInfo" part.
						anchorRoomBaseInfoEx = (AnchorRoomBaseInfoEx) AnchorRoomBaseInfoEx.ENTITY_CREATOR
								.createFromJSONObject(roomBaseInfoJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (roomBaseInfoJson.has("liveNotice")) {
					// optJSONObject returns null when "liveNotice" is not an object, and that null
					// is handed to the creator as is.
					JSONObject liveNotice = roomBaseInfoJson.optJSONObject("liveNotice");
					try {
						liveForeshowBo = (LiveForeshowBo) LiveForeshowBo.ENTITY_CREATOR.createFromJSONObject(liveNotice);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// The notice is attached only when both parts were built; a failure in either leaves the
		// room info without a live notice.
		if (anchorRoomBaseInfoEx != null && liveForeshowBo != null) {
			anchorRoomBaseInfoEx.setLiveForeshowBo(liveForeshowBo);
		}
	}

	public void setAnchorRoomBaseInfoEx(AnchorRoomBaseInfoEx anchorRoomBaseInfoEx) {
		this.anchorRoomBaseInfoEx = anchorRoomBaseInfoEx;
	}

	public void setArticleList(ArticleListBo articleList) {
		this.articleList = articleList;
	}

}
