/*
 * Models a user profile and fills it from three JSON shapes, each reached through its own creator.
 * ENTITY_CREATOR runs the strict flat parse. TWITTERUSER_CREATOR runs parseInfo on a response
 * whose profile sits under a nested userInfo object. SIMPLE_USER_CREATOR reads only the id and
 * name. Besides the per-instance fields, companyId is static, so whichever instance last parsed or
 * set it decides the value every caller of getCompanyId sees. copy is a fourth route, filling the
 * profile fields from a UserInfoBo.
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
 * 用户对象。
 */
public final class RalvonexUserBo extends Entity implements IUserIdReable {

    private static final long serialVersionUID = 1L;
    /** 来吧类型的职务 */
    private static final String LAIBA = "\u6765\u5427";
    /** 用户名 */
    private String name;
    /** 用户 ID */
    private int id;
    /** 性别 */
    private String sex;
    /** 网龄 **/
    private String netAge;
    /** 注册日期 **/
    private String regDate;
    /** 生日 **/
    private String birthday;
    /** 所在省份 **/
    private String province;
    /** 所在城市 **/
    private String city;
    /** 关注数 */
    private int followCount;
    /** 粉丝数 */
    private int fansCount;
    /** 好友数 */
    private int friendCount;
    /** 发消息数 */
    private int twitterCount;
    /**
     * Filled from aboutMe or intr, and every parse path passes it through HtmlUtils.filterHtml
     * first. copy and setAboutMe store the value as given.
     */
    private String aboutMe;
    /** 是否关注用户方法的用户 */
    private boolean follow;
    /**
     * Set only through setFollowEachOther. None of the parse methods read it from JSON, and the
     * same holds for follow and special.
     */
    private boolean followEachOther;
    /** 是否是好友 */
    private boolean friend;
    /** 是否特别关注 */
    private boolean special;
    /** 所属用户组,高校等版本使用 */
    private String group;

    /** 明星类型（1：演员明星，2：娱乐明星,3:体育明星） */
    private int starType;

    /** 明星说明 */
    private String starDesc;

    /** 明星微指数 */
    private String starUrl;

    /**
     * Stored as an int. parseInfo copies the raw number, setIsVas writes 1 or 0, and isVIP treats
     * only 1 as VIP, so a value such as 2 reads as not VIP.
     */
    private int isVas;
    /** 转发数 */
    private int receiveRetweetCount;
    /** 分享数 */
    private int sendRetweetCount;

    private String sortLetters; // 显示数据拼音的首字母
    /** 用户职务列表 **/
    private List<UserDuty> dutyList;
    /** 用户教育情况列表 **/
    private List<UserEdu> eduList;
    /** 用户职业 **/
    private UserJob userJob;
    /** 是否微博认证 */
    private UserVerify verify;
    /** 用户天涯号列表 */
    private List<UserRalvonexHao> ralvonexHaoList;

    /** 用户@我的数量 ***/
    private int atMeCount;

    private int growGrade;
    private ArrayList<GeniusInfo> geniusInfoList;
    private int loginCount;// 登陆次数
    private int score;// 分数
    private int level;// 等级
    private String loginTime;// 登陆时间
    private int rankLevel;// 等级
    /**
     * Static, so one value is shared by every instance. parseInfo overwrites it whenever a
     * response has a companyId key, and the instance method setCompanyId writes this same shared
     * value.
     */
    private static int companyId = 0;

    /** 用户备注的名字 */
    private String remark;

