package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天涯币明细记录
 */
public class TybDetailBo extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * The creator's signature allows JSONException, but this constructor declares no checked
     * exception, so it never throws JSONException.
     */
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new TybDetailBo(json);
        }
    };

    /**
     * 交易后天涯币余额（必填）
     */
    private double tyb_balance;

    /**
     * 对手账户id（必填）
     */
    private int other_userid;

    /**
     * 交易号
     */
    private String serial_num;

    /**
     * 对手账户用户名（必填）
     */
    private String other_username;

    /**
     * 交易涉及的天涯币数额（必填）
     */
    private double tyb_amount;

    /**
     * 交易类型（必填）
     */
    private int deal_type;

    /**
     * 交易子类型（必填）
     */
    private int deal_subtype;

    /**  
     * 交易时ip地址（必填）  
     */
    private String recent_ip_addr;

    /**
     * 用户账户 id（必填）
     */
    private int user_onlyid;

    /**
     * 用户用户名（必填）
     */
    private String user_name;

    /**  
     * 最近操作的时间（必填）  
     */
    private long update_time;

    /**  
     * 详细信息字段1  
     */
    private String content1;

    /**  
     * 详细信息字段2  
     */
    private String content2;

    /**  
     * 详细信息字段3  
     */
    private String content3;

    /**  
     * 详细信息字段4  
     */
    private String content4;

    /**  
     * 详细信息字段5  
     */
    private String content5;

    /**  
     * 详细信息字段6  
     */
    private String content6;

    /**  
     * 类型为timeStamp时使用，交易时间（必填）  
     */
    private long deal_time;

    /**
     * Not read from JSON. It stays false unless setIsNewTimeLine() is called after construction,
     * so an object rebuilt from JSON loses any value set earlier.
     */
    private boolean isNewTimeLine;

    public String getContent1() {
        return content1;
    }

    public String getContent2() {
        return content2;
    }

    public String getContent3() {
        return content3;
    }

    public String getContent4() {
        return content4;
    }

    public String getContent5() {
        return content5;
    }

    public String getContent6() {
        return content6;
    }

    public int getDeal_subtype() {
        return deal_subtype;
    }

    public long getDeal_time() {
        return deal_time;
    }

    /**
     * Getter for property 'dealType'.
     * 
     * @return Value for property 'dealType'.
     */
    public int getDeal_type() {
        return deal_type;
    }

    /**
     * Getter for property 'otherUserid'.
     * 
     * @return Value for property 'otherUserid'.
     */
    public int getOther_userid() {
        return other_userid;
    }

    /**
     * Getter for property 'otherUsername'.
     * 
     * @return Value for property 'otherUsername'.
     */
    public String getOther_username() {
        return other_username;
    }

    /**
     * Getter for property 'recentIpAddr'.
     * 
     * @return Value for property 'recentIpAddr'.
     */
    public String getRecent_ip_addr() {
        return recent_ip_addr;
    }

    public String getSerial_num() {
        return serial_num;
    }

    public double getTyb_amount() {
        return tyb_amount;
    }

    public double getTyb_balance() {
        return tyb_balance;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public String getUser_name() {
        return user_name;
    }

    /**
     * Getter for property 'userOnlyid'.
     * 
     * @return Value for property 'userOnlyid'.
     */
    public int getUser_onlyid() {
        return user_onlyid;
    }

    /**
     * Getter for property 'isNewTimeLine'.
     *
     * @return Value for property 'isNewTimeLine'.
     */
    public boolean isNewTimeLine() {
        return isNewTimeLine;
    }

    public void setContent1(String content1) {
        this.content1 = content1;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    public void setContent3(String content3) {
        this.content3 = content3;
    }

    public void setContent4(String content4) {
        this.content4 = content4;
    }

    public void setContent5(String content5) {
        this.content5 = content5;
    }

    public void setContent6(String content6) {
        this.content6 = content6;
    }

    public void setDeal_subtype(int deal_subtype) {
        this.deal_subtype = deal_subtype;
    }

    public void setDeal_time(long deal_time) {
        this.deal_time = deal_time;
    }

    /**
     * Setter for property 'dealType'.
     * 
     * @param dealType Value to set for property 'dealType'.
     */
    public void setDeal_type(int dealType) {
        this.deal_type = dealType;
    }

    /**
     * Setter for property 'isNewTimeLine'.
     *
     * @param isNewTimeLine Value to set for property 'isNewTimeLine'.
     */
    public void setIsNewTimeLine(boolean isNewTimeLine) {
        // Named setIsNewTimeLine while the getter is isNewTimeLine(). JavaBeans introspection
        // expects setNewTimeLine for that getter, so it does not pair the two as one property.
        this.isNewTimeLine = isNewTimeLine;
    }

    /**
     * Setter for property 'otherUserid'.
     * 
     * @param otherUserid Value to set for property 'otherUserid'.
     */
    public void setOther_userid(int otherUserid) {
        this.other_userid = otherUserid;
    }

    /**
     * Setter for property 'otherUsername'.
     * 
     * @param otherUsername Value to set for property 'otherUsername'.
     */
    public void setOther_username(String otherUsername) {
        this.other_username = otherUsername;
    }

    /**
     * Setter for property 'recentIpAddr'.
     * 
     * @param recentIpAddr Value to set for property 'recentIpAddr'.
     */
    public void setRecent_ip_addr(String recentIpAddr) {
        this.recent_ip_addr = recentIpAddr;
    }

    public void setSerial_num(String serial_num) {
        this.serial_num = serial_num;
    }

    public void setTyb_amount(double tyb_amount) {
        this.tyb_amount = tyb_amount;
    }

    public void setTyb_balance(double tyb_balance) {
        this.tyb_balance = tyb_balance;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * Setter for property 'userOnlyid'.
     * 
     * @param userOnlyid Value to set for property 'userOnlyid'.
     */
    public void setUser_onlyid(int userOnlyid) {
        this.user_onlyid = userOnlyid;
    }

    public TybDetailBo() {
    }

    /**
     * Keys match the field names one to one in snake_case, and each is read independently, so
     * assignment order does not matter. The defaults passed are 0 for ids, types and times, 0.0
     * for amounts and an empty string for text, so a 0 id or time cannot be told apart from an
     * absent one.
     */
    public TybDetailBo(JSONObject jsonObject) {
        // Amounts are doubles, so sums and equality tests carry binary rounding: 0.1 + 0.2 gives
        // 0.30000000000000004. Round, or compare with a tolerance, before showing or checking
        // balances.
        tyb_balance = JSONUtil.getDouble(jsonObject, "tyb_balance", 0.0);
        other_userid = JSONUtil.getInt(jsonObject, "other_userid", 0);
        other_username = JSONUtil.getString(jsonObject, "other_username", "");
        tyb_amount = JSONUtil.getDouble(jsonObject, "tyb_amount", 0.0);
        deal_type = JSONUtil.getInt(jsonObject, "deal_type", 0);
        deal_subtype = JSONUtil.getInt(jsonObject, "deal_subtype", 0);
        recent_ip_addr = JSONUtil.getString(jsonObject, "recent_ip_addr", "");
        user_onlyid = JSONUtil.getInt(jsonObject, "user_onlyid", 0);
        user_name = JSONUtil.getString(jsonObject, "user_name", "");
        update_time = JSONUtil.getLong(jsonObject, "update_time", 0L);
        serial_num = JSONUtil.getString(jsonObject, "serial_num", "");
        content1 = JSONUtil.getString(jsonObject, "content1", "");
        content2 = JSONUtil.getString(jsonObject, "content2", "");
        content3 = JSONUtil.getString(jsonObject, "content3", "");
        content4 = JSONUtil.getString(jsonObject, "content4", "");
        content5 = JSONUtil.getString(jsonObject, "content5", "");
        content6 = JSONUtil.getString(jsonObject, "content6", "");
        deal_time = JSONUtil.getLong(jsonObject, "deal_time", 0L);

    }
}
