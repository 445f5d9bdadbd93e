/*
 * Holds one top-up or gift order record whose fields mirror JSON keys of the same names, and
 * offers a plain getter and setter for each. Instances come into being in two ways: generic
 * parsing code calls ENTITY_CREATOR, which hands the JSON object to the public JSON constructor,
 * or code builds an empty instance and fills it with setters. The fields share no state with other
 * objects, and no call order is needed beyond building the object before reading it.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天涯币赠送详情
 */
public class TybPresentDetailBo extends Entity {

    /**
     * A fixed stream version, so Java serialization does not derive one from the class shape;
     * adding or removing fields leaves this value unchanged unless it is edited by hand.
     */
    private static final long serialVersionUID = 3047677452844546165L;

    /**
     * Generic code that knows only the Entity type uses this factory to build instances. One
     * example is a list parser that loops over a JSON array and calls createFromJSONObject once
     * per element, as TyAccountList does with its element type.
     */
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        // JSONException is declared here to match the interface, although the constructor called
        // below declares no checked exception.
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new TybPresentDetailBo(json);
        }
    };

    /**
     * 赠送编号
     */
    private String deposit_id;

    /**
     * 赠送天涯币
     */
    private double deposit_tyb;

    /**
     * 实际返回
     */
    private double rebate_amount;

    /**
     * ios优惠描述
     */
    private String rebate_desc;

    /**
     * api订单号
     */
    private String relate_id;

    /**
     * 充值金额(元)
     */
    private double deposit_amount;

    /**
     * ip地址
     */
    private String recent_ip_addr;

    /**
     * 赠送描述
     */
    private String order_desc;

    /**
     * 赠送者ID
     */
    private int getter_id;

    /**
     * 赠送者用户名
     */
    private String getter_name;

    /**
     * 充值渠道。 参考天涯充值中心接口文档（12.三方充值渠道定义）
     */
    private int channel;

    /**
     * 支付渠道描述,ios充值渠道见附录渠道
     */
    private String channel_subtype;

    /**
     * 用户账户id
     */
    private int user_onlyid;

    /**
     * 用户用户名
     */
    private String user_name;

    /**
     * 充值订单状态(必填）
     */
    private int order_status;

    /**
     * 特殊订单子状态。一般订单为默认 -1
     */
    private int order_substatus;

    /**
     * 订单类型。见《天涯充值中心接口文档》“2.3充值订单类型”。必填
     */
    private int order_type;

    /**
     * 订单属性。见《天涯充值中心接口文档》“2.4充值订单属性”。必填
     */
    private int order_flag;

    /**
     * 充值天涯币(必填）
     */
    private double order_amount;

    /**
     * 支付渠道实际支付金额（元）
     */
    private double pay_amount;

    /**
     * 订单产生时间
     */
    private long create_time;

    /**
     * 充值订单更新时间（必填）
     */
    private long update_time;

    /**
     * 充值完成时间
     */
    private long terminal_time;

    /**
     * timestamp充值合成时间（必填）
     */
    private long deal_time;

    /**
     * This is the raw numeric channel code exactly as read; nothing in this class maps it to a
     * name, and the JSON constructor passes 0 as its fallback.
     */
    public int getChannel() {
        return channel;
    }

    public String getChannel_subtype() {
        return channel_subtype;
    }

    public long getCreate_time() {
        return create_time;
    }

    public long getDeal_time() {
        return deal_time;
    }

    public double getDeposit_amount() {
        return deposit_amount;
    }

    public String getDeposit_id() {
        return deposit_id;
    }

    public double getDeposit_tyb() {
        return deposit_tyb;
    }

    public int getGetter_id() {
        return getter_id;
    }

    public String getGetter_name() {
        return getter_name;
    }

    public double getOrder_amount() {
        return order_amount;
    }

    public String getOrder_desc() {
        return order_desc;
    }

    public int getOrder_flag() {
        return order_flag;
    }

    public int getOrder_status() {
        return order_status;
    }

    public int getOrder_substatus() {
        return order_substatus;
    }

    public int getOrder_type() {
        return order_type;
    }

    public double getPay_amount() {
        return pay_amount;
    }

    public double getRebate_amount() {
        return rebate_amount;
    }

    public String getRebate_desc() {
        return rebate_desc;
    }

    public String getRecent_ip_addr() {
        return recent_ip_addr;
    }

    public String getRelate_id() {
        return relate_id;
    }

    public long getTerminal_time() {
        return terminal_time;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getUser_onlyid() {
        return user_onlyid;
    }

    /**
     * Each setter only assigns its value. None validates input or keeps fields consistent with one
     * another; for example, pay_amount is never compared with deposit_amount.
     */
    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setChannel_subtype(String channel_subtype) {
        this.channel_subtype = channel_subtype;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setDeal_time(long deal_time) {
        this.deal_time = deal_time;
    }

    public void setDeposit_amount(double deposit_amount) {
        this.deposit_amount = deposit_amount;
    }

    public void setDeposit_id(String deposit_id) {
        this.deposit_id = deposit_id;
    }

    public void setDeposit_tyb(double deposit_tyb) {
        this.deposit_tyb = deposit_tyb;
    }

    public void setGetter_id(int getter_id) {
        this.getter_id = getter_id;
    }

    public void setGetter_name(String getter_name) {
        this.getter_name = getter_name;
    }

    public void setOrder_amount(double order_amount) {
        this.order_amount = order_amount;
    }

    public void setOrder_desc(String order_desc) {
        this.order_desc = order_desc;
    }

    public void setOrder_flag(int order_flag) {
        this.order_flag = order_flag;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public void setOrder_substatus(int order_substatus) {
        this.order_substatus = order_substatus;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public void setPay_amount(double pay_amount) {
        this.pay_amount = pay_amount;
    }

    public void setRebate_amount(double rebate_amount) {
        this.rebate_amount = rebate_amount;
    }

    public void setRebate_desc(String rebate_desc) {
        this.rebate_desc = rebate_desc;
    }

    public void setRecent_ip_addr(String recent_ip_addr) {
        this.recent_ip_addr = recent_ip_addr;
    }

    public void setRelate_id(String relate_id) {
        this.relate_id = relate_id;
    }

    public void setTerminal_time(long terminal_time) {
        this.terminal_time = terminal_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_onlyid(int user_onlyid) {
        this.user_onlyid = user_onlyid;
    }

    /**
     * Leaves String fields null and numeric fields 0 until setters run, whereas the JSON
     * constructor passes an empty-string fallback for every string. Code that reads these objects
     * may therefore see either null or "" depending on how the instance was built.
     */
    public TybPresentDetailBo() {
    }

    /**
     * Every field is read independently through JSONUtil under a key equal to its own name. The
     * fallback follows the field type: "" for strings, 0 for ints, 0.0 for doubles and 0L for
     * longs. The order of the reads does not matter because no read depends on another.
     */
    public TybPresentDetailBo(JSONObject jsonObject) {
        deposit_id = JSONUtil.getString(jsonObject, "deposit_id", "");
        // Amount fields are stored as double, as read, with no rounding or scaling here. Sums or
        // comparisons of amounts such as 0.1 and 0.2 can therefore come out slightly off, so
        // format them before display.
        deposit_tyb = JSONUtil.getDouble(jsonObject, "deposit_tyb", 0.0);
        rebate_amount = JSONUtil.getDouble(jsonObject, "rebate_amount", 0.0);
        rebate_desc = JSONUtil.getString(jsonObject, "rebate_desc", "");
        relate_id = JSONUtil.getString(jsonObject, "relate_id", "");
        deposit_amount = JSONUtil.getDouble(jsonObject, "deposit_amount", 0.0);
        recent_ip_addr = JSONUtil.getString(jsonObject, "recent_ip_addr", "");
        order_desc = JSONUtil.getString(jsonObject, "order_desc", "");
        getter_id = JSONUtil.getInt(jsonObject, "getter_id", 0);
        getter_name = JSONUtil.getString(jsonObject, "getter_name", "");
        channel = JSONUtil.getInt(jsonObject, "channel", 0);
        channel_subtype = JSONUtil.getString(jsonObject, "channel_subtype", "");
        user_onlyid = JSONUtil.getInt(jsonObject, "user_onlyid", 0);
        user_name = JSONUtil.getString(jsonObject, "user_name", "");
        order_status = JSONUtil.getInt(jsonObject, "order_status", 0);
        order_substatus = JSONUtil.getInt(jsonObject, "order_substatus", 0);
        order_type = JSONUtil.getInt(jsonObject, "order_type", 0);
        order_flag = JSONUtil.getInt(jsonObject, "order_flag", 0);
        order_amount = JSONUtil.getDouble(jsonObject, "order_amount", 0.0);
        pay_amount = JSONUtil.getDouble(jsonObject, "pay_amount", 0.0);
        // The four timestamps are copied as longs with no unit conversion, so their unit is
        // whatever the JSON source uses.
        terminal_time = JSONUtil.getLong(jsonObject, "terminal_time", 0L);
        deal_time = JSONUtil.getLong(jsonObject, "deal_time", 0L);
        update_time = JSONUtil.getLong(jsonObject, "update_time", 0L);
        create_time = JSONUtil.getLong(jsonObject, "create_time", 0L);
    }
}
