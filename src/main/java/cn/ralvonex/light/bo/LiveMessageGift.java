package cn.ralvonex.light.bo;

import cn.ralvonex.bo.DaoJuBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveMessageGift extends Entity {
    /**
     * 连击礼物的优先级
     */
    public static int PRIORITY_COMBO = 1;
    /**
     * 自己相关礼物的优先级,比连击礼物大1
     */
    public static int PRIORITY_MY = PRIORITY_COMBO + 1;

    public static int PRIORITY_MY_COMBO = PRIORITY_MY + 1;

    /**
     * 连击礼物类型
     */
    public static final int IS_COMBO = 1;

    private String videoId;
    private String roomId;
    private String id;
    // 礼物名称
    private String propName;
    private String notifyTime;
    private String shang;
    // 是否大额打赏礼物
    private int isLargeShangProp;

    // 操作者的名字
    private String doUserName;
    // 收礼人的id
    private int getUserId;
    private boolean isConinued;
    // 礼物id
    private int propId;
    private int doUserId;
    private long queueId;
    private int isCombo;
    private String propUnit;
    private String orderAmount;
    private String getUserName;
    private int priority;
    private int defaultNum;

    // 礼物数量
    private int propCount;

    public LiveMessageGift() {
        // A gift built without JSON counts as a large reward by default. The JSON constructor
        // instead defaults the flag to 0 when the key is absent.
        isLargeShangProp = 1;
    }

    /**
     * Copies only the prop id. All other fields keep their Java defaults, and shang stays null.
     */
    public LiveMessageGift(FrameAnimationGift animationGift) {
        propId = animationGift.getPropId();
    }

    /**
     * 礼物列表排序
     */
    @Override
    public int compareTo(Object obj) {
        if (obj instanceof LiveMessageGift) {
            final LiveMessageGift liveMessage = (LiveMessageGift) obj;
            if (liveMessage.priority > this.priority) {
                return 1;
            } else if (liveMessage.priority < this.priority) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * @return the defaultNum
     */
    public int getDefaultNum() {
        return defaultNum;
    }

    /**
     * @return the doUserId
     */
    public int getDoUserId() {
        return doUserId;
    }

    /**
     * @return the doUserName
     */
    public String getDoUserName() {
        return doUserName;
    }

    /**
     * @return the getUserId
     */
    public int getGetUserId() {
        return getUserId;
    }

    /**
     * @return the getUserName
     */
    public String getGetUserName() {
        return getUserName;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the notifyTime
     */
    public String getNotifyTime() {
        return notifyTime;
    }

    /**
     * @return the orderAmount
     */
    public String getOrderAmount() {
        return orderAmount;
    }

    /**
     * @return the propCount
     */
    public int getPropCount() {
        return propCount;
    }

    /**
     * @return the propId
     */
    public int getPropId() {
        return propId;
    }

    /**
     * @return the propName
     */
    public String getPropName() {
        return propName;
    }

    /**
     * @return the propUnit
     */
    public String getPropUnit() {
        return propUnit;
    }

    /**
     * @return the queueId
     */
    public long getQueueId() {
        return queueId;
    }

    /**
     * @return the roomId
     */
    public String getRoomId() {
        return roomId;
    }

    /**
     * @return the shang
     */
    public int getShang() {
        // Parses the decimal string and truncates toward zero, so "12.8" gives 12. Only the JSON
        // constructor guarantees a value here, falling back to "0" when "shang" is absent.
        return Double.valueOf(shang).intValue();
    }

    /**
     * @return the videoId
     */
    public String getVideoId() {
        return videoId;
    }

    /**
     * @return the isCombo
     */
    public boolean isCombo() {
        // True only when the server value equals IS_COMBO (1). Any other number counts as not a
        // combo.
        return isCombo == IS_COMBO;
    }

    /**
     * @return the isConinued
     */
    public boolean isConinued() {
        return isConinued;
    }

    /**
     * @param isConinued the isConinued to set
     */
    public void setConinued(boolean isConinued) {
        this.isConinued = isConinued;
    }

    /**
     * @param doUserId the doUserId to set
     */
    public void setDoUserId(int doUserId) {
        this.doUserId = doUserId;
    }

    /**
     * @param doUserName the doUserName to set
     */
    public void setDoUserName(String doUserName) {
        this.doUserName = doUserName;
    }

    /**
     * @param getUserId the getUserId to set
     */
    public void setGetUserId(int getUserId) {
        this.getUserId = getUserId;
    }

    /**
     * @param getUserName the getUserName to set
     */
    public void setGetUserName(String getUserName) {
        this.getUserName = getUserName;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param isCombo the isCombo to set
     */
    public void setIsCombo(int isCombo) {
        this.isCombo = isCombo;
    }

    /**
     * @param notifyTime the notifyTime to set
     */
    public void setNotifyTime(String notifyTime) {
        this.notifyTime = notifyTime;
    }

    /**
     * @param orderAmount the orderAmount to set
     */
    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    /**
     * @param priority the priority to set
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * @param propCount the propCount to set
     */
    public void setPropCount(int propCount) {
        this.propCount = propCount;
    }

    /**
     * @param propId the propId to set
     */
    public void setPropId(int propId) {
        this.propId = propId;
    }

    /**
     * @param propName the propName to set
     */
    public void setPropName(String propName) {
        this.propName = propName;
    }

    /**
     * @param propUnit the propUnit to set
     */
    public void setPropUnit(String propUnit) {
        this.propUnit = propUnit;
    }

    /**
     * @param queueId the queueId to set
     */
    public void setQueueId(long queueId) {
        this.queueId = queueId;
    }

    /**
     * @param roomId the roomId to set
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * @param shang the shang to set
     */
    public void setShang(String shang) {
        this.shang = shang;
    }

    /**
     * @param videoId the videoId to set
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Missing keys fall back to optString's "" and optInt's 0. The exceptions are "shang", which
     * defaults to "0" so getShang can parse it, and "isLargeShangProp", which defaults to 0.
     */
    public LiveMessageGift(JSONObject jsonObject) throws JSONException {
        propName = jsonObject.optString("propName");
        doUserName = jsonObject.optString("doUserName");
        orderAmount = jsonObject.optString("orderAmount");
        doUserId = jsonObject.optInt("doUserId");
        propCount = jsonObject.optInt("propCount");
        propUnit = jsonObject.optString("propUnit");
        shang = jsonObject.optString("shang", "0");
        propId = jsonObject.optInt("propId");
        isCombo = jsonObject.optInt("isCombo");
        isLargeShangProp = JSONUtil.getInt(jsonObject, "isLargeShangProp", 0);
        defaultNum = jsonObject.optInt("defaultNum");
    }


    /**
     * Builds a gift sent by the given user. The id is the prop id as text, so a prop id of 25
     * gives id "25". The gift is marked as continued.
     */
    public LiveMessageGift(DaoJuBo daoJuBo, User user) {
        propId = daoJuBo.getPropId();
        propName = daoJuBo.getPropName();
        isConinued = true;
        propUnit = daoJuBo.getUnit();
        id = String.valueOf(propId);
        doUserName = user.getUserName();
        doUserId = user.getLoginId();
        defaultNum = daoJuBo.getDefaultNum();
    }
}
