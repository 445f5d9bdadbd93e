/*
 * Turns one reward task record from JSON into a RewardDetail, including three nested collections:
 * pay history, rewarding users and joined users. The only constructor is private and runs parse,
 * so outside code gets instances through ENTITY_CREATOR. parse reads the flat fields first and
 * splits the "target" string into a section and a post id. It then decodes payHistory, rewardList
 * and joinList, each of which arrives as a JSON string that must be parsed a second time. PayInfo
 * and RewardUser can be built only inside this class, while JoinInfo also has its own creator and
 * a public empty constructor.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打赏一个帖子详细信息
 */
public class RewardDetail extends Entity {

    private static final long serialVersionUID = 1L;
    /**
     * Factory for the JSON layer; it calls the private constructor, so a malformed nested
     * collection surfaces as the JSONException declared here.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        @SuppressWarnings("unchecked")
        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            return new RewardDetail(object);
        }
    };
    /**
     * Kept as text. parse passes "0" as the fallback for money and remainMoney, where the other
     * text fields get an empty string.
     */
    private String remainMoney;
    private String taskId;
    private long createTime;
    private long endTime;
    private int status;
    private int userId;
    private String userName;
    private String postTitle;
    /**
     * postSection and postId stay null unless "target" splits into exactly two parts.
     */
    private String postSection;
    private String postId;
    private String money;
    /**
     * These three lists are public as well as reachable through getters and setters. parse always
     * replaces them with new lists, which are empty when the matching JSON string comes back
     * empty.
     */
    public List<PayInfo> payInfos;
    public List<RewardUser> rewardUsers;
    public List<JoinInfo> joinInfos;
    /**
     * totalRewards comes from the "total" key inside rewardList, and total comes from the "total"
     * inside joinList. Each stays 0 when its string is empty, and neither is checked against the
     * number of entries parsed.
     */
    private int totalRewards;
    private int total;

