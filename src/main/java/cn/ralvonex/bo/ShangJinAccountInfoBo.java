/*
 * Holds a user's reward-money account: balance, frozen amount, received and sent totals,
 * settlement rate, status and timestamps. Unlike the other entities here, the JSON constructor is
 * public and reads every field through JSONUtil with a zero or empty-string default, so it
 * declares no JSONException. isNotOpenAccount is the only derived value, and it is read from
 * status.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐户信息
 */
public class ShangJinAccountInfoBo extends Entity {

    private static final long serialVersionUID = 7693858114293556293L;

    /**
     * Factory that delegates to the public JSON constructor.
     */
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new ShangJinAccountInfoBo(jsonObject);
        }
    };

	/** 该状态是指提现帐号 还未开户 */
    private static final int STATUS_NOT_OPENED = -3;

    /** 创建时间 */
	private long createTime;
    /** 账户类型 */
	private int type;
    /** 昵称 */
    private String userName;
    /** 账户ID,既: userId */
    private long userId;
    /** 账户金额 */
    private double balance;
    /** 结算率 */
    private double rate;
    /** 已收打赏 */
    private double incomeTotal;
    /** 状态 -3未开户 */
    private int status;
    /** 冻结金额 */
    private double freeze;
    /** 用户打赏出去的金额 */
    private double sentTotal;
    /** 更新时间 */
    private long updateTime;
	
	
    public ShangJinAccountInfoBo() {
		super();
    }

	public double getSentTotal() {
		return sentTotal;
	}

	public double getBalance() {
		return balance;
	}
	public long getCreateTime() {
		return createTime;
	}
	public double getFreeze() {
		return freeze;
	}
	
	public double getRate() {
		return rate;
	}
	public double getIncomeTotal() {
		return incomeTotal;
	}
	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	public long getUpdateTime() {
		return updateTime;
	}
	public long getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}




	/**是否未开户 */
	public boolean isNotOpenAccount() {
		// True only for status -3; because the JSON constructor passes 0 as the status default, a
		// payload without status reads as an opened account.
		return status == STATUS_NOT_OPENED;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setFreeze(double freeze) {
		this.freeze = freeze;
	}
	public void setRate(double rate) {
		this.rate = rate;
	}

	/**
	 * 这边的类型强制转换要注意
	 */
	public void setSentTotal(long sentTotal) {
		// The long argument widens to the double field, so only whole amounts can be set this way.
		this.sentTotal = sentTotal;
	}
	public void setIncomeTotal(double incomeTotal) {
		this.incomeTotal = incomeTotal;
	}

	public void setStatus(int status) {
        this.status = status;
    }

	public void setType(int type) {
		this.type = type;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Reads each field on its own, passing 0 for numbers and "" for userName as defaults. For
	 * example, {"status": -3} gives an unopened account whose other values are those defaults.
	 */
	public ShangJinAccountInfoBo(JSONObject js) {
		this.createTime = JSONUtil.getLong(js, "createTime", 0L);
		this.balance = JSONUtil.getDouble(js, "balance", 0.0);
		this.incomeTotal = JSONUtil.getDouble(js, "incomeTotal", 0.0);
		this.rate = JSONUtil.getDouble(js, "rate", 0.0);
		this.updateTime = JSONUtil.getLong(js, "updateTime", 0L);
		this.status = JSONUtil.getInt(js,"status",0);
		this.freeze = JSONUtil.getDouble(js, "freeze", 0.0);
		this.userId = JSONUtil.getLong(js, "userId", 0L);
		this.userName = JSONUtil.getString(js, "userName", "");
		this.sentTotal = JSONUtil.getDouble(js, "sentTotal", 0.0);
		this.type = JSONUtil.getInt(js,"type",0);
	}

}
