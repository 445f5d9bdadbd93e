/*
 * Holds the result of a reward operation: a user id and name, the receiving user's name, order and
 * task ids, an amount, the remaining balance, an end time, a limit with its remaining count, and
 * payment data in a TybDepositBo. All parsing happens in the JSON constructor. It reads the flat
 * keys, then builds the deposit object from a nested "payInfo" object, or from the same top-level
 * object when that key is absent. The empty constructor sets nothing, so tybDepositBo stays null
 * until setTybDepositBo is called.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardResultBo extends Entity {

    private static final long serialVersionUID = 1L;

    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        @SuppressWarnings("unchecked")
        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            return new RewardResultBo(object);
        }
    };
    private int userId;
    private String userName;
    /**
     * orderId and money are read as ints, while remainMoney stays text, so comparing the two
     * amounts requires parsing remainMoney first.
     */
    private int orderId;
    private String receiveUserName;
    private String taskId;
    private String remainMoney;
    private int money;
    private String explain;
    private long endTime;
    private int limitMoney;
    private int limitRemainCount;
    private TybDepositBo tybDepositBo;

    public RewardResultBo() {

    }

    public long getEndTime() {
        return endTime;
    }

    public String getExplain() {
        return explain;
    }

    public int getLimitMoney() {
        return limitMoney;
    }

    public int getLimitRemainCount() {
        return limitRemainCount;
    }

    public int getMoney() {
        return money;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getReceiveUserName() {
        return receiveUserName;
    }

    public String getRemainMoney() {
        return remainMoney;
    }

    public String getTaskId() {
        return taskId;
    }

    public TybDepositBo getTybDepositBo() {
        return tybDepositBo;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setLimitMoney(int limitMoney) {
        this.limitMoney = limitMoney;
    }

    public void setLimitRemainCount(int limitRemainCount) {
        this.limitRemainCount = limitRemainCount;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setReceiveUserName(String receiveUserName) {
        this.receiveUserName = receiveUserName;
    }

    public void setRemainMoney(String remainMoney) {
        this.remainMoney = remainMoney;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTybDepositBo(TybDepositBo tybDepositBo) {
        this.tybDepositBo = tybDepositBo;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public RewardResultBo(JSONObject object) throws JSONException {
        this.userId = JSONUtil.getInt(object, "userId", 0);
        this.userName = JSONUtil.getString(object, "userName", "");
        this.orderId = JSONUtil.getInt(object, "orderId", 0);
        this.receiveUserName = JSONUtil.getString(object, "receiveUserName", "");
        this.taskId = JSONUtil.getString(object, "taskId", "");
        this.remainMoney = JSONUtil.getString(object, "remainMoney", "");
        this.money = JSONUtil.getInt(object, "money", 0);
        this.explain = JSONUtil.getString(object, "explain", "");
        this.endTime = JSONUtil.getLong(object, "endTime", 0);
        // These two keys use snake_case ("limit_money", "limit_remainCount"), unlike the camelCase
        // keys above. A spelling mismatch on either side quietly leaves the fallback 0.
        this.limitMoney = JSONUtil.getInt(object, "limit_money", 0);
        this.limitRemainCount = JSONUtil.getInt(object, "limit_remainCount", 0);
        // has() is true even when "payInfo" holds JSON null or a string, and then getJSONObject
        // throws and the whole constructor fails. Without the key, TybDepositBo reads the
        // top-level object, so its data may sit beside the keys above.
        if (object.has("payInfo"))
            this.tybDepositBo = new TybDepositBo(object.getJSONObject("payInfo"));
        else
            this.tybDepositBo = new TybDepositBo(object);
    }
}
