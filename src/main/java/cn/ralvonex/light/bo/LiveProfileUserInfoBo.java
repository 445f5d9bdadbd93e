package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveProfileUserInfoBo extends User {

    /**
     * Public route for JSON creation; the constructor itself is package-private.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new LiveProfileUserInfoBo(json);
        }
    };
    private String intr;
    private String birthday;
    private String sex;
    private String city;
    private int followCount;
    private int fansCount;
    // 级别
    private int rankLevel;

    /**
     * @return the birthday
     */
    public String getBirthday() {
        return birthday;
    }

    /**
     * @return the city
     */
    public String getCity() {
        return city;
    }

    /**
     * @return the fansCount
     */
    public int getFansCount() {
        return fansCount;
    }

    /**
     * @return the followCount
     */
    public int getFollowCount() {
        return followCount;
    }

    /**
     * @return the intr
     */
    public String getIntr() {
        return intr;
    }

    /**
     * @return the rankLevel
     */
    public int getRankLevel() {
        return rankLevel;
    }

    /**
     * @return the sex
     */
    public String getSex() {
        return sex;
    }

    /**
     * Reached from ENTITY_CREATOR and from LiveProfileBo when it parses a nested "userInfo"
     * object.
     */
    LiveProfileUserInfoBo(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        // Base user fields are parsed first. Missing profile keys then become "" for strings and 0
        // for counts and rankLevel.
        super.parse(jsonObject);
        intr = jsonObject.optString("intr");
        birthday = jsonObject.optString("birthday");
        sex = jsonObject.optString("sex");
        city = jsonObject.optString("city");
        rankLevel = jsonObject.optInt("rankLevel");
        followCount = jsonObject.optInt("followCount");
        fansCount = jsonObject.optInt("fansCount");
    }
    
    /**
	 * @param birthday the birthday to set
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}
	
	/**
	 * @param fansCount the fansCount to set
	 */
	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}
	
	/**
	 * @param followCount the followCount to set
	 */
	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}
	
	/**
	 * @param intr the intr to set
	 */
	public void setIntr(String intr) {
		this.intr = intr;
	}
	
	/**
	 * @param rankLevel the rankLevel to set
	 */
	public void setRankLevel(int rankLevel) {
		this.rankLevel = rankLevel;
	}
	
	/**
	 * @param sex the sex to set
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}
}
