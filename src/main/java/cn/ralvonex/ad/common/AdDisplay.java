/*
 * Wraps one ad-configuration JSONObject as an Entity. The constructor keeps the raw object and
 * copies five typed fields out of it, with defaults for missing ones. ENTITY_CREATOR turns a
 * JSONObject into a new AdDisplay.
 */
package cn.ralvonex.ad.common;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONObject;

/**
 * 广告配置
 */
public class AdDisplay extends Entity {

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) {
            return new AdDisplay(jsonObject);
        }
    };

    private int id;

    private String dsp;

    private String dspType;

    private String cacheTime;

    private String synCache;

    /**
     * Only the constructor sets this, so setters, or parse called with another object, change the
     * typed fields while getDspConfig still returns this first object.
     */
    private final JSONObject data; /* 原始数据 */

    /**
     * 构造一个对象
     *
     */
    public AdDisplay(final JSONObject value) {
        this.data = value;
        parse(value);
    }

    public String getCacheTime() {
        return cacheTime;
    }

    public String getDsp() {
        return dsp;
    }

    public JSONObject getDspConfig() {
        return data;
    }

    public String getDspType() {
        return dspType;
    }

    public int getId() {
        return id;
    }

    public String getSynCache() {
        return synCache;
    }

    /**
     * 分析节点
     */
    public void parse(final JSONObject jsonObject) {
        // opt lookups do not throw: a missing id, or one that is neither a number nor a numeric
        // string, gives 0, and a missing string key gives "", so no string field is null after
        // parsing. A null argument throws NullPointerException here, before any field changes.
        this.id = jsonObject.optInt("id", 0);
        this.dsp = jsonObject.optString("dsp", "");
        this.dspType = jsonObject.optString("dspType", "");
        this.cacheTime = jsonObject.optString("cacheTime", "");
        this.synCache = jsonObject.optString("synCache", "");
    }

    public void setCacheTime(final String cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setDsp(String dsp) {
        this.dsp = dsp;
    }

    public void setDspType(String dspType) {
        this.dspType = dspType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSynCache(String synCache) {
        this.synCache = synCache;
    }

}