    /**
     * Uses the strict parse, so a response missing any required key throws JSONException instead
     * of producing a partial user.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new RalvonexUserBo(json);
        }
    };
    /**
     * 关注页面的用户对象 解析工具
     */
    public static final JsonCreator.EntityJsonCreator TWITTERUSER_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            RalvonexUserBo user = new RalvonexUserBo();
            user.parseInfo(json);
            return user;
        }
    };

    /**
     * Fills only id and name. Every other field keeps its Java default, so counts are 0 and lists
     * are null.
     */
    public static final JsonCreator.EntityJsonCreator SIMPLE_USER_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            RalvonexUserBo user = new RalvonexUserBo();
            user.parseSimpleTyUser(json);
            return user;
        }
    };

    public static int getCompanyId() {
        return companyId;
    }

    /**
     * Copies the profile fields, grade, rank and VIP state from a UserInfoBo. Counts, relationship
     * flags, the duty and education lists, verify and remark keep their current values.
     */
    public void copy(UserInfoBo userInfoBo) {
        this.id = userInfoBo.getUserId();
        this.name = userInfoBo.getUserName();
        this.netAge = userInfoBo.getNetAge();
        this.aboutMe = userInfoBo.getIntr();
        this.regDate = userInfoBo.getRegDate();
        this.sex = userInfoBo.getSex();
        this.city = userInfoBo.getCity();
        this.province = userInfoBo.getProvince();
        this.birthday = userInfoBo.getBirthday();
        this.geniusInfoList = userInfoBo.getGeniusInfoList();
        this.setGrowGrade(userInfoBo.getGrowGrade());
        this.setRankLevel(userInfoBo.getRankLevel());
        this.setIsVas(userInfoBo.isVIP());
    }

    /**
     * 获取是否认证信息
     */
    public UserVerify getVerify() {
        return verify;
    }

    /**
     * 设置是否认证信息
     */
    public void setVerify(UserVerify verify) {
        this.verify = verify;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public int getAtMeCount() {
        return atMeCount;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    /**
     * 个人中心显示
     */
    public String getDuty() {
        // Each kept duty adds its name followed by its duty text. A newline follows while the
        // number of entries appended so far is below the last index of the whole list. For two
        // ordinary duties A and B, the result is A's text, a newline, then B's text. A null or
        // empty list gives an empty string.
        StringBuilder buffer = new StringBuilder("");
        if ((dutyList == null) || dutyList.isEmpty()) {
            return buffer.toString();
        }
        int i = 0;
        for (UserDuty duty : dutyList) {
            if (duty.getType().equals(LAIBA)) { // 跳过来吧类型的职务
                continue;
            }
            buffer.append(duty.getName() + duty.getDuty());
            String separator = i < dutyList.size() - 1 ? "\n" : "";
            buffer.append(separator);
            i++;
        }
        return buffer.toString();
    }

    public List<UserDuty> getDutyList() {
        return dutyList;
    }

    public List<UserEdu> getEduList() {
        return eduList;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public ArrayList<GeniusInfo> getGeniusInfoList() {
        return geniusInfoList;
    }

    public String getGroup() {
        return group;
    }

    public int getGrowGrade() {
        return growGrade;
    }

    public int getId() {
        return id;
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

    /**
     * 获取用户名
     *
     * @return 返回 name
     */
    public String getName() {
        return name;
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

    public int getReceiveRetweetCount() {
        return receiveRetweetCount;
    }

    public String getRegDate() {
        return regDate;
    }

    public String getRemark() {
        return remark;
    }

    public int getScore() {
        return score;
    }

    public int getSendRetweetCount() {
        return sendRetweetCount;
    }

    /**
     * 获取性别
     *
     * @return 返回 sex
     */
    public String getSex() {
        return sex;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public String getStarDesc() {
        return starDesc;
    }

    public int getStarType() {
        return starType;
    }

    public String getStarUrl() {
        return starUrl;
    }

    public List<UserRalvonexHao> getRalvonexHaoList() {
        return ralvonexHaoList;
    }

    public int getTwitterCount() {
        return twitterCount;
    }

    @Override
    public int getUserId() {
        return id;
    }

    public UserJob getUserJob() {
        return userJob;
    }

    public boolean isFemale() {
        // Compares with a fixed literal by exact match, so a null or unrecognised sex makes both
        // isFemale and isMale false.
        return "女".equals(sex);
    }

    /**
     * 获取是否关注
     *
     * @return 返回 follow
     */
    public boolean isFollow() {
        return follow;
    }

    public boolean isFollowEachOther() {
        return followEachOther;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isMale() {
        return "男".equals(sex);
    }

    /**
     * 获取是否特别关注
     *
     * @return 返回 special
     */
    public boolean isSpecial() {
        return special;
    }

    /**
     * 获取是否VIP会员
     *
     * @return True指该用户是VIP会员，否则指不是
     */
    public boolean isVIP() {
        return isVas == 1;
    }

    /**
     * 解析粉丝列表
     */
    public void parseFans(JSONObject json) throws JSONException {
        // Reads the same keys as parse but not bFriend, so the friend flag keeps whatever it held
        // before. Every key is read with a get method. A missing key throws JSONException, and any
        // fields assigned before it stay changed.
        this.id = json.getInt("id");// 用户ID
        this.name = json.getString("name");
        this.followCount = json.getInt("followCount");
        this.fansCount = json.getInt("fansCount");
        this.aboutMe = HtmlUtils.filterHtml(json.getString("aboutMe"));
        this.starType = json.getInt("startype");
        this.starDesc = json.getString("stardesc");
        this.starUrl = json.getString("starurl");
    }

    /**
     * 根据返回的json初始化简表的user
     *
     * @param obj
     *            json数据
     */
    public void parseSimpleTyUser(JSONObject obj) {
        // Passes -1 and an empty string as the defaults to JSONUtil. This id default differs from
        // the 0 that parseInfo passes for the same userId key.
        this.id = JSONUtil.getInt(obj, "userId", -1);
        this.name = JSONUtil.getString(obj, "userName", "");
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public void setAtMeCount(int atMeCount) {
        this.atMeCount = atMeCount;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompanyId(int companyId) {
        // Writes the static field, so calling it on any one instance changes the value for all of
        // them.
        RalvonexUserBo.companyId = companyId;
    }

    public void setDutyList(List<UserDuty> dutyList) {
        this.dutyList = dutyList;
    }

    public void setEduList(List<UserEdu> eduList) {
        this.eduList = eduList;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    /**
     * 设置是否关注
     *
     * @param follow
     *            要设置的 follow
     */
    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public void setFollowEachOther(boolean followEachOther) {
        this.followEachOther = followEachOther;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public void setGeniusInfoList(ArrayList<GeniusInfo> geniusInfoList) {
        this.geniusInfoList = geniusInfoList;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setGrowGrade(int growGrade) {
        this.growGrade = growGrade;
    }

    /**
     * 设置用户 ID
     *
     * @param id
     *            要设置的 id
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setIsVas(boolean isVas) {
        this.isVas = isVas ? 1 : 0;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * 设置用户名
     *
     * @param name
     *            要设置的 name
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setNetAge(String netAge) {
        this.netAge = netAge;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRankLevel(int rankLevel) {
        this.rankLevel = rankLevel;
    }

    public void setReceiveRetweetCount(int receiveRetweetCount) {
        this.receiveRetweetCount = receiveRetweetCount;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSendRetweetCount(int sendRetweetCount) {
        this.sendRetweetCount = sendRetweetCount;
    }

    /**
     * 设置性别
     *
     * @param sex
     *            要设置的 sex
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * 设置是否特别关注
     *
     * @param special
     *            要设置的 special
     */
    public void setSpecial(boolean special) {
        this.special = special;
    }

    public void setStarDesc(String starDesc) {
        this.starDesc = starDesc;
    }

    public void setStarType(int starType) {
        this.starType = starType;
    }

    public void setStarUrl(String starUrl) {
        this.starUrl = starUrl;
    }

    public void setRalvonexHaoList(List<UserRalvonexHao> ralvonexHaoList) {
        this.ralvonexHaoList = ralvonexHaoList;
    }

    public void setTwitterCount(int twitterCount) {
        this.twitterCount = twitterCount;
    }

    public void setUserJob(UserJob userJob) {
        this.userJob = userJob;
    }

    public RalvonexUserBo() {
        super();
    }

    public static ArrayList<GeniusInfo> getGeniusInfoList(JSONObject json) throws JSONException {
        // Never returns null: without a geniusInfo key the result is an empty list. parseInfo
        // calls it with the nested userInfo object, so the key is looked up there, not at the top
        // level. Each element must be an object, or getJSONObject throws.
        ArrayList<GeniusInfo> infoList = new ArrayList<GeniusInfo>();
        if (json.has("geniusInfo")) {
            JSONArray infoArr = json.getJSONArray("geniusInfo");
           if (infoArr != null) { 
               int size = infoArr.length();
               for (int i=0;i<size;i++) {
                   GeniusInfo info = new GeniusInfo(infoArr.getJSONObject(i));
                   infoList.add(info);
               }
           }
        }
        return infoList;
    }

    private void parse(JSONObject json) throws JSONException {
        // Reads the flat user shape. The keys id, name, followCount, fansCount, aboutMe, startype,
        // stardesc and starurl are required, and the first missing one throws JSONException.
        this.id = json.getInt("id");// 用户ID
        this.name = json.getString("name");
        this.followCount = json.getInt("followCount");
        this.fansCount = json.getInt("fansCount");
        this.aboutMe = HtmlUtils.filterHtml(json.getString("aboutMe"));
        // optInt yields 0 for an absent key, so a missing bFriend means not a friend. Only exactly
        // 1 marks a friend.
        this.friend = json.optInt("bFriend") == 1;
        this.starType = json.getInt("startype");
        this.starDesc = json.getString("stardesc");
        this.starUrl = json.getString("starurl");
    }

    /**
     * Reads the counts and isVas from the top level, profile fields from the nested userInfo
     * object, then the account list, companyId and career. When userInfo is absent, none of the
     * profile fields are assigned. dutyList, eduList, verify, ralvonexHaoList and userJob are
     * assigned only when their key is present, so on a fresh instance they stay null.
     */
    private void parseInfo(JSONObject json) throws JSONException {
        // 尝试取出各个数据，有就设置为值，没有就用默认值
        this.followCount = JSONUtil.getInt(json, "followCount", 0);
        this.fansCount = JSONUtil.getInt(json, "fansCount", 0);
        this.friendCount = JSONUtil.getInt(json, "friendCount", 0);
        this.isVas = JSONUtil.getInt(json, "isVas", 0);
        if (json.has("userInfo")) {
            JSONObject obj = json.getJSONObject("userInfo");
            this.id = JSONUtil.getInt(obj, "userId", 0);
            this.name = JSONUtil.getString(obj, "userName", "");
            this.netAge = JSONUtil.getString(obj, "netAge", "");
            this.aboutMe = HtmlUtils.filterHtml(JSONUtil.getString(obj, "intr", ""));
            this.regDate = JSONUtil.getString(obj, "regDate", "");
            this.sex = JSONUtil.getString(obj, "sex", "");
            this.city = JSONUtil.getString(obj, "city", "");
            this.province = JSONUtil.getString(obj, "province", "");
            this.birthday = JSONUtil.getString(obj, "birthday", "");
            this.loginTime = JSONUtil.getString(obj, "loginTime", "");
            this.growGrade = JSONUtil.getInt(obj, "growGrade", 0);
            this.loginCount = JSONUtil.getInt(obj, "loginCount", 0);
            this.score = JSONUtil.getInt(obj, "score", 0);
            this.level = JSONUtil.getInt(obj, "level", 0);
            this.rankLevel = JSONUtil.getInt(obj, "rankLevel", 0);
            // optJSONArray returns null when duty is absent or not an array, which leaves dutyList
            // untouched. An empty array gives an empty list. Each element is cast to JSONObject,
            // so a non-object element throws ClassCastException.
            JSONArray arr = obj.optJSONArray("duty");// 解析duty设置
            if (arr != null) {
                this.dutyList = new ArrayList<UserDuty>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject dutyJson = (JSONObject) arr.get(i);
                    UserDuty duty = new UserDuty(dutyJson);
                    this.dutyList.add(duty);
                }
            }

            JSONObject verifyObject = obj.optJSONObject("verify");
            if (verifyObject != null) {
                // An empty verify object is treated like an absent one, so verify stays unset
                // rather than holding an empty UserVerify.
                if (verifyObject.length() > 0) {
                    this.verify = new UserVerify(verifyObject);
                }
            }

            // Follows the same rules as duty: absent leaves eduList untouched, an empty array
            // gives an empty list, and a non-object element throws ClassCastException.
            JSONArray eduArr = obj.optJSONArray("education");// 解析教育结果
            if (eduArr != null) {
                this.eduList = new ArrayList<UserEdu>();
                for (int i = 0; i < eduArr.length(); i++) {
                    JSONObject edujson = (JSONObject) eduArr.get(i);
                    UserEdu edu = new UserEdu(edujson);
                    this.eduList.add(edu);
                }
            }
            // Always assigned when userInfo exists, so an absent geniusInfo replaces any earlier
            // list with an empty one.
            this.geniusInfoList = RalvonexUserBo.getGeniusInfoList(obj);
        }

        if (json.has("RalvonexHaoInfo")) {
            // An explicit JSON null is skipped. An empty array also leaves ralvonexHaoList unset
            // rather than making it empty.
            if (json.get("RalvonexHaoInfo") != null && !json.isNull("RalvonexHaoInfo")) {
                JSONArray ralvonexHaoInfoArr = json.getJSONArray("RalvonexHaoInfo");
                if (ralvonexHaoInfoArr != null) {
                    if (ralvonexHaoInfoArr.length() > 0) {
                        // Each element is cast to JSONObject, so a non-object entry throws
                        // ClassCastException and stops parseInfo with the list only partly filled.
                        ralvonexHaoList = new ArrayList<UserRalvonexHao>();
                        for (int i = 0; i < ralvonexHaoInfoArr.length(); i++) {
                            JSONObject obj = (JSONObject) ralvonexHaoInfoArr.get(i);
                            ralvonexHaoList.add(new UserRalvonexHao(obj));
                        }
                    }
                }
            }
        }

        if (json.has("companyId")) {
            // Reached only when the key exists, so a response without it keeps the shared value
            // left by an earlier user.
            companyId = JSONUtil.getInt(json, "companyId", 0);
        }

        if (json.has("career")) {
            // optJSONObject gives null when career is not an object, and UserJob is still
            // constructed with that null.
            JSONObject obj = json.optJSONObject("career");
            userJob = new UserJob(obj);
        }
    }

    /**
     * Private, so the strict parse is reached only through ENTITY_CREATOR.
     */
    private RalvonexUserBo(JSONObject json) throws JSONException {
        parse(json);
    }
}
