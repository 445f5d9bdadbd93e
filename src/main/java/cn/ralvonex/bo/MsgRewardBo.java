/*
 * Turns one reward notification JSON object into a record of who paid, which gift and how much,
 * the reward amount, and which post it concerns. Every value is read with org.json's opt methods,
 * so missing keys give 0 or empty strings. Only the constructor fills the fields; there are
 * getters but no setters.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.HtmlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新打赏信息
 */
public class MsgRewardBo extends Entity implements IUserIdReable {

    /**
     * 打赏人ID
     */
    private int userId;
    /**
     * 打赏人名字
     **/
    private String userName;
    /**
     * 支付时间时间
     **/
    private String temp;
    /**
     * 支付的礼品数量
     **/
    private String propCount;
    /**
     * 支付的礼品单位
     **/
    private String propUnit;
    /**
     * 支付的礼品名称
     **/
    private String propName;
    /**
     * 打赏数量
     *
     */
    private int shang;
    /**
     * 帖子标题
     **/
    private String title;

    /**
     * 帖子地址
     **/
    private String url;
    /**
     * 帖子类型 视频或帖子
     **/
    private String typeName;
    /**
     * 帖子ID
     **/
    private String merId;
    /**
     * 文章类型
     */
    private String kind;

    /**
     * Takes the JSON object directly; MsgRewardList builds each of its elements through this
     * constructor.
     */
    public MsgRewardBo(JSONObject jso) throws JSONException {
        parse(jso);
    }

    /**
     * Missing keys never throw here: optInt gives 0 and optString gives an empty string, except
     * for kind, which stays null unless present.
     */
    private void parse(final JSONObject jso) throws  JSONException {
        this.userId = jso.optInt("doUserId");
        this.userName = jso.optString("doUserName");
        this.temp = jso.optString("payTime");
        this.propCount = jso.optString("propCount");
        this.propUnit = jso.optString("propUnit");
        this.propName = jso.optString("propName");
        this.shang = jso.optInt("shang", 0);
        // The title is stored after passing through HtmlUtils.filterHtml, so getTitle returns the
        // filtered text, not the raw value.
        this.title = HtmlUtils.filterHtml(jso.optString("title"));
        this.url = jso.optString("url");
        this.merId = jso.optString("merId");
        String merNum = jso.optString("merNum");
        // The type label comes from the prefix of merNum: a value starting with "665-" yields the
        // short-video label, and any other value, including an empty one, yields the post label.
        this.typeName = (merNum != null && merNum.startsWith("665-")) ? "短视频" : "帖子";
        // kind is read only from a nested extend object; if extend is absent, is not an object, or
        // lacks kind, the field stays null.
        if (jso.has("extend")) {
            JSONObject jsExtend = jso.optJSONObject("extend");
            if (jsExtend != null && jsExtend.has("kind")) {
                this.kind = jsExtend.optString("kind");
            }
        }
    }

    public String getKind() {
        return kind;
    }

    public String getMerId() {
        return merId;
    }

    public String getPropCount() {
        return propCount;
    }

    public String getPropName() {
        return propName;
    }

    public String getPropUnit() {
        return propUnit;
    }

    public int getShang() {
        return shang;
    }

    public String getTemp() {
        return temp;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUrl() {
        return url;
    }
    public int getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        return "MsgRewardBo{" +
                "userId=" + userId +
                ", userName='" + userName + '\'' +
                ", temp='" + temp + '\'' +
                ", propCount='" + propCount + '\'' +
                ", propUnit='" + propUnit + '\'' +
                ", propName='" + propName + '\'' +
                ", shang=" + shang +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", typeName='" + typeName + '\'' +
                ", merId='" + merId + '\'' +
                ", kind='" + kind + '\'' +
                '}';
    }
}
