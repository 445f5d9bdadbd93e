/*
 * Holds one content item, an article, column or short video, parsed from JSON, with optional child
 * entries for multi-page content. The public constructor calls parse directly, and ENTITY_CREATOR
 * wraps it for callers that need a JsonCreator.EntityJsonCreator; the group and list classes use
 * that creator for each array element. parse gives every scalar field a default when its key is
 * missing, then builds entitiesList from a nested list array.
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
 * 自媒体美女视频 子条目信息
 */
public class RalvonexAccountListInfoBo extends Entity {
	/**
	 * Values of articleType; parse falls back to TYPE_ARTICLE, 0, when the key is missing.
	 */
	public static final int TYPE_ARTICLE = 0;// 物理分页-文章
	public static final int TYPE_COLUMN = 1;// 物理分页 -专栏
	public static final int TYPE_SHORT_VIDEO = 2; //视频方式

	private int id;
	private String content;
	private int createUserId;
	private String bbsId;
	private String itemId;
	private String indexId;
	private String businessId;
	private int clickNum;
	private String createUser;
	private String title;
	private String showUrlInContent;
	private long createTime;
	private String imgUrl;
	private String mark;
	private int orderNum;
	private int articleType; //0-文章,1-专栏,2-物理短视频
	private String videoUrl;
	private String thumbUrl;
	private int videoHeight;
	private int videoWidth;

	private String articleLink; //多个页为子页面的链接
	private List<Entity> entitiesList; //当为多个页面的url

	/**
	 * Parses immediately; there is no no-argument constructor, so every instance needs a
	 * JSONObject.
	 */
	public RalvonexAccountListInfoBo(JSONObject json) throws JSONException {
		parse(json);
	}

	public String getArticleLink() {
		return articleLink;
	}

	public int getArticleType() {
		return articleType;
	}

	public String getBbsId() {
		return bbsId;
	}

	public String getBusinessId() {
		return businessId;
	}


	public int getClickNum() {
		return clickNum;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Autoboxes the primitive field, so the result is never null; it is 0 when createTime was
	 * missing.
	 */
	public Long getCreateTime() {
		return createTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public int getCreateUserId() {
		return createUserId;
	}

	public List<Entity> getEntitiesList() {
		return entitiesList;
	}

	public int getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getIndexId() {
		return indexId;
	}

	public String getItemId() {
		return itemId;
	}

	public String getMark() {
		return mark;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public String getShowUrlInContent() {
		return showUrlInContent;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getTitle() {
		return title;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	/**
	 * Public and repeatable: calling it again overwrites every scalar field, but entitiesList is
	 * replaced only when the new JSON carries a list array, otherwise the old list stays.
	 */
	public void parse(JSONObject json) throws JSONException {

		id = json.optInt("id", 0);
		content = json.optString("content", "");
		mark = json.optString("mark", "");
		title = json.optString("title", "");
		imgUrl = json.optString("imgUrl", "");
		// Unlike the other strings this one defaults to null, so callers must null-check it; every
		// other missing string becomes an empty string.
		showUrlInContent = json.optString("showUrlInContent", null);
		createUser = json.optString("createUser", "");
		articleLink = json.optString("articleLink", "");
		createTime = json.optLong("createTime", 0);
		orderNum = json.optInt("orderNum", 0);
		createUserId = json.optInt("createUserId", 0);
		bbsId = json.optString("bbsId", "");
		itemId = json.optString("itemId", "");
		clickNum = json.optInt("clickNum", 0);
		articleType = json.optInt("articleType", 0);
		videoUrl = json.optString("videoUrl", "");
		thumbUrl = json.optString("thumbUrl", "");
		indexId = json.optString("indexId", "");
		businessId = json.optString("businessId", "");
		// Filled from the JSON keys height and width, not videoHeight and videoWidth.
		videoHeight = json.optInt("height", 0);
		videoWidth = json.optInt("width", 0);

		// Left null when the key is missing or not an array; otherwise the list is sized to the
		// array up front.
		if (json.has("list")) {
			JSONArray jsonArray = json.optJSONArray("list");
			if (jsonArray != null) {
				entitiesList = new ArrayList<>(jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					// getJSONObject throws JSONException for any element that is not an object,
					// which aborts parse and leaves entitiesList holding only the earlier
					// elements.
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Sub-page entries are built by RalvonexAccountColumnBo, not by this class.
					Entity bo = RalvonexAccountColumnBo.ENTITY_CREATOR.createFromJSONObject(jsonObject);
					entitiesList.add(bo);
				}
			}
		}

	}

	public void setArticleLink(String articleLink) {
		this.articleLink = articleLink;
	}

	public void setArticleType(int articleType) {
		this.articleType = articleType;
	}

	public void setBbsId(String bbsId) {
		this.bbsId = bbsId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public void setClickNum(int clickNum) {
		this.clickNum = clickNum;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Unboxes into the primitive field, so passing null throws NullPointerException.
	 */
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setCreateUserId(int createUserId) {
		this.createUserId = createUserId;
	}

	public void setEntitiesList(List<Entity> entitiesList) {
		this.entitiesList = entitiesList;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setIndexId(String indexId) {
		this.indexId = indexId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public void setShowUrlInContent(String showUrlInContent) {
		this.showUrlInContent = showUrlInContent;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	/**
	 * Factory used by the group and list parsers; it builds a new instance per JSON object and
	 * propagates JSONException.
	 */
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(JSONObject json) throws JSONException {
			return new RalvonexAccountListInfoBo(json);
		}
	};

}
