package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人的bo
 * 
 */
public final class PeopleBo extends Entity implements IUserIdReable {
    private static final long serialVersionUID = 1L;
    /**
     * Shared factory used by list parsers such as PeopleList. It always returns a PeopleBo, so
     * callers may cast its result.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new PeopleBo(json);
        }
    };
    private int userId;
    private String userName;
    private String intro;
    private int fansNum;
    private String city;
    private String province;
    private String age;
    private String constellation;
    private String lastlogin;
    private int sex;
    private int follow;
    
    /**
     * Every field is read with a fallback, 0 for numbers and an empty string for text, so a sparse
     * object still yields a usable instance. JSON keys not listed here are ignored.
     */
    private void parse(JSONObject jsonObject) throws JSONException {
       // The user ID comes from the key "id", not "userId".
       this.userId = JSONUtil.getInt(jsonObject, "id", 0);
        this.userName = JSONUtil.getString(jsonObject, "name", "");
        this.fansNum = JSONUtil.getInt(jsonObject, "fansNum", 0);
        this.intro = JSONUtil.getString(jsonObject, "intro", "");
        this.city = JSONUtil.getString(jsonObject, "city", "");
        this.province = JSONUtil.getString(jsonObject, "province", "");
        // age is kept as text, as received, and is not turned into a number.
        this.age = JSONUtil.getString(jsonObject, "age", "");
        this.constellation = JSONUtil.getString(jsonObject, "constellation", "");
        this.lastlogin = JSONUtil.getString(jsonObject, "lastlogin", "");
        this.sex = JSONUtil.getInt(jsonObject, "sex", 0);
        this.follow = JSONUtil.getInt(jsonObject, "follow", 0);

    }

    /**
     * @return the Age
     */
    public String getAge() {
        return age;
    }

    /**
     * @return the City
     */
    public String getCity() {
        return city;
    }

    /**
     * @return the constellation
     */
    public String getConstellation() {
        return constellation;
    }

    /**
     * @return the FansNum
     */
    public int getFansNum() {
        return fansNum;
    }

    /**
     * @return the Follow
     */
    public int getFollow() {
        return follow;
    }

    /**
     * @return the Intro
     */
    public String getIntro() {
        return intro;
    }

    /**
     * @return the Lastlogin
     */
    public String getLastlogin() {
        return lastlogin;
    }

    /**
     * @return the province
     */
    public String getProvince() {
        return province;
    }

    /**
     * @return the sex
     */
    public int getSex() {
        return sex;
    }

    /**
     * @return the userId
     */
    @Override
    public int getUserId() {
        // Required by IUserIdReable. It returns 0 when the JSON had no "id".
        return userId;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param age the Age to set
     */
    public void setAge(String age) {
        this.age = age;
    }

    /**
     * @param city the City to set
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @param constellation the constellation to set
     */
    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    /**
     * @param fansNum the FansNum to set
     */
    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    /**
     * @param follow the Follow to set
     */
    public void setFollow(int follow) {
        this.follow = follow;
    }

    /**
     * @param intro the Intro to set
     */
    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * @param lastlogin the Lastlogin to set
     */
    public void setLastlogin(String lastlogin) {
        this.lastlogin = lastlogin;
    }

    /**
     * @param province the province to set
     */
    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * @param sex the sex to set
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Leaves all strings null and numbers 0 until setters run, unlike the JSON path, which fills
     * text with empty strings.
     */
    public PeopleBo() {
    }

    /**
     * Private, so JSON instances can only be made through ENTITY_CREATOR.
     */
    private PeopleBo(JSONObject json) throws JSONException {
        parse(json);
    }
}
