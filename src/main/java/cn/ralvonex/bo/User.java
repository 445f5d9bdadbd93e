/*
 * Holds one signed-in user's state: account id, key, cookie, password, third-party login data,
 * tokens and message counts. The private constructor and ENTITY_CREATOR fill it through parse,
 * which accepts several alternative key names and merges into the current field values. toJson
 * writes most of these fields back under keys that parse reads first, so its output can be parsed
 * again. lastLoginTime is stamped on construction and is never read from or written to JSON.
 * equals and hashCode depend only on loginId.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户实体
 * 
 */
public class User extends Entity implements JsonParsable, RewardReceiverInfo {
    private static final long serialVersionUID = 1L;

    /**
     * Factory used to build a User from a JSON object; it goes through the private constructor, so
     * parse runs before lastLoginTime is stamped.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            return new User(object);
        }
    };

    private String accessToken;
    private boolean actived;
    private String cookie;
    /**
     * Absolute time in milliseconds, compared with System.currentTimeMillis by isSessionValid; 0
     * means not set, and toJson then leaves it out.
     */
    private long expiresTime;
    private boolean firstMapping = false;
    private boolean isBindMobile = true;
    private Date lastLoginTime;
    /**
     * The sole identity of a user: equals, hashCode and getRewardReceiverId all read this value.
     */
    private int loginId;
    private String loginKey;

    private String mobileNumber;
    private String mobileToken;

    private String password;
    // 刷新的Token
    private String refreshToken;
    private String ssoType;
    private String ssoUserId;
    private String ssoUserName;
    /**
     * The three message counters are reset to 0 by each parse when their key is absent, so an
     * earlier parse's count does not survive.
     */
    private int systemMessageCount;
    private int totleMessageCount;
    private int userMessageCount;

    private String userName;

    /**
     * Replaced only when parse sees a non-empty "userNames" array; otherwise any earlier value is
     * kept.
     */
    private String[] userNames;

    private int userType;

    private String validateKey;

    // 用户登录类型(1:非SSO，2:SSO)
    public static int USER_NOSSO_TYPE = 1, USER_SSO_TYPE = 2;

    // 第三方登录类型
    public static String TENCENTWEIBO_TYPE = "TencentWeibo", SINAWEIBO_TYPE = "sinaweibo",
            WX_TYPE = "weixin", QQ_TYPE = "qq", RENREN_TYPE = "Renren", QZONE_TYPE = "QZone";

    /**
     * Stamps the creation time as the last login time; callers can overwrite it with
     * setLastLoginTime.
     */
    public User() {
        lastLoginTime = new Date();
    }

    /**
     * parse runs first and lastLoginTime is set afterwards, because no JSON key feeds that field.
     */
    private User(JSONObject object) throws JSONException {
        parse(object);
        lastLoginTime = new Date();
    }

