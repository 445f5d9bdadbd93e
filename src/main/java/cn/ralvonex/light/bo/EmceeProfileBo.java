/*
 * Groups a host's profile: the host record, two level-progress records (the host level and the
 * rich level), and fan, follow and amount counts. Instances come from JSON through ENTITY_CREATOR
 * and the JSON constructor, which build the nested EmceeBo and LevelExp objects. The nested
 * LevelExp class holds the distance, ratio, number and name of the next level.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播profile
 */
public class EmceeProfileBo extends Entity {

  private static final long  serialVersionUID = 1L;
  /**
   * Factory for the shared JSON creation code. It passes on the JSONException raised when the
   * emcee key is missing.
   */
  public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
    @Override
    public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
      return new EmceeProfileBo(jsonObject);
    }
  };

  private EmceeBo                 emceeBo;
  private LevelExp                levelExp;
  private LevelExp                richLevelExp;
  private int                     fansNum;
  private int                     followNum;
  private int                     amount;

  public EmceeProfileBo() {
  }

  public int getAmount() {
    return amount;
  }

  public EmceeBo getEmceeBo() {
    return emceeBo;
  }

  public int getFansNum() {
    return fansNum;
  }

  public int getFollowNum() {
    return followNum;
  }

  public LevelExp getLevelExp() {
    return levelExp;
  }

  public LevelExp getRichLevelExp() {
    return richLevelExp;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  public void setEmceeBo(EmceeBo emceeBo) {
    this.emceeBo = emceeBo;
  }

  public void setFansNum(int fansNum) {
    this.fansNum = fansNum;
  }

  public void setFollowNum(int followNum) {
    this.followNum = followNum;
  }

  public void setLevelExp(LevelExp levelExp) {
    this.levelExp = levelExp;
  }

  public void setRichLevelExp(LevelExp richLevelExp) {
    this.richLevelExp = richLevelExp;
  }

  /**
   * The emcee key is required: getJSONObject throws a JSONException when the key is missing or not
   * an object, and that stops the whole build. Both level objects are optional, and their fields
   * stay null when the lookup returns null, so callers should check getLevelExp and
   * getRichLevelExp before use. The three counts default to 0 when absent.
   */
  public EmceeProfileBo(JSONObject jsonObject) throws JSONException {
    setEmceeBo(new EmceeBo(jsonObject.getJSONObject("emcee")));
    JSONObject jsonLevelObj = JSONUtil.getJSONObject(jsonObject, "levelExp");
    if (jsonLevelObj != null) {
      setLevelExp(new LevelExp(jsonLevelObj));
    }
    JSONObject jsonRichLevelObj = JSONUtil.getJSONObject(jsonObject, "richLevelExp");
    if (jsonRichLevelObj != null) {
      setRichLevelExp(new LevelExp(jsonRichLevelObj));
    }
    setFansNum(JSONUtil.getInt(jsonObject, "fansNum", 0));
    setFollowNum(JSONUtil.getInt(jsonObject, "followNum", 0));
    setAmount(JSONUtil.getInt(jsonObject, "amount", 0));
  }

  /**
   * Progress toward the next level. The profile uses it for both the host level and the rich
   * level.
   */
  public static class LevelExp extends Entity {
    private static final long serialVersionUID = 1L;

    public LevelExp() {
    }

    /**
     * 下一级距离
     */
    private int    nextLevelScore;
    private int    nextLevelRat;
    private int    nextLevel;
    /**
     * 下一级等级名
     */
    private String nextLevelName;

    public int getNextLevel() {
      return nextLevel;
    }

    public String getNextLevelName() {
      return nextLevelName;
    }

    public int getNextLevelRat() {
      return nextLevelRat;
    }

    public int getNextLevelScore() {
      return nextLevelScore;
    }

    public void setNextLevel(int nextLevel) {
      this.nextLevel = nextLevel;
    }

    public void setNextLevelName(String nextLevelName) {
      this.nextLevelName = nextLevelName;
    }

    public void setNextLevelRat(int nextLevelRat) {
      this.nextLevelRat = nextLevelRat;
    }

    public void setNextLevelScore(int nextLevelScore) {
      this.nextLevelScore = nextLevelScore;
    }

    /**
     * Each missing key falls back to 0, or to an empty string for the name, so a partial object
     * still gives a usable record.
     */
    public LevelExp(JSONObject jsonObject) throws JSONException {
      nextLevelScore = JSONUtil.getInt(jsonObject, "nextLevelScore", 0);
      nextLevelRat = JSONUtil.getInt(jsonObject, "nextLevelRat", 0);
      nextLevel = JSONUtil.getInt(jsonObject, "nextLevel", 0);
      nextLevelName = JSONUtil.getString(jsonObject, "nextLevelName", "");
    }
  }

}
