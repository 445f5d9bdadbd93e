/*
 * Builds a user's profile from a JSON response. The private parse reads scalar fields from the
 * nested userInfo object and duty entries from the top-level duty array, and ENTITY_CREATOR
 * reaches it through the private JSON constructor. When userInfo is absent nothing is read, so
 * every field keeps its Java default of 0 or null. getDuty turns the duty list into display text,
 * and isVIP and setIsVas translate between the stored integer flag and a boolean.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的基本信息
 */
public final class UserInfoBo extends Entity {
	private static final long serialVersionUID = 1L;
	/**
	 * Duty type whose entries getDuty leaves out of the joined text.
	 */
	private static final String LAIBA = "来吧";

	public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(final JSONObject json) throws JSONException {
			return new UserInfoBo(json);
		}
	};
	private int userId;
	private String netAge;
	private String userName;
	private String city;
	private int loginCount;
	private String birthday;
	private int growGrade;
	private String intr;
	private int rankLevel;
	private String sex;
	private int level;
	/**
	 * Stays null when no duty array was parsed, which getDuty treats the same as an empty list.
	 */
	private List<UserDuty> dutyList;
	private int score;
	private String loginTime;
	private String regDate;
	private String province;
	/**
	 * Integer flag where only 1 means VIP; setIsVas stores true as 1 and false as 0.
	 */
	private int isVas;
	private ArrayList<GeniusInfo> geniusInfoList;

	private void parse(final JSONObject json) throws JSONException {
		if (json.has("userInfo")) {
			// getJSONObject throws JSONException if userInfo holds something other than an object,
			// which aborts the whole entity.
			JSONObject userInfoJo = json.getJSONObject("userInfo");
			userId = JSONUtil.getInt(userInfoJo, "userId", 0);
			userName = JSONUtil.getString(userInfoJo, "userName", "");
			netAge = JSONUtil.getString(userInfoJo, "netAge", "");
			intr = HtmlUtils.filterHtml(JSONUtil.getString(userInfoJo, "intr", ""));
			regDate = JSONUtil.getString(userInfoJo, "regDate", "");
			sex = JSONUtil.getString(userInfoJo, "sex", "");
			city = JSONUtil.getString(userInfoJo, "city", "");
			province = JSONUtil.getString(userInfoJo, "province", "");
			birthday = JSONUtil.getString(userInfoJo, "birthday", "");
			loginTime = JSONUtil.getString(userInfoJo, "loginTime", "");
			loginCount = JSONUtil.getInt(userInfoJo, "loginCount", 0);
			score = JSONUtil.getInt(userInfoJo, "score", 0);
			level = JSONUtil.getInt(userInfoJo, "level", 0);
			rankLevel = JSONUtil.getInt(userInfoJo, "rankLevel", 0);
			growGrade = JSONUtil.getInt(userInfoJo, "growGrade", 0);

			// The duty array is read from the outer object, not from userInfo, yet only when
			// userInfo exists; optJSONArray returns null if duty is missing or not an array.
			JSONArray dutyJo = json.optJSONArray("duty");
			if (dutyJo != null) {
				// The list is created lazily; because parse only runs from the constructor it
				// starts out null, and entries are appended in array order.
				if (dutyList == null) {
					dutyList = new ArrayList<UserDuty>();
				}
				for (int j = 0; j < dutyJo.length(); j++) {
					// The cast throws ClassCastException if an array element is not a JSON object.
					JSONObject obj = (JSONObject) dutyJo.get(j);
					UserDuty duty = new UserDuty(obj);
					dutyList.add(duty);
				}
			}
			// Genius info is read from userInfo through RalvonexUserBo, not through this class's
			// getGeniusInfoList(JSONObject).
			geniusInfoList = RalvonexUserBo.getGeniusInfoList(userInfoJo);
			isVas = JSONUtil.getInt(userInfoJo, "isVas", 0);
		}
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Joins the name and duty of each entry whose type is not LAIBA. For two such entries A and B,
	 * the result is A's name and duty, a newline, then B's name and duty. The counter i counts
	 * appended entries only, while the separator test compares it with the full list size. Returns
	 * "" when the list is null or empty.
	 */
	public String getDuty() {
		StringBuilder sb = new StringBuilder("");
		if (dutyList == null || dutyList.isEmpty()) {
			return sb.toString();
		}
		int i = 0;
		for (UserDuty duty : dutyList) {
			if (duty.getType().equals(LAIBA)) {
				continue;
			}
			sb.append(duty.getName() + duty.getDuty());
			if (i < dutyList.size() - 1) {
				sb.append("\n");
			}
			i++;
		}
		return sb.toString();
	}

	public List<UserDuty> getDutyList() {
		return dutyList;
	}

	public ArrayList<GeniusInfo> getGeniusInfoList() {
		return geniusInfoList;
	}

	public int getGrowGrade() {
		return growGrade;
	}

	public String getIntr() {
		return intr;
	}

	public int getLevel() {
		return level;
	}

	public int getLoginCount() {
		return loginCount;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public String getNetAge() {
		return netAge;
	}

	public String getProvince() {
		return province;
	}

	public int getRankLevel() {
		return rankLevel;
	}

	public String getRegDate() {
		return regDate;
	}

	public int getScore() {
		return score;
	}

	public String getSex() {
		return sex;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isVIP() {
		return isVas == 1;
	}

	public void setBirthday(final String birthday) {
		this.birthday = birthday;
	}

	public void setCity(final String city) {
		this.city = city;
	}

	public void setDutyList(final List<UserDuty> dutyList) {
		this.dutyList = dutyList;
	}

	public void setGeniusInfoList(final ArrayList<GeniusInfo> geniusInfoList) {
		this.geniusInfoList = geniusInfoList;
	}

	public void setGrowGrade(final int growGrade) {
		this.growGrade = growGrade;
	}

	public void setIntr(final String intr) {
		this.intr = intr;
	}

	/**
	 * Converts the boolean back to the 1/0 integer form that isVIP reads.
	 */
	public void setIsVas(final boolean isVas) {
		this.isVas = isVas ? 1 : 0;
	}

	public void setLevel(final int level) {
		this.level = level;
	}

	public void setLoginCount(final int loginCount) {
		this.loginCount = loginCount;
	}

	public void setLoginTime(final String loginTime) {
		this.loginTime = loginTime;
	}

	public void setNetAge(final String netAge) {
		this.netAge = netAge;
	}

	public void setProvince(final String province) {
		this.province = province;
	}

	public void setRankLevel(final int rankLevel) {
		this.rankLevel = rankLevel;
	}

	public void setRegDate(final String regDate) {
		this.regDate = regDate;
	}

	public void setScore(final int score) {
		this.score = score;
	}

	public void setSex(final String sex) {
		this.sex = sex;
	}

	public void setUserId(final int userId) {
		this.userId = userId;
	}

	public void setUserName(final String userName) {
		this.userName = userName;
	}

	public UserInfoBo() {
	}

	/**
	 * 从userPage接口中获取精华精彩的信息
	 */
	public ArrayList<GeniusInfo> getGeniusInfoList(final JSONObject json) throws JSONException {
		ArrayList<GeniusInfo> list = new ArrayList<GeniusInfo>();
		// Each element of geniusInfo becomes one GeniusInfo in array order, and getJSONArray
		// throws JSONException when the key is missing or not an array. The list is returned to
		// the caller and not stored in this object.
		JSONArray jsonArray = json.getJSONArray("geniusInfo");
		if (jsonArray != null) {
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				list.add(new GeniusInfo(jsonArray.getJSONObject(i)));
			}
		}
		return list;
	}

	private UserInfoBo(final JSONObject json) throws JSONException {
		// Runs the no-argument constructor, then fills the fields through parse.
		this();
		parse(json);
	}
}
