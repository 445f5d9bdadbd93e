/*
 * Holds the mobile number of a main account, set either through the setter or from a JSON object
 * by the constructor that ENTITY_CREATOR calls.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAccountBo extends Entity {
  private static final long serialVersionUID = -2983231149650653471L;

  public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
    @Override
    public Entity createFromJSONObject(final JSONObject json) throws JSONException {
      return new MainAccountBo(json);
    }
  };

  private String mobile;

  public MainAccountBo() {
  }

  public String getMobile() {
    return mobile;
  }

  public void setMobile(final String mobile) {
    this.mobile = mobile;
  }

  public MainAccountBo(JSONObject json) {
    // The empty string is passed as the fallback for a missing mobile key, whereas the no-argument
    // constructor leaves mobile null.
    mobile = JSONUtil.getString(json, "mobile", "");
  }
}
