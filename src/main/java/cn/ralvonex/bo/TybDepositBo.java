package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天涯币充值中心业务对象
 */
public class TybDepositBo extends Entity {

    private static final long serialVersionUID = 7934742034521689051L;

    /**
     * All fields are strings taken as they come, timeStamp included, so no numeric conversion
     * happens in this class.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new TybDepositBo(json);
        }
    };

    /**
     * 用于获取的这次支付token的id
     */
    private String paymentId; // 支付ID号（必填）

    /**
     * 银联支付的返回参数
     */
    private String tn; // 银联交易账户（必填）

    /**
     * 天涯充值订单号
     */
    private String depositOrderId; // 转入订单号（必填）

    /**
     * 微信独有参数
     */
    /**
     * 随机字符串，不长于 32 位
     */
    private String noneStr; // 随机字符串（必填）

    /**
     * 时间戳
     */
    private String timeStamp; // 时间戳（必填）

    /**
     * 微信商户号
     */
    private String partnerId; // 商家ID（必填）

    /**
     * 预支付訂單號
     */
    private String prepayId; // 预支付单ID（必填）

    /**
     * app签名
     */
    private String sign; // app签名（必填）

    /**
     * Getter for property 'appId'.
     * 
     * @return Value for property 'appId'.
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Getter for property 'depositOrderId'.
     * 
     * @return Value for property 'depositOrderId'.
     */
    public String getDepositOrderId() {
        return depositOrderId;
    }

    /**
     * Getter for property 'info'.
     *
     * @return Value for property 'info'.
     */
    public String getInfo() {
        return info;
    }

    /**
     * Getter for property 'noneStr'.
     * 
     * @return Value for property 'noneStr'.
     */
    public String getNoneStr() {
        return noneStr;
    }

    /**
     * Getter for property 'partnerId'.
     * 
     * @return Value for property 'partnerId'.
     */
    public String getPartnerId() {
        return partnerId;
    }

    /**
     * Getter for property 'paymentId'.
     * 
     * @return Value for property 'paymentId'.
     */
    public String getPaymentId() {
        return paymentId;
    }

    /**
     * Getter for property 'prepayId'.
     * 
     * @return Value for property 'prepayId'.
     */
    public String getPrepayId() {
        return prepayId;
    }

    /**
     * Getter for property 'sign'.
     * 
     * @return Value for property 'sign'.
     */
    public String getSign() {
        return sign;
    }

    /**
     * Getter for property 'timeStamp'.
     * 
     * @return Value for property 'timeStamp'.
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * Getter for property 'tn'.
     * 
     * @return Value for property 'tn'.
     */
    public String getTn() {
        return tn;
    }

    /**
     * Setter for property 'appId'.
     * 
     * @param appId Value to set for property 'appId'.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Setter for property 'depositOrderId'.
     * 
     * @param depositOrderId Value to set for property 'depositOrderId'.
     */
    public void setDepositOrderId(String depositOrderId) {
        this.depositOrderId = depositOrderId;
    }

    /**
     * Setter for property 'info'.
     *
     * @param info Value to set for property 'info'.
     */
    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Setter for property 'noneStr'.
     * 
     * @param noneStr Value to set for property 'noneStr'.
     */
    public void setNoneStr(String noneStr) {
        this.noneStr = noneStr;
    }

    /**
     * Setter for property 'partnerId'.
     * 
     * @param partnerId Value to set for property 'partnerId'.
     */
    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * Setter for property 'paymentId'.
     * 
     * @param paymentId Value to set for property 'paymentId'.
     */
    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    /**
     * Setter for property 'prepayId'.
     * 
     * @param prepayId Value to set for property 'prepayId'.
     */
    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    /**
     * Setter for property 'sign'.
     * 
     * @param sign Value to set for property 'sign'.
     */
    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Setter for property 'timeStamp'.
     * 
     * @param timeStamp Value to set for property 'timeStamp'.
     */
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Setter for property 'tn'.
     * 
     * @param tn Value to set for property 'tn'.
     */
    public void setTn(String tn) {
        this.tn = tn;
    }

    public TybDepositBo() {
    }

    /**
     * Several JSON keys differ from the field names: partnerId reads "mchid", sign reads
     * "appSign", noneStr reads "nonce_str" and appId reads "appid". Renaming a field does not
     * change what is read, and changing a key means editing this constructor. Every field gets an
     * empty string as its default, so an absent value cannot be told from an empty one. The
     * constructor declares no checked exception, so it never throws JSONException.
     */
    public TybDepositBo(JSONObject jsonObject) {

        paymentId = JSONUtil.getString(jsonObject, "paymentId", "");
        info = JSONUtil.getString(jsonObject, "info", "");
        depositOrderId = JSONUtil.getString(jsonObject, "depositOrderId", "");
        tn = JSONUtil.getString(jsonObject, "tn", "");
        timeStamp = JSONUtil.getString(jsonObject, "timeStamp", "");
        partnerId = JSONUtil.getString(jsonObject, "mchid", "");
        prepayId = JSONUtil.getString(jsonObject, "prepayId", "");
        sign = JSONUtil.getString(jsonObject, "appSign", "");
        noneStr = JSONUtil.getString(jsonObject, "nonce_str", "");
        appId = JSONUtil.getString(jsonObject, "appid", "");
    }
    /**
     * Declared below the constructor that assigns it. Java places no order between field
     * declarations and constructors, and neither field has an initializer, so moving these lines
     * changes nothing.
     */
    private String appId; // app标识

    private String info;

}
