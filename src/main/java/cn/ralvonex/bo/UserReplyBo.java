/*
 * Holds one topic the user replied to: its IDs, item, title, reply time, link and counters. The
 * public JSON constructor reads every field from a snake_case key matching the field name, with 0
 * and "" as defaults, and ENTITY_CREATOR calls that constructor.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我回复的主题帖
 */
public class UserReplyBo extends Entity {

	private static final long serialVersionUID = 8212986071396948283L;

	/**
	 * Wraps the public JSON constructor for code that builds entities through an
	 * EntityJsonCreator.
	 */
	public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(final JSONObject json) throws JSONException {
			return new UserReplyBo(json);
		}
	};
	private int id;
	private int art_id;
	private String item;
	private String title;
	private String reply_time;
	private String link;
	private String item_name;
	private String user_name;
	/**
	 * The counters click_counter, reply_counter and comment_count, and also media, are plain ints
	 * that read 0 when their key is absent.
	 */
	private int click_counter;
	private int reply_counter;
	private int comment_count;
	private int media;

	/**
	 * Leaves every string null and every int 0, unlike the JSON constructor, which stores "" for
	 * absent strings.
	 */
	public UserReplyBo() {

	}

	public int getArt_id() {
		return art_id;
	}

	public int getClick_counter() {
		return click_counter;
	}

	public int getComment_count() {
		return comment_count;
	}

	public int getId() {
		return id;
	}

	public String getItem() {
		return item;
	}

	public String getItem_name() {
		return item_name;
	}

	public String getLink() {
		return link;
	}

	public int getMedia() {
		return media;
	}

	public int getReply_counter() {
		return reply_counter;
	}

	public String getReply_time() {
		return reply_time;
	}

	public String getTitle() {
		return title;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setArt_id(final int art_id) {
		this.art_id = art_id;
	}

	public void setClick_counter(final int click_counter) {
		this.click_counter = click_counter;
	}

	public void setComment_count(final int comment_count) {
		this.comment_count = comment_count;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public void setItem(final String item) {
		this.item = item;
	}

	public void setItem_name(final String item_name) {
		this.item_name = item_name;
	}

	public void setLink(final String link) {
		this.link = link;
	}

	public void setMedia(final int media) {
		this.media = media;
	}

	public void setReply_counter(final int reply_counter) {
		this.reply_counter = reply_counter;
	}

	public void setReply_time(final String reply_time) {
		this.reply_time = reply_time;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setUser_name(final String user_name) {
		this.user_name = user_name;
	}

	/**
	 * Reads each key on its own through JSONUtil with the defaults shown, so a missing key only
	 * affects its own field; it declares no checked JSONException.
	 */
	public UserReplyBo(final JSONObject jsonObject) {
		id = JSONUtil.getInt(jsonObject, "id", 0);
		art_id = JSONUtil.getInt(jsonObject, "art_id", 0);
		item = JSONUtil.getString(jsonObject, "item", "");
		title = JSONUtil.getString(jsonObject, "title", "");
		reply_time = JSONUtil.getString(jsonObject, "reply_time", "");
		link = JSONUtil.getString(jsonObject, "link", "");
		item_name = JSONUtil.getString(jsonObject, "item_name", "");
		user_name = JSONUtil.getString(jsonObject, "user_name", "");
		click_counter = JSONUtil.getInt(jsonObject, "click_counter", 0);
		reply_counter = JSONUtil.getInt(jsonObject, "reply_counter", 0);
		comment_count = JSONUtil.getInt(jsonObject, "comment_count", 0);
		media = JSONUtil.getInt(jsonObject, "media", 0);
	}

}
