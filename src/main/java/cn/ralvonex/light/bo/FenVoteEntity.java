/*
 * Carries the token and vote detail id returned for a vote, read from JSON through ENTITY_CREATOR.
 */
package cn.ralvonex.light.bo;

import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class FenVoteEntity extends Entity {
  public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
    @Override
    public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
      return new FenVoteEntity(jsonObject);
    }
  };

  private String              token;
  private String              voteDetailId;

  /**
   * True only when a non-empty token is present. optString returns an empty string for a missing
   * key, so an absent token reads as false.
   */
  public boolean isGetToken() {
    return !TextUtils.isEmpty(token);
  }

  public FenVoteEntity() {
  }

  public String getToken() {
    return token;
  }

  public String getVoteDetailId() {
    return voteDetailId;
  }

  public FenVoteEntity(JSONObject jsonObject) throws JSONException {
    this.token = jsonObject.optString("token");
    this.voteDetailId = jsonObject.optString("voteDetailId");
  }
}
