/*
 * Holds eight values read from a JSON object: a grade, its name and six counts. ENTITY_CREATOR
 * lets generic loaders build one through the JSONObject constructor.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementInfoBo extends Entity {
    private int articleCount;
    private int fansCount;
    private int grade;
    private String gradeName;
    private int growLevelCount;
    private int liveCount;
    private int nextGrowLevelCount;
    private int shangCount;

    /**
     * Leaves every count at 0 and gradeName null until parse or the setters fill them in.
     */
    public AchievementInfoBo() {

    }

    public int getArticleCount() {
        return articleCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getGrade() {
        return grade;
    }

    public String getGradeName() {
        return gradeName;
    }

    public int getGrowLevelCount() {
        return growLevelCount;
    }

    public int getLiveCount() {
        return liveCount;
    }

    public int getNextGrowLevelCount() {
        return nextGrowLevelCount;
    }

    public int getShangCount() {
        return shangCount;
    }

    /**
     * Each key is read through JSONUtil with "" or 0 given as the fallback. All eight fields are
     * overwritten, so a second call replaces earlier values rather than merging with them.
     */
    public void parse(JSONObject json) throws JSONException {
        setGradeName(JSONUtil.getString(json, "gradeName", ""));
        setGrade(JSONUtil.getInt(json, "grade", 0));
        setArticleCount(JSONUtil.getInt(json, "articleCount", 0));
        setFansCount(JSONUtil.getInt(json, "fansCount", 0));
        setLiveCount(JSONUtil.getInt(json, "liveCount", 0));
        setGrowLevelCount(JSONUtil.getInt(json, "growLevelCount", 0));
        setShangCount(JSONUtil.getInt(json, "shangCount", 0));
        setNextGrowLevelCount(JSONUtil.getInt(json, "nextGrowLevelCount", 0));
    }

    public void setArticleCount(int articleCount) {
        this.articleCount = articleCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public void setGrowLevelCount(int growLevelCount) {
        this.growLevelCount = growLevelCount;
    }

    public void setLiveCount(int liveCount) {
        this.liveCount = liveCount;
    }

    public void setNextGrowLevelCount(int nextGrowLevelCount) {
        this.nextGrowLevelCount = nextGrowLevelCount;
    }

    public void setShangCount(int shangCount) {
        this.shangCount = shangCount;
    }

    /**
     * Builds and fills the object in one step; any JSONException from parse propagates to the
     * caller.
     */
    public AchievementInfoBo(JSONObject json) throws JSONException {
        parse(json);
    }

    /**
     * A single shared creator with no state; each call returns a new instance.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new AchievementInfoBo(json);
        }
    };
}
