/*
 * Represents one live-room chat message, either parsed from a JSON object or built locally through
 * the short constructors. In parsed JSON, "type" picks the kind and a "data" object carries the
 * sender, target, content and payment fields. The public type constants are compared against type,
 * and the VISITORTYPE constants against visitorType. Only parsed gift messages get a data entity,
 * a LiveMessageGift built from the same data object.
 */
package cn.ralvonex.light.live.mtp;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.light.bo.LiveMessageGift;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveMesssage extends Entity implements JsonParsable {
    public static final int SEND_REDPACKET_TYPE = 14;
    public static final int GRAB_REDPACKET_TYPE = 15;
    public static final int FENGSHA_TYPE = 10;
    public static final int ZHUBO_LIKA_OR_HUI_LAI_TYPE = 2;
    public static final int JINRU_TYPE = 1;
    public static final int GUANZHU_TYPE = 3;
    public static final int GIFT_TYPE = 4;
    public static final int LIVE_OVER_TYPE = 5;
    public static final int CHAT_TYPE = 6;
    public static final int SET_MANAGER_TYPE = 7;
    public static final int CANCEL_MANAGER_TYPE = 8;
    public static final int FIRSRT_ENTER_ROOM_TYPE = 49;
    public static final int LIVE_PAUSE_TYPE = 9;
    public static final int DIANLIANG_TYPE = 1001;
    public static final int JINGYAN_TYPE = 12;
    public static final int START_PUSH_TYPE = 11;
    public static final int VISITORTYPE_NORMAL = 1;
    public static final int VISITORTYPE_MANAGER = 2;
    public static final int VISITORTYPE_TUHAO = 3;
    /**
     * isPay() compares against this, so only an isPay of exactly 1 counts as paid; the 0 from a
     * missing key counts as unpaid.
     */
    private static final int PAY_MSG_VALUE = 1;
    private int level;
    private int isPay;

    private int type;
    private int userId;
    private int targetUserId;
    private String targetUserName;
    // 是否为本地消息
    private boolean mIsLocalMessage;
    private String userName;
    private String content;
    private String hbCode;
    private String getAmount;
    private String getUserName;
    private int visitorType;
    /**
     * Stays null except for GIFT_TYPE messages parsed from JSON; the local constructors never set
     * it.
     */
    private Entity data;

    /**
     * Fills fields through parse; fields absent from the JSON keep Java defaults (0, false, null).
     */
    public LiveMesssage(JSONObject object) throws JSONException {
        this.parse(object);
    }


    public String getContent() {
        return content;
    }

    public Entity getData() {
        return data;
    }

    public String getGetAmount() {
        return getAmount;
    }

    public String getGetUserName() {
        return getUserName;
    }

    public String getHbCode() {
        return hbCode;
    }

    public int getLevel() {
        return level;
    }

    public int getTargetUserId() {
        return targetUserId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getVisitorType() {
        return visitorType;
    }

    public boolean isIsLocalMessage() {
        return mIsLocalMessage;
    }

     public boolean isPay() {
        return isPay == PAY_MSG_VALUE;
    }

    @Override
    public void parse(JSONObject object) throws JSONException {
        // A missing type becomes -1, which matches none of the type constants.
        type = object.optInt("type", -1);
        JSONObject jsonData = object.optJSONObject("data");
        // Without a data object, every field below keeps its default, so a freshly parsed instance
        // has null strings and zero ints.
        if (jsonData != null) {
            // optInt and optString give 0 and an empty string for absent keys, so strings parsed
            // here are never null.
            userId = jsonData.optInt("userId");
            targetUserId = jsonData.optInt("targetUserId");
            userName = jsonData.optString("userName");
            targetUserName = jsonData.optString("targetUserName");
            content = jsonData.optString("content");
            hbCode = jsonData.optString("hbCode");
            // These two are read from the outer object rather than from data, yet only when data
            // is present.
            getAmount = object.optString("getAmount");
            getUserName = object.optString("getUserName");
            visitorType = jsonData.optInt("visitorType");
            level = jsonData.optInt("level");
            isPay = jsonData.optInt("isPay");
        }
        // The gift entity is built from the same data object the fields above came from.
        if (type == GIFT_TYPE) {
            data = new LiveMessageGift(jsonData);
        }
    }

    public void setGetAmount(String getAmount) {
        this.getAmount = getAmount;
    }

    public void setGetUserName(String getUserName) {
        this.getUserName = getUserName;
    }

    public void setHbCode(String hbCode) {
        this.hbCode = hbCode;
    }

    public void setIsLocalMessage(boolean isLocalMessage) {
        this.mIsLocalMessage = isLocalMessage;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Writes nothing into the given object.
     */
    @Override
    public void toJson(JSONObject object) throws JSONException {
    }


    /**
     * Constructors for locally built messages set only the listed fields; data stays null and
     * isPay() returns false.
     */
    public LiveMesssage(int aType, String aUserName, String aContent) {
        this.content = aContent;
        this.type = aType;
        this.userName = aUserName;
    }

    public LiveMesssage(int aType, String aUserName, int aLevel, String aContent) {
        this.content = aContent;
        this.type = aType;
        this.userName = aUserName;
        this.level = aLevel;
    }

    public LiveMesssage(int aType, int aUserId, String aUserName, String aContent) {
        this.type = aType;
        this.userId = aUserId;
        this.userName = aUserName;
        this.content = aContent;
    }

    public LiveMesssage(int aType, int aUserId) {
        this.type = aType;
        this.userId = aUserId;
    }
}