    public long getCreateTime() {
        return createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<JoinInfo> getJoinInfos() {
        return joinInfos;
    }

    public String getMoney() {
        return money;
    }

    public List<PayInfo> getPayInfos() {
        return payInfos;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostSection() {
        return postSection;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public String getRemainMoney() {
        return remainMoney;
    }

    public List<RewardUser> getRewardUsers() {
        return rewardUsers;
    }

    public int getStatus() {
        return status;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getTotal() {
        return total;
    }

    public int getTotalRewards() {
        return totalRewards;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setJoinInfos(List<JoinInfo> joinInfos) {
        this.joinInfos = joinInfos;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setPayInfos(List<PayInfo> payInfos) {
        this.payInfos = payInfos;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setPostSection(String postSection) {
        this.postSection = postSection;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public void setRemainMoney(String remainMoney) {
        this.remainMoney = remainMoney;
    }

    public void setRewardUsers(List<RewardUser> rewardUsers) {
        this.rewardUsers = rewardUsers;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalRewards(int totalRewards) {
        this.totalRewards = totalRewards;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private RewardDetail(JSONObject object) throws JSONException {
        parse(object);
    }

    private void parse(JSONObject object) throws JSONException {
        // Some keys differ from the field names: "taskID", "userID" and "artTitle" feed taskId,
        // userId and postTitle.
        taskId = JSONUtil.getString(object, "taskID", "");
        createTime = JSONUtil.getLong(object, "createTime", 0);
        endTime = JSONUtil.getLong(object, "endTime", 0);
        status = JSONUtil.getInt(object, "status", 0);
        userId = JSONUtil.getInt(object, "userID", 0);
        money = JSONUtil.getString(object, "money", "0");
        remainMoney = JSONUtil.getString(object, "remainMoney", "0");
        userName = JSONUtil.getString(object, "userName", "");
        postTitle = JSONUtil.getString(object, "artTitle", "");
        String target = JSONUtil.getString(object, "target", "");
        // "abc-123" gives postSection "abc" and postId "123". "a-b-c" (three parts), "abc" (one
        // part) and "abc-" (one part, because String.split drops trailing empty strings) all leave
        // both fields untouched.
        if (!TextUtils.isEmpty(target)) {
            String[] tar = target.split("-");
            if (tar.length == 2) {
                postSection = tar[0];
                postId = tar[1];
            }
        }

        // All three collections arrive as strings that contain JSON, so each is parsed again here;
        // text that is not valid JSON makes the constructor throw JSONException.
        String payHistory = JSONUtil.getString(object, "payHistory", "");
        String rewardList = JSONUtil.getString(object, "rewardList", "");
        String joinList = JSONUtil.getString(object, "joinList", "");
        // The lists are created before the emptiness checks, so after parsing a caller gets an
        // empty list rather than null.
        payInfos = new ArrayList<PayInfo>();
        if (!TextUtils.isEmpty(payHistory)) {
            // payHistory holds a bare JSON array, unlike the other two strings, which wrap their
            // array in an object.
            JSONArray jsonArray = new JSONArray(payHistory);
            for (int index = 0; index < jsonArray.length(); index++) {
                PayInfo info = new PayInfo(jsonArray.getJSONObject(index));
                payInfos.add(info);
            }
        }
        rewardUsers = new ArrayList<RewardUser>();
        if (!TextUtils.isEmpty(rewardList)) {
            // rewardList has the form {"total":n,"list":[...]}. optJSONArray returns null when
            // "list" is missing or not an array. The loop condition checks for that null, so
            // totalRewards is still read when there are no entries.
            JSONObject jsonObject = new JSONObject(rewardList);
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            totalRewards = JSONUtil.getInt(jsonObject, "total", 0);
            for (int index = 0; jsonArray != null && index < jsonArray.length(); index++) {
                RewardUser info = new RewardUser(jsonArray.getJSONObject(index));
                rewardUsers.add(info);
            }
        }
        joinInfos = new ArrayList<JoinInfo>();
        if (!TextUtils.isEmpty(joinList)) {
            // Same layout as rewardList, but "total" goes to the total field and each entry
            // becomes a JoinInfo rather than a RewardUser.
            JSONObject jsonObject = new JSONObject(joinList);
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            total = JSONUtil.getInt(jsonObject, "total", 0);
            for (int index = 0; jsonArray != null && index < jsonArray.length(); index++) {
                JoinInfo info = new JoinInfo(jsonArray.getJSONObject(index));
                joinInfos.add(info);
            }
        }
    }

    /**
     * One entry of the joinList collection: user id, user name, reward text, creation time and a
     * type code. The fields are package-private, so other classes in this package, including
     * RewardUser, read them directly.
     */
    public static class JoinInfo extends Entity {

        private static final long serialVersionUID = 1L;
        public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
            @Override
            @SuppressWarnings("unchecked")
            public Entity createFromJSONObject(JSONObject object) throws JSONException {
                return new JoinInfo(object);
            }
        };
        int userId;
        long createTime;
        String userName;
        String reward;
        int type;

        public long getCreateTime() {
            return createTime;
        }

        public String getReward() {
            return reward;
        }

        public int getType() {
            return type;
        }

        public int getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setReward(String reward) {
            this.reward = reward;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public JoinInfo() {

        }

        private JoinInfo(JSONObject object) throws JSONException {
            parse(object);
        }

        private void parse(JSONObject object) throws JSONException {
            // Uses the same "userID" key spelling as the outer parse. RewardUser reuses this parse
            // unchanged through super(object).
            userId = JSONUtil.getInt(object, "userID", 0);
            reward = JSONUtil.getString(object, "reward", "");
            userName = JSONUtil.getString(object, "userName", "");
            createTime = JSONUtil.getLong(object, "createTime", 0);
            type = JSONUtil.getInt(object, "type", 0);
        }

    }

    /**
     * One entry of the payHistory array: a value under the key "beging", a day count and an amount
     * kept as text. It has no creator and only a private constructor, so only code inside
     * RewardDetail can create it, and parse is where that happens.
     */
    public static class PayInfo extends Entity {

        private static final long serialVersionUID = 1L;
        private long beging;
        private int day;
        private String money;

        public long getBeging() {
            return beging;
        }

        public int getDay() {
            return day;
        }

        public String getMoney() {
            return money;
        }

        public void setBeging(long beging) {
            this.beging = beging;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        private PayInfo(JSONObject object) throws JSONException {
            parse(object);
        }

        private void parse(JSONObject object) throws JSONException {
            // Unlike the outer money field, the fallback here is the empty string, not "0".
            beging = JSONUtil.getLong(object, "beging", 0);
            money = JSONUtil.getString(object, "money", "");
            day = JSONUtil.getInt(object, "day", 0);
        }

    }

    /**
     * Adds nothing to JoinInfo. The separate type only sets rewardList entries apart from joinList
     * entries in the element types of the two lists.
     */
    public static class RewardUser extends JoinInfo {

        private RewardUser(JSONObject object) throws JSONException {
            super(object);
        }

    }

}
