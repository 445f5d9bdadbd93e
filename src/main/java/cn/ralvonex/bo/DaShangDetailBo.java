/*
 * Turns one JSON object into a flat record of order, payment, prop and user fields, each exposed
 * through a plain getter and setter with no validation. Instances come either from the JSON
 * constructor, reached directly or through the static ENTITY_CREATOR, or from the no-argument
 * constructor followed by setter calls. The JSON constructor fills every field except
 * isNewTimeLine, which only its setter changes, and reads no other keys from the object.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DaShangDetailBo extends Entity {

    /**
     * Pins the Java serialization version of this class instead of letting the runtime derive one
     * from its members.
     */
    private static final long serialVersionUID = -8814945832618353846L;
    /**
     * The time fields are kept as the raw long values taken from JSON, with no unit or time zone
     * conversion applied here.
     */
    private long createTime;
    private long getUserId;
    private long serialId;
    private String orderDesc;
    private String remark;
    private String dealCode;
    private long payTime;
    private int anonymous;
    /**
     * rate, orderAmount, payAmount and shang are doubles read with a 0.0 fallback argument, and no
     * rounding or currency scale is applied when they are parsed.
     */
    private double rate;
    private double orderAmount;
    private String propUnit;
    private String merNum;
    private String payNum;
    private String orderId;
    private long propCount;
    private long dealTime;
    private double payAmount;
    private double shang;
    private String merId;
    private String createIp;
    private int orderStatus;
    private int channel;
    private String propName;
    private String doUserName;
    private String ext1;
    /**
     * doUserId is a String while getUserId above is a long, so comparing the two user ids of one
     * record needs a conversion on one side.
     */
    private String doUserId;
    private String ext2;
    private String ext3;
    private String ext4;
    private String getUserName;
    /**
     * The JSON constructor never assigns this flag, so parsed instances hold false until
     * setIsNewTimeLine is called.
     */
    private boolean isNewTimeLine;

    /**
     * Leaves every number at zero, every string null and isNewTimeLine false; unlike the JSON
     * constructor, it does not turn strings into "".
     */
    public DaShangDetailBo() {
        super();
    }

    /**
     * Lets code that holds only a JsonCreator.EntityJsonCreator build instances of this class; the
     * field is static, so one creator is shared by all callers.
     */
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject o) throws JSONException {
            return new DaShangDetailBo(o);
        }

    };


    public int getAnonymous() {
        return anonymous;
    }

    public int getChannel() {
        return channel;
    }

    public String getCreateIp() {
        return createIp;
    }


    public long getCreateTime() {
        return createTime;
    }

    public String getDealCode() {
        return dealCode;
    }

    public long getDealTime() {
        return dealTime;
    }

    public String getDoUserId() {
        return doUserId;
    }

    public String getDoUserName() {
        return doUserName;
    }

    public String getExt1() {
        return ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public String getExt4() {
        return ext4;
    }

    /**
     * Accessor for the field named getUserId, which is why the get prefix appears twice.
     */
    public long getGetUserId() {
        return getUserId;
    }

    public String getGetUserName() {
        return getUserName;
    }

    public String getMerId() {
        return merId;
    }

    public String getMerNum() {
        return merNum;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public String getPayNum() {
        return payNum;
    }

    public long getPayTime() {
        return payTime;
    }

    public long getPropCount() {
        return propCount;
    }

    public String getPropName() {
        return propName;
    }

    public String getPropUnit() {
        return propUnit;
    }

    public double getRate() {
        return rate;
    }

    public String getRemark() {
        return remark;
    }

    public long getSerialId() {
        return serialId;
    }

    public double getShang() {
        return shang;
    }

    public boolean isNewTimeLine() {
        return isNewTimeLine;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setCreateIp(String createIp) {
        this.createIp = createIp;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDealCode(String dealCode) {
        this.dealCode = dealCode;
    }

    public void setDealTime(long dealTime) {
        this.dealTime = dealTime;
    }

    public void setDoUserId(String doUserId) {
        this.doUserId = doUserId;
    }

    public void setDoUserName(String doUserName) {
        this.doUserName = doUserName;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public void setExt4(String ext4) {
        this.ext4 = ext4;
    }

    public void setGetUserId(long getUserId) {
        this.getUserId = getUserId;
    }

    public void setGetUserName(String getUserName) {
        this.getUserName = getUserName;
    }

    public void setIsNewTimeLine(boolean isNewTimeLine) {
        this.isNewTimeLine = isNewTimeLine;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public void setMerNum(String merNum) {
        this.merNum = merNum;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayNum(String payNum) {
        this.payNum = payNum;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public void setPropCount(long propCount) {
        this.propCount = propCount;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public void setPropUnit(String propUnit) {
        this.propUnit = propUnit;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSerialId(long serialId) {
        this.serialId = serialId;
    }

    public void setShang(double shang) {
        this.shang = shang;
    }

    /**
     * Reads each key through JSONUtil, passing 0L for longs, 0 for ints, 0.0 for doubles and ""
     * for strings as the third argument; every JSON key matches its field name one to one.
     */
    public DaShangDetailBo(JSONObject o) {
        // super() runs the Entity no-argument setup before any field is read from the object.
        super();
        createTime = JSONUtil.getLong(o, "createTime", 0L);
        getUserId = JSONUtil.getLong(o, "getUserId", 0L);
        serialId = JSONUtil.getLong(o, "serialId", 0L);
        orderDesc = JSONUtil.getString(o, "orderDesc", "");
        remark = JSONUtil.getString(o, "remark", "");
        dealCode = JSONUtil.getString(o, "dealCode", "");
        payTime = JSONUtil.getLong(o, "payTime", 0L);
        // anonymous, orderStatus and channel are ints whose values are not interpreted here; they
        // are stored exactly as JSONUtil returns them.
        anonymous = JSONUtil.getInt(o, "anonymous", 0);
        rate = JSONUtil.getDouble(o, "rate", 0.0);
        orderAmount = JSONUtil.getDouble(o, "orderAmount", 0.0);
        propUnit = JSONUtil.getString(o, "propUnit", "");
        merNum = JSONUtil.getString(o, "merNum", "");
        payNum = JSONUtil.getString(o, "payNum", "");
        orderId = JSONUtil.getString(o, "orderId", "");
        propCount = JSONUtil.getLong(o, "propCount", 0L);
        dealTime = JSONUtil.getLong(o, "dealTime", 0L);
        payAmount = JSONUtil.getDouble(o, "payAmount", 0.0);
        shang = JSONUtil.getDouble(o, "shang", 0.0);
        merId = JSONUtil.getString(o, "merId", "");
        createIp = JSONUtil.getString(o, "createIp", "");
        orderStatus = JSONUtil.getInt(o, "orderStatus", 0);
        channel = JSONUtil.getInt(o, "channel", 0);
        propName = JSONUtil.getString(o, "propName", "");
        doUserName = JSONUtil.getString(o, "doUserName", "");
        // ext1 to ext4 are copied verbatim; ext1 is read before doUserId and the rest after it,
        // which has no effect because each read is independent of the others.
        ext1 = JSONUtil.getString(o, "ext1", "");
        doUserId = JSONUtil.getString(o, "doUserId", "");

        ext2 = JSONUtil.getString(o, "ext2", "");
        ext3 = JSONUtil.getString(o, "ext3", "");
        ext4 = JSONUtil.getString(o, "ext4", "");
        getUserName = JSONUtil.getString(o, "getUserName", "");
    }
}
