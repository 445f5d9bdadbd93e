/*
 * Describes one ad placement read from JSON. The constructor keeps the whole source object, which
 * getDspConfig returns as is. It then runs parse to copy the id, platform, type, cache time and
 * sync-cache flag into typed fields, with defaults of 0 or an empty string.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class CyDspBo extends Entity{
    public CyDspBo(JSONObject data) {
        // The raw object is stored before parsing, so getDspConfig returns the object the instance
        // was built from. A later direct call to parse updates the typed fields but not this
        // stored object.
        this.data = data;
        parse(data);
    }

    private JSONObject data;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR  = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject jsonObject) throws JSONException {
            return new CyDspBo(jsonObject);
        }
    };
    private int id;

    /**
     * 广告平台
     */
    private String dsp;

    /**
     * 广告类型
     */
    private String dspType;

    /**
     * cache cycle
     */
    private String cacheTime;

    /**
     * 是否启用同步缓存
     */
    private String synCache;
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


    public void parse(JSONObject jsonObject) {
        // Every key is optional: a missing id gives 0 and missing strings give "", so parse never
        // throws. cacheTime and synCache stay strings that callers must interpret.
        this.id = jsonObject.optInt("id", 0);
        this.dsp = jsonObject.optString("dsp", "");
        this.dspType = jsonObject.optString("dspType", "");
        this.cacheTime = jsonObject.optString("cacheTime", "");
        this.synCache = jsonObject.optString("synCache", "");
    }

    public void setCacheTime(String cacheTime) {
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
