/*
 * Describes one forum module, or board, on top of ForumModule. It adds description, icon,
 * permission level and status, counts, type, creation time and first letter. parse overrides the
 * parent's version. It stores id and name through the parent's setters and keeps the rest in this
 * class's own fields. The getters and setters for icon and permission override the parent's, so
 * code that calls them through a ForumModule reference sees these values. position is never parsed
 * and is set only through setPosition.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import cn.ralvonex.util.JSONUtil;

import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleInfo extends ForumModule {

	/**
	 * Named permission levels as int codes 1 to 3; parse does not check the parsed value against
	 * them.
	 */
	public static final int PERMISSION_OPEN = 1;
	public static final int PERMISSION_HALFOPEN = 2;
	public static final int PERMISSION_SERECT = 3;

	/**
	 * Fixed serial version so the serialized form stays stable across builds.
	 */
	private static final long serialVersionUID = 1L;
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(final JSONObject jsonObject) throws JSONException {
			return new ModuleInfo(jsonObject);
		}
	};
	private String desc;
	private String createTime;
	private String iconImageUrl;
	private int permission;
	private String permissionStatus;
	private int replyCount;
	private ModuleTypeEnum moduleType;
	private String position;
	private int memberCount;
	private int articleCount;
	private String firstLetter;

	public int getArticleCount() {
		return articleCount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDesc() {
		return desc;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	/**
	 * Overrides the parent's getter, so the value comes from this class's field, which parse fills
	 * from "pic".
	 */
	@Override
	public String getIconImageUrl() {
		return iconImageUrl;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public ModuleTypeEnum getModuleType() {
		return moduleType;
	}

	@Override
	public int getPermission() {
		return permission;
	}

	public String getPermissionStatus() {
		return permissionStatus;
	}

	public String getPosition() {
		return position;
	}

	public int getReplyCount() {
		return replyCount;
	}

	/**
	 * Keys use snake_case, unlike most sibling entities, and each read passes a fallback of 0 or
	 * "".
	 */
	@Override
	public void parse(@NonNull final JSONObject jsonObject) throws JSONException {
		// Id and name live in the parent, so they are set through its setters rather than fields
		// here.
		super.setId(JSONUtil.getString(jsonObject, "id", ""));
		super.setName(JSONUtil.getString(jsonObject, "name", ""));
		// The "type" string, or "" when absent, is mapped by ModuleTypeEnum.from; what an unknown
		// string maps to depends on that method.
		this.moduleType = ModuleTypeEnum.from(JSONUtil.getString(jsonObject, "type", ""));
		this.permission = JSONUtil.getInt(jsonObject, "permission", 0);
		this.permissionStatus = JSONUtil.getString(jsonObject, "permission_status", "");
		this.desc = JSONUtil.getString(jsonObject, "describe", "");
		this.replyCount = JSONUtil.getInt(jsonObject, "reply_count", 0);
		// The JSON key here is "member_counter", not "member_count".
		this.memberCount = JSONUtil.getInt(jsonObject, "member_counter", 0);
		this.articleCount = JSONUtil.getInt(jsonObject, "article_count", 0);
		this.createTime = JSONUtil.getString(jsonObject, "create_time", "");
		// Same 19-character cut as in the reply entity: a longer timestamp keeps its first 19
		// characters, while an empty or shorter one is unchanged.
		if (!TextUtils.isEmpty(createTime) && createTime.length() > 19) {
			this.createTime = createTime.substring(0, 19);

		}
		// The icon URL comes from the "pic" key.
		this.iconImageUrl = JSONUtil.getString(jsonObject, "pic", "");
		this.firstLetter = JSONUtil.getString(jsonObject, "first_letter", "");
	}

	public void setArticleCount(int articleCount) {
		this.articleCount = articleCount;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	@Override
	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public void setModuleType(ModuleTypeEnum type) {
		this.moduleType = type;
	}

	@Override
	public void setPermission(int permission) {
		this.permission = permission;
	}

	public void setPermissionStatus(String permissionStatus) {
		this.permissionStatus = permissionStatus;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public ModuleInfo() {
		super();
	}
	/**
	 * Calls this class's parse, which fills both the parent's id and name and the fields declared
	 * here.
	 */
	private ModuleInfo(final JSONObject json) throws JSONException {
		parse(json);
	}

}
