/*
 * Holds a member's id and display name, parsed from JSON through ENTITY_CREATOR or set directly.
 * The id is also exposed through the IUserIdReable interface via getUserId.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberBo extends Entity implements IUserIdReable {
  private static final long serialVersionUID = 1L;

  public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
    @Override
    public Entity createFromJSONObject(JSONObject json) throws JSONException {
      return new MemberBo(json);
    }
  };

  private int userId;
  private String userName;

  private void parse(JSONObject json) throws JSONException {
    this.userId = JSONUtil.getInt(json, "userId", 0);
    // Accepts two spellings of the name key. userName is used whenever that key exists, even if
    // its value is empty. name is read only when userName is absent, and the empty string is the
    // fallback when neither is present.
    if (json.has("userName")) {
      userName = JSONUtil.getString(json, "userName", "");
    } else {
      userName = JSONUtil.getString(json, "name", "");
    }
  }

  @Override
  public int getUserId() {
    return userId;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("MemberBo [userId=");
    builder.append(userId);
    builder.append(", userName=");
    builder.append(userName);
    builder.append("]");
    return builder.toString();
  }

  public MemberBo() {
  }

  private MemberBo(JSONObject json) throws JSONException {
    parse(json);
  }
}
