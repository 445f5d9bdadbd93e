/*
 * Holds one administrator entry: user id, display name and balance. The private JSON constructor
 * is reachable only through ENTITY_CREATOR and calls parse. BlogAdminList uses that creator to
 * build each element of its admin array.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 吧主信息
 *
 */
public class BlogAdminInfo extends Entity {

    private int mUserId;
    private int mBalance;
    private String mUserName;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new BlogAdminInfo(jsonObject);
        }
    };

    private void parse(JSONObject jsonObject) throws JSONException {
        // userId is read with getInt and no fallback. An entry without it throws JSONException,
        // which aborts the BlogAdminList being built from the array.
        mUserId = jsonObject.getInt("userId");
        // The name is trimmed first and then passed through HtmlUtils.filterTitleHtml. The balance
        // falls back to 0.
        mUserName = HtmlUtils.filterTitleHtml(JSONUtil.getString(jsonObject, "userName", "").trim());
        mBalance = JSONUtil.getInt(jsonObject, "balance", 0);
    }

    public int getBalance() {
        return mBalance;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public BlogAdminInfo() {
    }

    private BlogAdminInfo(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }
}
