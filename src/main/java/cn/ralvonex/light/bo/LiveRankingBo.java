/*
 * Holds one row of a live-reward ranking and exposes it through LiveRewardRankingListInterface.
 * Four static parse methods map four JSON layouts onto the same fields, each building a fresh
 * instance through its setters. The parse and toJson overrides are empty, so JSON is read only
 * through the four creators. Fields that a layout does not carry keep Java defaults, which shapes
 * what isLiving, isPaidAttention and getLevel report for that list.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.bo.LiveRewardRankingListInterface;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRankingBo extends Entity
        implements JsonParsable, LiveRewardRankingListInterface {

    /**
     * liveStatus 1 means living; any other value, including the default 0, reads as not living.
     */
    private static final int IS_LIVING_INDEX = 1;
    private static final int IS_FOLLOWED_INDEX = 1;
    /**
     * isPaidAttention compares follow against this 0, so any non-zero follow, such as 2, counts as
     * followed, while setPaidAttention only ever stores 1 or 0.
     */
    private static final int IS_UNFOLLOWED_INDEX = 0;

    /**
     * Each creator pairs with one layout; using the wrong one for a response yields zeros and
     * empty names, because every key lookup is given a fallback.
     */
    public static final JsonCreator.EntityJsonCreator FANS_RANKING_ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return fansRankingParse(json);
        }
    };
    public static final JsonCreator.EntityJsonCreator RICHER_RANKING_ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return richerRankingParse(json);
        }
    };
    public static final JsonCreator.EntityJsonCreator ANCHOR_RANKING_ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return anchorRankingParse(json);
        }
    };

    public static final JsonCreator.EntityJsonCreator ANCHOR_TOTAL_RANKING_ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return anchorTotalRankingParse(json);
        }
    };

    private int userId;
    private String userName;
    private int shangRanking;
    private double shangSum;
    private int shangCount;
    private String date;
    private int level;
    private int liveStatus;
    private int follow;

    /**
     * Anchor ranking: reads liveStatus and follow but no level key, so getLevel returns 0 for
     * these rows.
     */
    private static LiveRankingBo anchorRankingParse(JSONObject json) throws JSONException {
        LiveRankingBo rankingBo = new LiveRankingBo();
        rankingBo.setUserId(JSONUtil.getInt(json, "user_id", 0));
        rankingBo.setUserName(JSONUtil.getString(json, "user_name", ""));
        rankingBo.setShangRanking(JSONUtil.getInt(json, "shang_ranking", 0));
        rankingBo.setShangSum(JSONUtil.getDouble(json, "shang_sum", 0.0));
        rankingBo.setShangCount(JSONUtil.getInt(json, "shang_count", 0));
        rankingBo.setDate(JSONUtil.getString(json, "date", ""));
        rankingBo.setLiveStatus(JSONUtil.getInt(json, "liveStatus", 0));
        rankingBo.setFollow(JSONUtil.getInt(json, "follow", 0));
        return rankingBo;
    }

    /**
     * Total anchor ranking: the user id comes from anchorId, the name from anchorName and the sum
     * from totalShang. It is the only layout that fills level, liveStatus and follow together.
     */
    private static LiveRankingBo anchorTotalRankingParse(JSONObject json) throws JSONException {
        LiveRankingBo rankingBo = new LiveRankingBo();
        rankingBo.setUserId(JSONUtil.getInt(json, "anchorId", 0));
        rankingBo.setUserName(JSONUtil.getString(json, "anchorName", ""));
        rankingBo.setShangRanking(JSONUtil.getInt(json, "shang_ranking", 0));
        rankingBo.setShangSum(JSONUtil.getDouble(json, "totalShang", 0.0));
        rankingBo.setShangCount(JSONUtil.getInt(json, "shang_count", 0));
        rankingBo.setDate(JSONUtil.getString(json, "date", ""));
        rankingBo.setLiveStatus(JSONUtil.getInt(json, "liveStatus", 0));
        rankingBo.setFollow(JSONUtil.getInt(json, "follow", 0));
        rankingBo.setLevel(JSONUtil.getInt(json, "level", 0));
        return rankingBo;
    }

    /**
     * Fan ranking: the giver is read from the shang_user_id and shang_user_name keys. liveStatus
     * and follow stay 0, so isLiving and isPaidAttention are false.
     */
    private static LiveRankingBo fansRankingParse(JSONObject json) throws JSONException {
        LiveRankingBo rankingBo = new LiveRankingBo();
        rankingBo.setUserId(JSONUtil.getInt(json, "shang_user_id", 0));
        rankingBo.setUserName(JSONUtil.getString(json, "shang_user_name", ""));
        rankingBo.setShangRanking(JSONUtil.getInt(json, "shang_ranking", 0));
        rankingBo.setShangSum(JSONUtil.getDouble(json, "shang_sum", 0.0));
        rankingBo.setShangCount(JSONUtil.getInt(json, "shang_count", 0));
        rankingBo.setDate(JSONUtil.getString(json, "date", ""));
        rankingBo.setLevel(JSONUtil.getInt(json, "rankLevel", 0));
        return rankingBo;
    }

    /**
     * Richer ranking: the same fields as the fan ranking, but read from the user_id and user_name
     * keys.
     */
    private static LiveRankingBo richerRankingParse(JSONObject json) throws JSONException {
        LiveRankingBo rankingBo = new LiveRankingBo();
        rankingBo.setUserId(JSONUtil.getInt(json, "user_id", 0));
        rankingBo.setUserName(JSONUtil.getString(json, "user_name", ""));
        rankingBo.setShangRanking(JSONUtil.getInt(json, "shang_ranking", 0));
        rankingBo.setShangSum(JSONUtil.getDouble(json, "shang_sum", 0.0));
        rankingBo.setShangCount(JSONUtil.getInt(json, "shang_count", 0));
        rankingBo.setDate(JSONUtil.getString(json, "date", ""));
        rankingBo.setLevel(JSONUtil.getInt(json, "rankLevel", 0));
        return rankingBo;
    }

    public LiveRankingBo() {

    }

    @Override
    public String getAnchorName() {
        // Returns userName whatever the layout, so for fan and richer rows this is the giver's
        // name, not an anchor's.
        return userName;
    }

    public int getFollow() {
        return follow;
    }

    @Override
    public int getId() {

        return userId;
    }

    @Override
    public int getLevel() {
        return level;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    @Override
    public String getPrice() {
        // String.valueOf on a double keeps the decimal part and may switch to exponent form. For
        // example, 1200 gives "1200.0" and 10000000 gives "1.0E7".
        return String.valueOf(shangSum);
    }

    public int getShangRanking() {
        return shangRanking;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public boolean isLiving() {
        return liveStatus == IS_LIVING_INDEX;
    }

    @Override
    public boolean isPaidAttention() {
        // Example: follow read as 1 gives true, 0 gives false.
        return follow != IS_UNFOLLOWED_INDEX;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {

    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    @Override
    public void setPaidAttention(boolean isAttention) {
        // Maps the flag back onto the same 1/0 values that isPaidAttention tests.
        if (isAttention) {
            this.follow = IS_FOLLOWED_INDEX;
        } else {
            this.follow = IS_UNFOLLOWED_INDEX;
        }
    }

    public void setShangCount(int shangCount) {
        this.shangCount = shangCount;
    }

    public void setShangRanking(int shangRanking) {
        this.shangRanking = shangRanking;
    }

    public void setShangSum(double shangSum) {
        this.shangSum = shangSum;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int getGender() {
        // No layout carries a gender, so -1 is returned for every row.
        return -1;
    }

    @Override
    public String getImgUrl() {
        // No layout carries an image URL; callers get null.
        return null;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {

    }
}
