/*
 * Holds one live-room red packet: the sender, receiver, amounts, count, code, status, settle type
 * and description. JSON fills it through ENTITY_CREATOR, which calls the private JSON constructor
 * and thus parse. Two public constructors build partial packets from a sender plus either an
 * amount or a code, leaving the other fields at their defaults. status and merId are stored raw
 * and read back by isOver and isMsgRedpacket. isMyRedpacket is not touched by parse and changes
 * only through its setter.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @doc 直播红包
 */
public class LiveRedpacket extends Entity implements JsonParsable {


    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new LiveRedpacket(json);
        }
    };

    private int hbUserId;
    private String hbUserName;
    private double getAmount;
    private int initCount;
    private double initAmount;
    private int getUserId;
    private String getUserName;
    private long createTime;
    private String hbCode;
    private int status;
    private int settleType;
    private String merId;
    private String redpacketDes;
    private boolean isMyRedpacket;

    private final static int STATUS_NORMAL = 1;
    private final static int STATUS_OVER = 2;
    // 已过期
    public final static int STATUS_EXPIRED = 3;
    /**
     * settleType from JSON is stored as the raw number; these public values are what getSettleType
     * results can be compared against.
     */
    public final static int SETTLE_TYPE_DIAMOND = 3;
    public final static int SETTLE_TYPE_BEI = 1;


    /**
     * A merId equal to this text marks the packet as a message packet.
     */
    private final static String MERID_MSG = "msg";

    public long getCreateTime() {
        return createTime;
    }

    public double getGetAmount() {
        return getAmount;
    }

    public int getGetUserId() {
        return getUserId;
    }

    public String getGetUserName() {
        return getUserName;
    }

    public String getHbCode() {
        return hbCode;
    }

    public int getHbUserId() {
        return hbUserId;
    }

    public String getHbUserName() {
        return hbUserName;
    }

    public double getInitAmount() {
        return initAmount;
    }

    public int getInitCount() {
        return initCount;
    }

    public String getRedpacketDes() {
        return redpacketDes;
    }

    public int getSettleType() {
        return settleType;
    }

    public int getStatus() {
        return status;
    }

    public boolean isMsgRedpacket() {
        // Calling equals on the constant means a null merId, as left by the two public
        // constructors, gives false instead of throwing.
        return MERID_MSG.equals(merId);
    }

    public boolean isMyRedpacket() {
        return isMyRedpacket;
    }

    /**
     * @return 是否已领取完
     */
    public boolean isOver() {
        // Only status 2 counts as over. An expired packet (status 3) or the default 0 returns
        // false, so expiry must be checked separately through getStatus.
        return status == STATUS_OVER;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        // org.json opt readers give 0 for missing numbers and "" for missing text, so a sparse
        // response still yields a filled object.
        hbUserId = json.optInt("hbUserId");
        hbUserName = json.optString("hbUserName");
        // optDouble without a fallback gives NaN when the key is missing, so getAmount and
        // initAmount can be NaN rather than 0.
        getAmount = json.optDouble("getAmount");
        initCount = json.optInt("initCount");
        initAmount = json.optDouble("initAmount");
        getUserId = json.optInt("getUserId");
        getUserName = json.optString("getUserName");
        hbCode = json.optString("hbCode");
        createTime = json.optLong("createTime");
        status = json.optInt("status");
        settleType = json.optInt("settleType");
        merId = json.optString("merId");
        // The JSON key is hbDesc, not the field name.
        redpacketDes = json.optString("hbDesc");
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setGetAmount(double getAmount) {
        this.getAmount = getAmount;
    }

    public void setGetUserId(int getUserId) {
        this.getUserId = getUserId;
    }

    public void setGetUserName(String getUserName) {
        this.getUserName = getUserName;
    }

    public void setHbCode(String hbCode) {
        this.hbCode = hbCode;
    }

    /**
     * @param hbUserId the hbUserId to set
     */
    public void setHbUserId(int hbUserId) {
        this.hbUserId = hbUserId;
    }

    /**
     * @param hbUserName the hbUserName to set
     */
    public void setHbUserName(String hbUserName) {
        this.hbUserName = hbUserName;
    }

    public void setInitAmount(double initAmount) {
        this.initAmount = initAmount;
    }

    public void setInitCount(int initCount) {
        this.initCount = initCount;
    }

    public void setMyRedpacket(boolean isMyRedpacket) {
        this.isMyRedpacket = isMyRedpacket;
    }

    public void setRedpacketDes(String redpacketDes) {
        this.redpacketDes = redpacketDes;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Private; reached only through ENTITY_CREATOR, so outside code builds from JSON by going
     * through the creator.
     */
    private LiveRedpacket(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

    public LiveRedpacket(int userId, String userName, double putRedpacketAmount) {
        // The amount goes into getAmount; initAmount, initCount, hbCode and status stay at their
        // defaults.
        this.getAmount = putRedpacketAmount;
        this.hbUserId = userId;
        this.hbUserName = userName;
    }

    public LiveRedpacket(String hbCode, int hbUserId, String hbUserName) {
        // Builds a packet identified only by its code and sender; amounts stay 0 and status stays
        // 0, so isOver is false.
        this.hbCode = hbCode;
        this.hbUserId = hbUserId;
        this.hbUserName = hbUserName;
    }


    /**
     * Writes nothing, so the given object is left unchanged.
     */
    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {

    }
}
