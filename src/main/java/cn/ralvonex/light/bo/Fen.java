/*
 * Holds a user's score figures read from JSON through ENTITY_CREATOR: score, estimateValue,
 * freezeScore, cochainScore, doUserScore and getUserScore, plus the userId.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class Fen extends Entity {
  public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
    @Override
    public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
      return new Fen(jsonObject);
    }
  };
  private double              freezeScore;
  private double              estimateValue;
  private double              score;
  private double              cochainScore;
  private int                 userId;
  private double              doUserScore;
  private double              getUserScore;

  public double getCochainScore() {
    return cochainScore;
  }

  public double getDoUserScore() {
    return doUserScore;
  }

  public double getEstimateValue() {
    return estimateValue;
  }

  public double getFreezeScore() {
    return freezeScore;
  }

  public double getGetUserScore() {
    return getUserScore;
  }

  public double getScore() {
    return score;
  }

  public int getUserId() {
    return userId;
  }

  public void setEstimateValue(double estimateValue) {
    this.estimateValue = estimateValue;
  }

  public void setScore(double score) {
    this.score = score;
  }


  public Fen() {
  }

  /**
   * Uses optInt and optDouble with no fallback, so a missing userId becomes 0 but any missing
   * score field becomes NaN, not 0. For example, an object holding only score 5 gives getScore()
   * 5.0 and getFreezeScore() NaN. Only score and estimateValue have setters, so the other figures
   * are set only here.
   */
  public Fen(JSONObject jsonObject) throws JSONException {
    this.userId = jsonObject.optInt("userId");
    this.score = jsonObject.optDouble("score");
    this.estimateValue = jsonObject.optDouble("estimateValue");
    cochainScore = jsonObject.optDouble("cochainScore");
    freezeScore = jsonObject.optDouble("freezeScore");
    doUserScore = jsonObject.optDouble("doUserScore");
    getUserScore = jsonObject.optDouble("getUserScore");
  }
}
