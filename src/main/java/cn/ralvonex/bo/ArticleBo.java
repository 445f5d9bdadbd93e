/*
 * Summarizes one forum article from a JSON object: the JSON constructor copies thirty snake_case
 * keys into typed fields, and ENTITY_CREATOR exposes that constructor as a factory so generic
 * parsing code can build ArticleBo instances without naming the class. Once built, the object is a
 * plain mutable bean whose getters and setters only read and write fields, with nothing validated
 * or derived.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章的摘要
 *
 */
public class ArticleBo extends Entity {
	//ID、item(版块ID)、item_name(版块名称)、item_type（版块分类）、page、reply_time、title(标题)、
	//grade 用户等级、author_id(发表用户id)、author_name(用户名)
	private static final long serialVersionUID = -589863757859679972L;
	
	/**
	 * Factory handed to generic parsers; each call returns a new ArticleBo built by the JSON
	 * constructor, which itself declares no checked exception.
	 */
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		
		@Override
		public Entity createFromJSONObject(JSONObject json) throws JSONException {
			return new ArticleBo(json);
		}
	};
	
	/**
	 * Numeric ids and counters get a 0 fallback when parsed, so a real 0 and a key that fell back
	 * to 0 look the same to callers.
	 */
	private int id;
	private String item;
	private String itemName;
	private String itemType;
	private String title;
	private String grade;
	private int authorId;
	private String authorName;
	private int replyCount;
	private int clickCount;
	private int commentCount;
	/**
	 * Times are kept as the raw strings from the JSON; no parsing or time-zone handling happens in
	 * this class.
	 */
	private String composeTime;
	private String replyTime;
	/**
	 * Flags read from JSON fall back to false, so a missing permission or allow_reply key reads as
	 * false.
	 */
	private boolean permission;
	private String ip;
	/**
	 * pageCount and page are stored exactly as given; nothing checks that page lies within the
	 * page count.
	 */
	private int pageCount;
	private String content;
	private int page;
	private String subItem;
	/**
	 * media is an int and mediaJson a separate string; this class never parses mediaJson into
	 * objects.
	 */
	private int media;
	private String extend;
	private String mediaJson;
	private int authorReplyCount;
	private int authorImageCount;
	private String authorReplyTime;
	private String itemPic;
	/**
	 * Coordinates fall back to 0d, which is also a real position, so 0,0 alone cannot tell callers
	 * that the location was missing.
	 */
	private double itemLatitude;
	private double itemLongitude;
	private String itemPosition;
	private boolean allowReply;

	/**
	 * Leaves every String field null, whereas the JSON constructor gives text fields an
	 * empty-string fallback; code comparing against an empty string must allow for both.
	 */
	public ArticleBo() {
	}

	public int getAuthorId() {
		return authorId;
	}

	public int getAuthorImageCount() {
		return authorImageCount;
	}

	public String getAuthorName() {
		return authorName;
	}

	public int getAuthorReplyCount() {
		return authorReplyCount;
	}

	public String getAuthorReplyTime() {
		return authorReplyTime;
	}

	public int getClickCount() {
		return clickCount;
	}


	public int getCommentCount() {
		return commentCount;
	}

	public String getComposeTime() {
		return composeTime;
	}

	public String getContent() {
		return content;
	}

	public String getExtend() {
		return extend;
	}

	public String getGrade() {
		return grade;
	}

	public int getId() {
		return id;
	}

	public String getIp() {
		return ip;
	}

	public String getItem() {
		return item;
	}

	public double getItemLatitude() {
		return itemLatitude;
	}

	public double getItemLongitude() {
		return itemLongitude;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemPic() {
		return itemPic;
	}

	public String getItemPosition() {
		return itemPosition;
	}

	public String getItemType() {
		return itemType;
	}

	public int getMedia() {
		return media;
	}

	public String getMediaJson() {
		return mediaJson;
	}

	public int getPage() {
		return page;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public String getSubItem() {
		return subItem;
	}

	public String getTitle() {
		return title;
	}

	public boolean isAllowReply() {
		return allowReply;
	}

	public boolean isPermission() {
		return permission;
	}

	public void setAllowReply(boolean allowReply) {
		this.allowReply = allowReply;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public void setAuthorImageCount(int authorImageCount) {
		this.authorImageCount = authorImageCount;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setAuthorReplyCount(int authorReplyCount) {
		this.authorReplyCount = authorReplyCount;
	}

	public void setAuthorReplyTime(String authorReplyTime) {
		this.authorReplyTime = authorReplyTime;
	}

	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setComposeTime(String composeTime) {
		this.composeTime = composeTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public void setItemLatitude(double itemLatitude) {
		this.itemLatitude = itemLatitude;
	}

	public void setItemLongitude(double itemLongitude) {
		this.itemLongitude = itemLongitude;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setItemPic(String itemPic) {
		this.itemPic = itemPic;
	}

	public void setItemPosition(String itemPosition) {
		this.itemPosition = itemPosition;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public void setMedia(int media) {
		this.media = media;
	}

	public void setMediaJson(String mediaJson) {
		this.mediaJson = mediaJson;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setPermission(boolean permission) {
		this.permission = permission;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public void setSubItem(String subItem) {
		this.subItem = subItem;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Reads each key through JSONUtil with a per-type fallback (0, empty string, false or 0d) as
	 * the third argument. For example, {"id":7,"title":"Hi"} gives id 7 and title Hi, while the
	 * other 28 fields take their fallbacks. Key strings must match the payload exactly; renaming a
	 * field here does not change the key it reads.
	 */
	public ArticleBo(JSONObject json) {
		id = JSONUtil.getInt(json, "id", 0);
		item = JSONUtil.getString(json, "item", "");
		itemName = JSONUtil.getString(json, "item_name", "");
		itemType = JSONUtil.getString(json, "item_type", "");
		title = JSONUtil.getString(json, "title", "");
		grade = JSONUtil.getString(json, "grade", "");
		authorId = JSONUtil.getInt(json, "author_id", 0);
		authorName = JSONUtil.getString(json, "author_name", "");
		replyCount = JSONUtil.getInt(json, "reply_count", 0);
		clickCount = JSONUtil.getInt(json, "click_count", 0);
		commentCount = JSONUtil.getInt(json, "comment_count", 0);
		composeTime = JSONUtil.getString(json, "compose_time", "");
		replyTime = JSONUtil.getString(json, "reply_time", "");
		// permission is read as a boolean here, while ArticleInfoBo.Info reads a key of the same
		// name as an int.
		permission = JSONUtil.getBoolean(json, "permission", false);
		ip = JSONUtil.getString(json, "ip", "");
		pageCount = JSONUtil.getInt(json, "page_count", 0);
		content = JSONUtil.getString(json, "content", "");
		page = JSONUtil.getInt(json, "page", 0);
		subItem = JSONUtil.getString(json, "sub_item", "");
		media = JSONUtil.getInt(json, "media", 0);
		extend = JSONUtil.getString(json, "extend", "");
		mediaJson = JSONUtil.getString(json, "meida_json", "");
		authorReplyCount = JSONUtil.getInt(json, "author_reply_count", 0);
		authorImageCount = JSONUtil.getInt(json, "author_image_count", 0);
		authorReplyTime = JSONUtil.getString(json, "author_reply_time", "");
		itemPic = JSONUtil.getString(json, "item_pic", "");
		itemLatitude = JSONUtil.getDouble(json, "item_latitude", 0d);
		itemLongitude = JSONUtil.getDouble(json, "item_longitude", 0d);
		itemPosition = JSONUtil.getString(json, "item_position", "");
		allowReply = JSONUtil.getBoolean(json, "allow_reply", false);
	}
	
}
