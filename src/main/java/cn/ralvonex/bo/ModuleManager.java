/*
 * Holds one forum moderator record. It is built either empty, through the public constructor and
 * setters, or from a JSON object through ENTITY_CREATOR, which is the only outside route to the
 * private JSON constructor. Parsing reads the level, user id, user name, duty, start time and the
 * friend and follow counts, each with a fallback default. It leaves categoryId and categoryName
 * for their setters to fill afterwards.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户管理版权限对象
 * 
 */
public final class ModuleManager extends Entity {
	private static final long serialVersionUID = 1L;

	public static final int MICROBBS_CHIEF = 4;
	public static final int MICROBBS_PRIME_CHIEF = 5;
	/**
	 * Lets generic parsing code build instances without access to the private constructor; each
	 * call parses a fresh object.
	 */
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		public Entity createFromJSONObject(JSONObject jso) throws JSONException {
			return new ModuleManager(jso);
		}
	};
	private int level; // 权限级别
	private int userId; // 用户ID
	private String userName; // 用户名
	private String duty; // 职位
	private String createDate; // 任职开始时间
	private String categoryId; // 版块ID
	private String categoryName; // 版块名称
	private int friend; // 好友个数
	private int follow;// 关注个数

	public ModuleManager() {

	}

	private ModuleManager(final JSONObject json) throws JSONException {
		parse(json);
	}

	/**
	 * Every read here falls back to 0 or the empty string instead of throwing, so a sparse object
	 * still yields a usable record; categoryId and categoryName are not touched and stay null
	 * until set.
	 */
	private void parse(final JSONObject json) throws JSONException {
		// key有两种选择：member_flag、level
		int member_flag = JSONUtil.getInt(json, new String[] { "member_flag",
				"level" }, 0);
		level = member_flag;

		// key有两种选择：writer_id、userId
		int userId = JSONUtil.getInt(json, new String[] { "userId", "writer_id" }, 0);
		setUserId(userId);

		// key有两种选择：writer_name、userName
		String userName = JSONUtil.getString(json, new String[] { "writer_name",
				"userName" }, "");
		setUserName(userName);

		// key有两种选择：duty、role_name
		String duty = JSONUtil.getString(json, new String[] { "duty",
				"role_name" }, "");
		setDuty(duty);

		String createDate = JSONUtil.getString(json, "createDate", "");
		// Keeps at most the first 19 characters, so a 23-character value is cut to its first 19
		// and shorter values pass through unchanged.
		if (createDate.length() > 19) {
			createDate = createDate.substring(0, 19);
		}
		setCreateDate(createDate);

		int friend = JSONUtil.getInt(json, "friend", 0);
		setFriend(friend);

		int follow = JSONUtil.getInt(json, "follow", 0);
		setFollow(follow);
	}

	/**
	 * @return 版块ID
	 */
	public String getCategoryId() {
		return categoryId;
	}

	/**
	 * @return 版块名称
	 */
	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * @return 任职开始时间
	 */
	public String getCreateDate() {
		return createDate;
	}

	/**
	 * @return 职位
	 */
	public String getDuty() {
		return duty;
	}

	public int getFollow() {
		return follow;
	}

	public int getFriend() {
		return friend;
	}

	/**
	 * @return 权限级别
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @return 用户ID
	 */
	public int getUserId() {
		return this.userId;
	}

	/**
	 * @return 用户名
	 */
	public String getUserName() {
		return userName;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}

	public void setFriend(int friend) {
		this.friend = friend;
	}

	/**
	 * The parameter name differs, but this sets the same level that parse fills.
	 */
	public void setLevel(int type) {
		this.level = type;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
