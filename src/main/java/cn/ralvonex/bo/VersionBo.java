/*
 * Describes a software update offer: version code and name, OS, download URL, update type, channel
 * data, tips, file size and a check code. parse reads all ten values with the strict getString and
 * getInt. Any missing key therefore throws JSONException out of the private JSON constructor,
 * which ENTITY_CREATOR calls, and no partly filled object is returned. The public no-arg
 * constructor and the setters build instances by hand.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件升级
 * 
 */
public final class VersionBo extends Entity {
    private String vcode;
    private String vname;
    private String os;
    private String softUrl;
    private int upType; // 0无需升级，1可选爱哦升级，2强制升级
    private String chCode; // 渠道代码
    private String tips; // 升级提示
    private int size; // 文件大小
    private String channel; // 下载渠道url：0默认下载，
    private String checkCode;

    public String getChCode() {
        return chCode;
    }

    public String getChannel() {
        return channel;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public String getOs() {
        return os;
    }

    public int getSize() {
        return size;
    }

    public String getSoftUrl() {
        return softUrl;
    }

    public String getTips() {
        return tips;
    }

    public int getUpType() {
        return upType;
    }

    public String getVcode() {
        return vcode;
    }

    public String getVname() {
        return vname;
    }

    /**
     * The order of reads matters only for which missing key is reported first. Every key is
     * required.
     */
    protected void parse(JSONObject json) throws JSONException {
        vcode = json.getString("vcode");
        vname = json.getString("vname");
        os = json.getString("os");
        // The JSON key is "url", not "softUrl".
        softUrl = json.getString("url");
        // org.json getInt also coerces a numeric string, so "2" and 2 both give upType 2.
        upType = json.getInt("upType");
        chCode = json.getString("chCode");
        tips = json.getString("tips");
        size = json.getInt("size");
        channel = json.getString("channel");
        // checkCode is read from the "mdCode" key.
        checkCode = json.getString("mdCode");

    }

    public void setChCode(String chCode) {
        this.chCode = chCode;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSoftUrl(String softUrl) {
        this.softUrl = softUrl;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setUpType(int upType) {
        this.upType = upType;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    // 天涯 Json Creator
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject obj) throws JSONException {
            return new VersionBo(obj);
        }
    };

    public VersionBo() {
        super();
    }

    /**
     * Private, so outside code goes through ENTITY_CREATOR. this() runs super() before parse fills
     * the fields.
     */
    private VersionBo(JSONObject obj) throws JSONException {
        this();
        parse(obj);
    }

}
