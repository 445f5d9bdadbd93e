/*
 * Reads a flat settings-and-balance object from JSON in one constructor: diamond balance, reward
 * ratio, prices, red packet limits, several feature switches and three splash-ad settings. Nothing
 * is checked at parse time. Instead, each boolean switch method compares its stored string with
 * "on", and getInterval maps 0 to -1. Apart from that interval rewrite, the object is not changed
 * after construction.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class Diamond extends Entity {
    /**
     * A feature switch counts as enabled only when its value is exactly "on". Any other text,
     * including "" for a missing key, means off.
     */
    private static final String HB_SWITCH_ON = "on";
    private static final String SPLASH_AD_CONFIG_OLD = "open_screen_ad_android";
    private static final String SPLASH_AD_CONFIG_2022 = "open_screen_ad_android_2022";
    private static final String SPLASH_AD_CONFIG_MULTI = "open_screen_ad_android_multi";
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR  = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject jsonObject) throws JSONException {
            return new Diamond(jsonObject);
        }
    };

    /**
     * 钻石余额
     */
    private double num;
    /**
     * 打赏红包赠送奖励比例
     */
    private double bei;
    /**
     * 常量id, 默认为0
     */
    private int id;
    /**
     * 全局的摇奖间隔， 默认-1
     */
    private int interval;
    /**
     * 各钻石充值档次对应的单价
     */
    private double rate;

    /**
     * 1钻石对应机体货币的价格
     */
    private double price;

    /**
     * 红包入口开关
     */
    private String hbSwitch;
    /**
     * 每日红包个数限制
     */
    private int hbDailyLimit;
    /**
     * 单条消息最大转红包数
     */
    private int hbMsgSingleLimit;

    /**
     *单个直播间最大数量
     */
    private int hbLiveLimit;

    private String tyfAndroid;
    /**
     * 钻石打赏开关
     */
    private String shangZuan;
    /**
     * tyf打赏开关
     */
    private String shangFen;

    private String moyouShiije;
    /**
     * 我的钱包小金库
     */
    private String myWalletBabyBox;
    /**
     * 用户是否开启了发红包
     */
    private boolean hasHb;
    /**
     * 对应老版本开机屏广告配置，默认-1
     */
    private int splashAdConfigOld;
    /**
     * 对应2022版开机屏广告配置，默认-1
     */
    private int splashAdConfig2022;

    /**
     * 对应多广告开机屏配置，默认-1
     */
    private int splashAdConfigMulti;

    public int getSplashAdConfig2022() {
        return splashAdConfig2022;
    }

    public int getSplashAdConfigMulti() {
        return splashAdConfigMulti;
    }

    public double getBei() {
        return bei;
    }

    public int getHbDailyLimit() {
        return hbDailyLimit;
    }

    public int getHbLiveLimit() {
        return hbLiveLimit;
    }

    public int getHbMsgSingleLimit() {
        return hbMsgSingleLimit;
    }

    public int getId() {
        return id;
    }

    public int getInterval() {
        // A zero interval, which is also what optInt returns for a missing key, is rewritten to -1
        // and stored back, so later calls skip this branch.
        if (interval == 0){
            interval = -1; // 全局 默认是-1 这里处理error情况
        }
        return interval;
    }

    public double getNum() {
        return num;
    }

    public double getPrice() {
        return price;
    }

    public double getRate() {
        return rate;
    }

    /**
     * 是否开启红包功能
     */
    public boolean isHBSwitchOn() {
        // Two conditions must both hold: the user flag hasHb and the global "hbZuan_android"
        // switch. If hasHb is false or the switch is not "on", the red packet entry stays off.
        return hasHb && HB_SWITCH_ON.equals(hbSwitch);
    }

    public boolean isShangZuan() {
        return HB_SWITCH_ON.equals(shangZuan);
    }

    public boolean isShangFen() {
        return HB_SWITCH_ON.equals(shangFen);
    }
    public boolean isMoyouShiJieEnabled(){
        return HB_SWITCH_ON.equals(moyouShiije);
    }

    public boolean isMyWalletBabyBoxEnabled(){
        return HB_SWITCH_ON.equals(myWalletBabyBox);
    }

    public boolean isTYFSwitchOn(){
        // tyfAndroid comes from "tyf_v2_android"; any value other than "on" reports off.
        return tyfAndroid.equals(HB_SWITCH_ON);
    }

    public Diamond(JSONObject jsonObject) {
        // Every read is lenient: missing doubles become NaN, missing ints 0, missing strings ""
        // and a missing hasHb false, so a partial payload still builds an object. Any comparison
        // with a NaN field is false. Keys differ from field names, for example num comes from
        // "zuan" and rate from "unitPrice".
        this.num = jsonObject.optDouble("zuan");
        this.bei = jsonObject.optDouble("bei");
        this.id = jsonObject.optInt("id");
        this.interval = jsonObject.optInt("interval");
        this.rate = jsonObject.optDouble("unitPrice");
        this.price = jsonObject.optDouble("price");
        this.hbSwitch = jsonObject.optString("hbZuan_android");
        this.hbDailyLimit = jsonObject.optInt("hbDailyLimit");
        this.hbMsgSingleLimit = jsonObject.optInt("hbMsgSingleLimit");
        this.hbLiveLimit = jsonObject.optInt("hbLiveLimit");
        // The three splash-ad settings default to -1 instead of 0, so -1 marks a key that was not
        // sent, while 0 stays a real value.
        this.splashAdConfigOld = jsonObject.optInt(SPLASH_AD_CONFIG_OLD, -1);
        this.splashAdConfig2022 = jsonObject.optInt(SPLASH_AD_CONFIG_2022, -1);
        this.splashAdConfigMulti = jsonObject.optInt(SPLASH_AD_CONFIG_MULTI, -1);
        this.hasHb = jsonObject.optBoolean("hasHb");
        this.tyfAndroid = jsonObject.optString("tyf_v2_android");
        this.shangZuan = jsonObject.optString("shang_gift_zuan");
        this.shangFen = jsonObject.optString("tyf_yb_android");
        this.moyouShiije = jsonObject.optString("home_moyou_shijie_android");
        this.myWalletBabyBox = jsonObject.optString("my_wallet_babybox_android");
    }
    public int getSplashAdConfigOld() {
        return splashAdConfigOld;
    }
}