    @Override
    public boolean equals(Object o) {
        // Only loginId is compared, so two users that were never given an id (both 0) are equal
        // even when every other field differs.
        return o instanceof User ? ((User) o).getLoginId() == getLoginId() : false;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getCookie() {
        return cookie;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public int getLoginId() {
        return loginId;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getMobileToken() {
        return mobileToken;
    }

    public String getPassword() {
        return password;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * RewardReceiverInfo is answered from the login fields: the id is loginId and the name is
     * userName.
     */
    public int getRewardReceiverId() {
        return loginId;
    }

    public String getRewardReceiverName() {
        return userName;
    }

    /**
     * 获取第三方登录类型
     * 
     * @return
     */
    public String getSsoType() {
        return ssoType;
    }

    /**
     * 获取第三方登录用的Id,必为String
     * 
     * @return
     */
    public String getSsoUserId() {
        return ssoUserId;
    }

    public String getSsoUserName() {
        return ssoUserName;
    }

    public int getSystemMessageCount() {
        return systemMessageCount;
    }

    public int getTotleMessageCount() {
        return totleMessageCount;
    }

    public int getUserMessageCount() {
        return userMessageCount;
    }

    public String getUserName() {
        return userName;
    }

    public String[] getUserNames() {
        return userNames;
    }

    public int getUserType() {
        return userType;
    }

    public String getValidateKey() {
        return validateKey;
    }

    @Override
    public int hashCode() {
        return loginId;
    }

    public boolean isActived() {
        return actived;
    }

    public boolean isFirstMapping() {
        return firstMapping;
    }

    /**
     * Session是否有效
     * 
     * @return
     */
    public boolean isSessionValid() {
        // A time equal to now still counts as valid; with the default expiresTime of 0 the result
        // is false for any current clock.
        return expiresTime >= System.currentTimeMillis();
    }

    /**
     * Most fields change only when their key is present, but refreshToken, the three counts,
     * mobileNumber, actived and firstMapping are recomputed on every call, so a partial object
     * clears them.
     */
    @Override
    public void parse(JSONObject object) throws JSONException {
        if (object.has("userName")) {
            userName = object.getString("userName");
        }
        if (object.has("password")) {
            password = object.getString("password");
        }
        // When both keys are sent, "userId" wins over "loginId"; in the same way "key" wins over
        // "loginKey".
        if (object.has("userId")) {
            loginId = object.getInt("userId");
        } else if (object.has("loginId")) {
            loginId = object.getInt("loginId");
        }
        if (object.has("key")) {
            loginKey = object.getString("key");
        } else if (object.has("loginKey")) {
            loginKey = object.getString("loginKey");
        }
        // Three keys are tried in order and the first present one fills cookie: "cookie", then
        // "loginIp", then "loginCookie".
        if (object.has("cookie")) {
            cookie = object.getString("cookie");
        } else if (object.has("loginIp")) {
            cookie = object.getString("loginIp");
        } else if (object.has("loginCookie")) {
            cookie = object.getString("loginCookie");
        }
        if (object.has("ssoUserName")) {
            ssoUserName = object.getString("ssoUserName");
        }
        // cookie中含有ac=1表示未激活
        if (TextUtils.isEmpty(cookie) || !cookie.contains("ac=1")) {
            actived = true;
        } else {
            actived = false;
        }
        // True only when the value is exactly 1; a missing key or any other number gives false.
        this.firstMapping = object.optInt("firstMapping", 0) == 1;
        // 获取第三方用户ID
        if (object.has("ssoUserId")) {
            ssoUserId = object.getString("ssoUserId");
        }
        if (object.has("ssoType")) {
            // 获取第三方登录类型
            ssoType = object.getString("ssoType");
        }

        if (object.has("accessToken")) {
            // 获取第三方登录AccessToken
            accessToken = object.getString("accessToken");
        }
        // When the key is missing, refreshToken is reset to null rather than keeping an earlier
        // value.
        refreshToken = object.optString("refreshToken", null);
        if (object.has("expiresTime")) {
            // 第三方登录的有限期
            expiresTime = object.getLong("expiresTime");
        }
        if (object.has("userType")) {
            userType = object.getInt("userType");
        }
        if (object.has("totleMessageCount")) {
            totleMessageCount = object.getInt("totleMessageCount");
        } else {
            totleMessageCount = 0;
        }
        if (object.has("systemMessageCount")) {
            systemMessageCount = object.getInt("systemMessageCount");
        } else {
            systemMessageCount = 0;
        }
        if (object.has("userMessageCount")) {
            userMessageCount = object.getInt("userMessageCount");
        } else {
            userMessageCount = 0;
        }
        // A missing "mobile" clears the number, so toJson will then omit it.
        if (object.has("mobile")) {
            mobileNumber = object.getString("mobile");
        } else {
            mobileNumber = null;
        }
        if (object.has("mobileToken")) {
            mobileToken = object.getString("mobileToken");
        }
        if (object.has("userNames")) {//绑定帐号
            JSONArray array = object.getJSONArray("userNames");
            // An empty array leaves the earlier userNames in place; each element is read as a
            // string in array order.
            if (array != null && array.length() > 0) {
                userNames = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    userNames[i] = array.getString(i);
                }
            }
        }
        if (object.has("validateKey")) {
            validateKey = object.getString("validateKey");
        }
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setActived(boolean actived) {
        this.actived = actived;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public void setFirstMapping(boolean firstMapping) {
        this.firstMapping = firstMapping;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setMobileToken(String mobileToken) {
        this.mobileToken = mobileToken;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setSsoType(String ssoType) {
        this.ssoType = ssoType;
    }

    public void setSsoUserId(String ssoUserId) {
        this.ssoUserId = ssoUserId;
    }

    public void setSsoUserName(String ssoUserName) {
        this.ssoUserName = ssoUserName;
    }

    public void setSystemMessageCount(int systemMessageCount) {
        this.systemMessageCount = systemMessageCount;
    }

    public void setTotleMessageCount(int totleMessageCount) {
        this.totleMessageCount = totleMessageCount;
    }

    public void setUserMessageCount(int userMessageCount) {
        this.userMessageCount = userMessageCount;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserNames(String[] userNames) {
        this.userNames = userNames;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setValidateKey(String validateKey) {
        this.validateKey = validateKey;
    }

    /**
     * Optional strings are written only when non-empty, and expiresTime only when non-zero; the
     * counts are always written. "actived" is written, but parse derives activation from the
     * cookie instead of reading this key. mobileToken, userNames, validateKey, firstMapping and
     * lastLoginTime are not written.
     */
    @Override
    public void toJson(JSONObject obj) throws JSONException {
        obj.put("userId", loginId);
        obj.put("key", loginKey);
        obj.put("userName", userName);
        obj.put("password", password);
        obj.put("cookie", cookie);
        obj.put("actived", actived);
        obj.put("userType", userType);
        if (!TextUtils.isEmpty(ssoUserName)) {
            obj.put("ssoUserName", ssoUserName);
        }
        if (!TextUtils.isEmpty(ssoUserId)) {
            obj.put("ssoUserId", ssoUserId);
        }
        if (!TextUtils.isEmpty(ssoType)) {
            obj.put("ssoType", ssoType);
        }
        if (expiresTime != 0) {
            obj.put("expiresTime", expiresTime);
        }
        if (!TextUtils.isEmpty(accessToken)) {
            obj.put("accessToken", accessToken);
        }
        if (!TextUtils.isEmpty(refreshToken)) {
            obj.put("refreshToken", refreshToken);
        }
        obj.put("totleMessageCount", totleMessageCount);
        obj.put("systemMessageCount", systemMessageCount);
        obj.put("userMessageCount", userMessageCount);
        if (!TextUtils.isEmpty(mobileNumber)) {
            obj.put("mobile", mobileNumber);
        }
    }

    @Override
    public String toString() {
        return "key:" + loginKey + "  userName:" + userName + "  userId:" + loginId + "  cookie:"
                + cookie;
    }

}
