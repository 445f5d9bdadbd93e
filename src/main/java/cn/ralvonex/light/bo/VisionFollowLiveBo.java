/*
 * Holds one followed live entry: video id, content text, company, user and picture, filled from
 * JSON by parse. ENTITY_CREATOR uses the private constructor, which only calls parse. toJson
 * writes nothing, so a JSON object passed to it comes back unchanged and values set through the
 * setters are never serialized.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.HtmlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VisionFollowLiveBo extends Entity implements JsonParsable {
	private static final long serialVersionUID = 1L;
	/**
	 * 创建新的实体
	 */
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

		@Override
		public Entity createFromJSONObject(JSONObject json) throws JSONException {
			return new VisionFollowLiveBo(json);
		}
	};

	private int videoId;
	private String liveContent;
	private String companyName;
	private int userId;
	private String userName;
	private String livePic;


	public String getCompanyName() {
		return companyName;
	}

	public String getLiveContent() {
		return liveContent;
	}

	public String getLivePic() {
		return livePic;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public int getVideoId() {
		return videoId;
	}

	@Override
	public void parse(JSONObject json) throws JSONException {
		// optInt and optString return 0 or an empty string for missing keys, so absent fields
		// never make parse throw.
		videoId = json.optInt("videoId");
		// Only the live content is passed through HtmlUtils.filterTitleHtml; the other strings are
		// stored exactly as read.
		liveContent = HtmlUtils.filterTitleHtml(json.optString("liveContent"));
		companyName = json.optString("companyName");
		userId = json.optInt("userId");
		userName = json.optString("userName");
		livePic = json.optString("livePic");
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setLiveContent(String liveContent) {
		this.liveContent = liveContent;
	}

	public void setLivePic(String livePic) {
		this.livePic = livePic;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	@Override
	public void toJson(JSONObject json) throws JSONException {
	}

	public VisionFollowLiveBo() {
	}

	private VisionFollowLiveBo(JSONObject json) throws JSONException {
		parse(json);
	}

}
