/*
 * Account record read from JSON with snake_case keys. The JSON constructor reads only user_name,
 * user_id and modify_time; mobile number, last login time and dPassword come only from setters.
 * Ordering, equality and hashing all go by userName alone.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户帐号
 * 
 */
public class UserAccount extends Entity {
    private static final long serialVersionUID = -6781791896326166650L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            return new UserAccount(object);
        }

    };

    private Date lastLoginTime;
    private String mobileNumber;
    private String modifyTime;
    private int userId;

    private String userName;

    private String dPassword;

    public UserAccount() {
    }

    /**
     * Passes "" as the default for the two string fields and 0 for user_id.
     */
    public UserAccount(JSONObject obj) {
        this.userName = JSONUtil.getString(obj, "user_name", "");
        this.userId = JSONUtil.getInt(obj, "user_id", 0);
        this.modifyTime = JSONUtil.getString(obj, "modify_time", "");
    }

    /**
     * The same instance gives 0 and any non-UserAccount gives 1. If this account's name is null
     * the result is -1. Otherwise names compare as strings, so "alice" against "bob" is negative.
     */
    public int compareTo(Object obj) {
        if (this == obj) {
            return 0;
        }
        if (!(obj instanceof UserAccount)) {
            return 1;
        }
        if (userName == null) {
            return -1;
        }
        return userName.compareTo(((UserAccount) obj).userName);
    }

    /**
     * An account whose name is null equals only itself, because that case is handled by the
     * identity check before the null test.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserAccount)) {
            return false;
        }
        if (userName == null) {
            return false;
        }
        return userName.equals(((UserAccount) obj).userName);
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getdPassword() {
        return dPassword;
    }

    /**
     * With a null name the hash falls back to Entity's hashCode; otherwise equal names give equal
     * hashes, matching equals.
     */
    @Override
    public int hashCode() {
        if (userName == null) {
            return super.hashCode();
        }
        return userName.hashCode();
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setdPassword(String dPassword) {
        this.dPassword = dPassword;
    }
}
