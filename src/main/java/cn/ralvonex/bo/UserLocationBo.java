/*
 * Holds a user's location record: coordinates, distance, address parts and profile strings. parse
 * fills every field from one flat JSON object, and ENTITY_CREATOR reaches it through the private
 * JSON constructor. Because parse is public through JsonParsable, callers can also run it on an
 * existing instance, which overwrites every field.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户位置信息
 */
public final class UserLocationBo extends Entity implements JsonParsable {

	private static final long serialVersionUID = 1L;
	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(final JSONObject json) throws JSONException {
			return new UserLocationBo(json);
		}
	};
	private int userId;
	private double latitude;
	private String userName;
	private double longitude;
	private String birthday;
	private String city;
	private String updateTime;
	private String district;
	private String intr;
	private int distance;
	private String loginTime;
	private String regDate;
	private String province;
	private String poi;
	private String sex;

	public String getBirthday() {
		return birthday;
	}

	public String getCity() {
		return city;
	}

	public int getDistance() {
		return distance;
	}

	public String getDistrict() {
		return district;
	}

	public String getIntr() {
		return intr;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getPoi() {
		return poi;
	}

	public String getProvince() {
		return province;
	}

	public String getRegDate() {
		return regDate;
	}

	public String getSex() {
		return sex;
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

	@Override
	public void parse(final JSONObject json) throws JSONException {
		// Each key is read with a fixed default passed to JSONUtil: 0 for integers, 0.0 for
		// coordinates and "" for strings.
		userId = JSONUtil.getInt(json, "userId", 0);
		userName = JSONUtil.getString(json, "userName", "");
		// A missing latitude or longitude is stored as 0.0, the same value as a real zero
		// coordinate, so absence cannot be told apart afterwards.
		latitude = JSONUtil.getDouble(json, "latitude", 0.0);
		longitude = JSONUtil.getDouble(json, "longitude", 0.0);
		// No field depends on another, so the order of these reads does not matter.
		distance = JSONUtil.getInt(json, "distance", 0);
		intr = JSONUtil.getString(json, "intr", "");
		regDate = JSONUtil.getString(json, "regDate", "");
		sex = JSONUtil.getString(json, "sex", "");
		province = JSONUtil.getString(json, "province", "");
		birthday = JSONUtil.getString(json, "birthday", "");
		city = JSONUtil.getString(json, "city", "");
		district = JSONUtil.getString(json, "district", "");
		poi = JSONUtil.getString(json, "poi", "");
		loginTime = JSONUtil.getString(json, "loginTime", "");
		updateTime = JSONUtil.getString(json, "updateTime", "");
	}

	public void setBirthday(final String birthday) {
		this.birthday = birthday;
	}

	public void setCity(final String city) {
		this.city = city;
	}

	public void setDistance(final int distance) {
		this.distance = distance;
	}

	public void setDistrict(final String district) {
		this.district = district;
	}

	public void setIntr(final String intr) {
		this.intr = intr;
	}

	public void setLatitude(final double latitude) {
		this.latitude = latitude;
	}

	public void setLoginTime(final String loginTime) {
		this.loginTime = loginTime;
	}

	public void setLongitude(final double longitude) {
		this.longitude = longitude;
	}

	public void setPoi(final String poi) {
		this.poi = poi;
	}

	public void setProvince(final String province) {
		this.province = province;
	}

	public void setRegDate(final String regDate) {
		this.regDate = regDate;
	}

	public void setSex(final String sex) {
		this.sex = sex;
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

	@Override
	public void toJson(final JSONObject jsonObject) throws JSONException {
	}

	/**
	 * Creates an empty record whose strings stay null until a setter or parse runs.
	 */
	public UserLocationBo() {
		super();
	}

	/**
	 * Used only by ENTITY_CREATOR; the JSON is parsed at once, so a JSONException from parse
	 * propagates to the creator.
	 */
	private UserLocationBo(final JSONObject json) throws JSONException {
		this.parse(json);
	}
}
