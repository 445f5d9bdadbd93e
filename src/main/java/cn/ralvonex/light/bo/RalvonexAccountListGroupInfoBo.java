/*
 * Parses one JSON group of account content into two counts, a video list, an article list and
 * live-room data; the private constructor is called only from ENTITY_CREATOR. parse reads the
 * scalar fields first, then builds both lists with RalvonexAccountListInfoBo.ENTITY_CREATOR, then
 * reads roomBase into an AnchorRoomBaseInfoEx and a LiveForeshowBo. The notice is handed to the
 * room object only in the last step, so that step must run after both are parsed.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自媒体首页视频列表
 */
public class RalvonexAccountListGroupInfoBo extends Entity {
	private static final long serialVersionUID = 1L;
	private String businessId;
	private int videosCount;
	private int articlesCount;
	/**
	 * Null until parse finds a JSON array under videos; each element is a
	 * RalvonexAccountListInfoBo even though the list type says Entity.
	 */
	private List<Entity> listVideos;
	private List<Entity> listArticles;
	private LiveForeshowBo liveForeshowBo;
	private AnchorRoomBaseInfoEx anchorRoomBaseInfoEx;

	/**
	 * Leaves every field at its Java default, so both lists and both room objects are null.
	 */
	public RalvonexAccountListGroupInfoBo() {
	}

	private RalvonexAccountListGroupInfoBo(JSONObject json) throws JSONException {
		parse(json);
	}

	private void parse(JSONObject json) throws JSONException {
		// optString without a default yields an empty string for a missing key, and optInt yields
		// 0, so absent counts read as 0.
		businessId = json.optString("businessId");
		videosCount = json.optInt("videosCount");
		articlesCount = json.optInt("articlesCount");

		// has() and the null check together skip the key when it is absent or not an array;
		// getJSONObject throws JSONException for any element that is not an object, which aborts
		// the whole parse.
		if (json.has("videos")) {
			JSONArray jsonArray = json.optJSONArray("videos");
			if (jsonArray != null) {
				listVideos = new ArrayList<Entity>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					RalvonexAccountListInfoBo bo = (RalvonexAccountListInfoBo) RalvonexAccountListInfoBo.ENTITY_CREATOR.createFromJSONObject(jsonObject);
					listVideos.add(bo);
				}
			}
		}

		if (json.has("articles")) {
			JSONArray jsonArray = json.optJSONArray("articles");
			JSONObject jsonObject;
			if (jsonArray != null) {
				listArticles = new ArrayList<Entity>();
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					RalvonexAccountListInfoBo bo = (RalvonexAccountListInfoBo) RalvonexAccountListInfoBo.ENTITY_CREATOR.createFromJSONObject(jsonObject);
					listArticles.add(bo);
				}
			}
		}

		if (json.has("roomBase")) {
			JSONObject jsonObject = json.optJSONObject("roomBase");
			if (jsonObject != null) {
				if (jsonObject.has("roomInfo")) {
					// The creator receives the whole roomBase object, not its roomInfo child;
					// roomInfo only has to be present for the call to happen.
					anchorRoomBaseInfoEx = (AnchorRoomBaseInfoEx) AnchorRoomBaseInfoEx.ENTITY_CREATOR.createFromJSONObject(jsonObject);
				}
				if (jsonObject.has("liveNotice")) {
					JSONObject jsonObjectLiveForeshow = jsonObject.optJSONObject("liveNotice");
					liveForeshowBo = (LiveForeshowBo) LiveForeshowBo.ENTITY_CREATOR.createFromJSONObject(jsonObjectLiveForeshow);
				}
			}
		}
		//将预告 数据字段 放置到 roomInfo model 中
		if (anchorRoomBaseInfoEx != null && liveForeshowBo != null) {
			// Skipped unless both were parsed, so a notice without roomInfo is reachable only
			// through getLiveForeshowBo.
			anchorRoomBaseInfoEx.setLiveForeshowBo(liveForeshowBo);
		}

	}

	/**
	 * Public way to build this type from JSON; it wraps the private constructor and lets
	 * JSONException propagate to the caller.
	 */
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(JSONObject json) throws JSONException {
			return new RalvonexAccountListGroupInfoBo(json);
		}
	};

	public AnchorRoomBaseInfoEx getAnchorRoomBaseInfoEx() {
		return anchorRoomBaseInfoEx;
	}

	public int getArticlesCount() {
		return articlesCount;
	}

	public String getBusinessId() {
		return businessId;
	}

	public List<Entity> getListArticles() {
		return listArticles;
	}

	public List<Entity> getListVideos() {
		return listVideos;
	}

	public LiveForeshowBo getLiveForeshowBo() {
		return liveForeshowBo;
	}

	public int getVideosCount() {
		return videosCount;
	}

	public void setAnchorRoomBaseInfoEx(AnchorRoomBaseInfoEx anchorRoomBaseInfoEx) {
		this.anchorRoomBaseInfoEx = anchorRoomBaseInfoEx;
	}

	public void setArticlesCount(int articlesCount) {
		this.articlesCount = articlesCount;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public void setListArticles(List<Entity> listArticles) {
		this.listArticles = listArticles;
	}

	public void setListVideos(List<Entity> listVideos) {
		this.listVideos = listVideos;
	}

	public void setLiveForeshowBo(LiveForeshowBo liveForeshowBo) {
		this.liveForeshowBo = liveForeshowBo;
	}

	public void setVideosCount(int videosCount) {
		this.videosCount = videosCount;
	}

}
