/*
 * Holds one record of twelve fields, six strings, two longs, three doubles and an int flag, built
 * from a JSON object or filled field by field. Instances come either from the no-argument
 * constructor plus the setters, or from the JSONObject constructor, which ENTITY_CREATOR wraps so
 * JsonCreator-based parsing code can build instances without naming this class. The getters and
 * setters only read and write the fields, with no checks or conversions.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiYinBo extends Entity {

    private static final long serialVersionUID = -5600289515165681045L;

    /**
     * Factory for JSON parsing code; each call returns a new instance built by the JSONObject
     * constructor below.
     */
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(final JSONObject json) throws JSONException {
            return new ZhiYinBo(json);
        }
    };

    private double amount;

    private String desc;

    private long doId;

    private String doName;

    private String ext1;

    private int flag;

    private long getId;

    private String getName;

    /**
     * id is text, while doId and getId are longs; the JSON constructor reads them with getString
     * and getLong respectively.
     */
    private String id;

    private double rate;

    private double shang;

    private String time;

    /**
     * Leaves every string null and every number zero, for building an instance field by field with
     * the setters.
     */
    public ZhiYinBo() {
    }

    public double getAmount() {
        return amount;
    }

    public String getDesc() {
        return desc;
    }

    public long getDoId() {
        return doId;
    }

    public String getDoName() {
        return doName;
    }

    public String getExt1() {
        return ext1;
    }

    public int getFlag() {
        return flag;
    }

    public long getGetId() {
        return getId;
    }

    public String getGetName() {
        return getName;
    }

    public String getId() {
        return id;
    }

    public double getRate() {
        return rate;
    }

    public double getShang() {
        return shang;
    }

    public String getTime() {
        return time;
    }

    public void setAmount(final double amount) {
        this.amount = amount;
    }

    public void setDesc(final String desc) {
        this.desc = desc;
    }

    public void setDoId(final long doId) {
        this.doId = doId;
    }

    public void setDoName(final String doName) {
        this.doName = doName;
    }

    public void setExt1(final String ext1) {
        this.ext1 = ext1;
    }

    public void setFlag(final int flag) {
        this.flag = flag;
    }

    public void setGetId(final long getId) {
        this.getId = getId;
    }

    public void setGetName(final String getName) {
        this.getName = getName;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setRate(final double rate) {
        this.rate = rate;
    }

    public void setShang(final double shang) {
        this.shang = shang;
    }

    public void setTime(final String time) {
        this.time = time;
    }

    /**
     * Fills every field, passing a fallback to JSONUtil as the third argument: an empty string for
     * text and 0 or 0.0 for numbers. With those fallbacks, a missing key gives, for example,
     * doName "" rather than the null left by the no-argument constructor.
     */
    public ZhiYinBo(final JSONObject json) {
        this.id = JSONUtil.getString(json, "id", "");
        this.time = JSONUtil.getString(json, "time", "");
        this.desc = JSONUtil.getString(json, "desc", "");

        this.doId = JSONUtil.getLong(json, "doId", 0L);
        this.doName = JSONUtil.getString(json, "doName", "");
        this.getId = JSONUtil.getLong(json, "getId", 0L);

        this.getName = JSONUtil.getString(json, "getName", "");
        this.shang = JSONUtil.getDouble(json, "shang", 0.0);
        this.rate = JSONUtil.getDouble(json, "rate", 0.0);
        this.flag = JSONUtil.getInt(json, "flag", 0);

        this.amount = JSONUtil.getDouble(json, "amount", 0.0);
        this.ext1 = JSONUtil.getString(json, "ext1", "");
    }
}
