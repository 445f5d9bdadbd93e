package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天涯币帐户基本信息
 */
public class TybAccountInfoBo extends Entity {

    private static final long serialVersionUID = 7949950011787020557L;

    /**
     * Status codes compared against status: -3 means no account has been opened and 0 means
     * frozen. Any other value counts as open and not frozen.
     */
    private static final int ACCOUNT_NOT_OPEN = -3; // 帐户未开通

    private static final int ACCOUNT_FREEZED = 0; // 帐户冻结

    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new TybAccountInfoBo(json);
        }
    };

    private long userId; // 用户Id（必填）

    private String userName; // 用户名（必填）

    private long lastDepositTime; // 最近转入时间（必填）

    /**
     * Kept as a String, as is tybFreeze, so it must be converted before any arithmetic.
     */
    private String tybBalance; // 帐户天涯币余额（必填）

    private int status; // 帐户状态（必填）

    private String tybEmail; // 帐户邮箱（必填）

    private String tybFreeze; // 帐户的冻结金额（必填）

    private int count; // 新的入帐笔数（必填）

    public int getCount() {
        return count;
    }

    public long getLastDepositTime() {
        return lastDepositTime;
    }

    /**
     * Getter for property 'status'.
     * 
     * @return Value for property 'status'.
     */
    public int getStatus() {
        return status;
    }

    public String getTybBalance() {
        return tybBalance;
    }

    public String getTybEmail() {
        return tybEmail;
    }

    public String getTybFreeze() {
        return tybFreeze;
    }

    /**
     * Getter for property 'userId'.
     * 
     * @return Value for property 'userId'.
     */
    public long getUserId() {
        return userId;
    }

    /**
     * Getter for property 'userName'.
     * 
     * @return Value for property 'userName'.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 帐户是否冻结
     * 
     * @return 为true则帐户已冻结
     */
    public boolean isFreezed() {
        return status == ACCOUNT_FREEZED;
    }

    /**
     * 是否未开通天涯币帐户
     * 
     * @return 为true则没有开通天涯币帐户
     */
    public boolean isNotOpenAcctount() {
        return ACCOUNT_NOT_OPEN == status;
    }

    /**
     * 是否已开通天涯币帐户
     * 
     * @return 为true则已开通天涯币帐户
     */
    public boolean isOpenAcctount() {
        // This is the exact complement of isNotOpenAcctount(), so a frozen account (status 0)
        // still reports as open. Check isFreezed() separately.
        return ACCOUNT_NOT_OPEN != status;
    }

    /**
     * Setter for property 'count'.
     *
     * @param count Value to set for property 'count'.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Setter for property 'lastDepositTime'.
     * 
     * @param lastDepositTime Value to set for property 'lastDepositTime'.
     */
    public void setLastDepositTime(long lastDepositTime) {
        this.lastDepositTime = lastDepositTime;
    }

    /**
     * Setter for property 'status'.
     * 
     * @param status Value to set for property 'status'.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Setter for property 'tybBalance'.
     * 
     * @param tybBalance Value to set for property 'tybBalance'.
     */
    public void setTybBalance(String tybBalance) {
        this.tybBalance = tybBalance;
    }

    /**
     * Setter for property 'tybEmail'.
     * 
     * @param tybEmail Value to set for property 'tybEmail'.
     */
    public void setTybEmail(String tybEmail) {
        this.tybEmail = tybEmail;
    }

    /**
     * Setter for property 'tybFreeze'.
     * 
     * @param tybFreeze Value to set for property 'tybFreeze'.
     */
    public void setTybFreeze(String tybFreeze) {
        this.tybFreeze = tybFreeze;
    }

    /**
     * Setter for property 'userId'.
     * 
     * @param userId Value to set for property 'userId'.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Setter for property 'userName'.
     * 
     * @param userName Value to set for property 'userName'.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public TybAccountInfoBo() {
    }

    /**
     * Reads camelCase keys. The status default passed is -1, which matches neither code, so if
     * that default is used isFreezed() is false and isOpenAcctount() is true. Balance and frozen
     * amount stay strings exactly as given, with no numeric parsing here. The constructor declares
     * no checked exception, so it never throws JSONException.
     */
    public TybAccountInfoBo(JSONObject jsonObject) {

        userId = JSONUtil.getLong(jsonObject, "userId", 0L);
        userName = JSONUtil.getString(jsonObject, "userName", "");
        lastDepositTime = JSONUtil.getLong(jsonObject, "lastDepositTime", 0L);
        tybBalance = JSONUtil.getString(jsonObject, "tybBalance", "");
        status = JSONUtil.getInt(jsonObject, "status", -1);
        tybEmail = JSONUtil.getString(jsonObject, "tybEmail", "");
        tybFreeze = JSONUtil.getString(jsonObject, "tybFreeze", "");
        count = JSONUtil.getInt(jsonObject, "count", 0);
    }
}
