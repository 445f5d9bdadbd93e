/*
 * Holds one phone-invitation record from an invite list: the invitation's ID, state, times, phone
 * number and IP, the inviting and invited users, and the associated item. The private parse reads
 * these from JSON, and ENTITY_CREATOR reaches it through the private JSON constructor.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机邀请，用于解析邀请列表
 */
public class UserMobileInviteBo extends Entity {

	private static final long serialVersionUID = 6155247249682215951L;

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(final JSONObject json) throws JSONException {
			return new UserMobileInviteBo(json);
		}
	};
	private int state;
	private int id;
	private String updateTime;
	private int inviteUserId;
	/**
	 * Filled from the itemId key, not from a key named blockId; blockName likewise comes from
	 * itemName.
	 */
	private String blockId;
	private String blockName;
	private String createTime;
	private String inviteUserName;
	private String mobile;
	private String ip;
	private int userId;
	private String userName;

	private void parse(final JSONObject json) throws JSONException {
		// A null object is tolerated: parse returns at once, leaving ints at 0 and strings null,
		// so the creator yields an empty record instead of throwing.
		if (null == json) {
			return;
		}
		// Absent keys get the defaults passed here, 0 for ints and "" for strings, which differ
		// from the null strings left behind when the whole object is null.
		id = JSONUtil.getInt(json, "id", 0);
		createTime = JSONUtil.getString(json, "createTime", "");
		updateTime = JSONUtil.getString(json, "updateTime", "");
		blockId = JSONUtil.getString(json, "itemId", "");
		state = JSONUtil.getInt(json, "state", 0);
		inviteUserId = JSONUtil.getInt(json, "inviteUserId", 0);
		ip = JSONUtil.getString(json, "ip", "");
		mobile = JSONUtil.getString(json, "mobile", "");
		blockName = JSONUtil.getString(json, "itemName", "");
		userName = JSONUtil.getString(json, "userName", "");
		userId = JSONUtil.getInt(json, "userId", 0);
		inviteUserName = JSONUtil.getString(json, "inviteUserName", "");
	}

	public String getBlockId() {
		return blockId;
	}

	public String getBlockName() {
		return blockName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getId() {
		return id;
	}

	public int getInviteUserId() {
		return inviteUserId;
	}

	public String getInviteUserName() {
		return inviteUserName;
	}

	public String getIp() {
		return ip;
	}

	public String getMobile() {
		return mobile;
	}

	public int getState() {
		return state;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setBlockId(final String blockId) {
		this.blockId = blockId;
	}

	public void setBlockName(final String blockName) {
		this.blockName = blockName;
	}

	public void setCreateTime(final String createTime) {
		this.createTime = createTime;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public void setInviteUserId(final int inviteUserId) {
		this.inviteUserId = inviteUserId;
	}

	public void setInviteUserName(final String inviteUserName) {
		this.inviteUserName = inviteUserName;
	}

	public void setIp(final String ip) {
		this.ip = ip;
	}

	public void setMobile(final String mobile) {
		this.mobile = mobile;
	}

	public void setState(final int state) {
		this.state = state;
	}

	public void setUpdateTime(final String updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(final int userId) {
		this.userId = userId;
	}

	public void setUserName(final String userName) {
		this.userName = userName;
	}

	/**
	 * Creates an empty record that is filled through setters.
	 */
	public UserMobileInviteBo() {
		super();
	}

	/**
	 * Unlike the public constructor it does not call super() explicitly; Java inserts that call
	 * anyway, so both run Entity's no-argument constructor.
	 */
	private UserMobileInviteBo(final JSONObject json) throws JSONException {
		this.parse(json);
	}
}
