/*
 * Carries whether new posts exist and the time of the last one, read from a JSON object. hasNew is
 * 1 when new posts exist and 0 when none do, and lastTime is a long defaulting to 0. The JSON
 * constructor is reached through ENTITY_CREATOR, and the no-argument constructor leaves both
 * fields at 0.
 */
package cn.ralvonex.twitter.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否有新微数的信息
 *
 */
public class NewTwitterCountBo extends Entity {
    
    private static final long serialVersionUID = 3616154212619904024L;
    
    /**
     * hasNew 是否有新微数
     * 
     * 1: 有新微数 0: 无新微数
     */
    private int hasNew;
    /**
     * 最后时间
     */
    private long lastTime;
    
    public NewTwitterCountBo() {
        
    }
    
    public int getHasNew() {
        return hasNew;
    }
    
    public long getLastTime() {
        return lastTime;
    }
    
    public void setHasNew(int hasNew) {
        this.hasNew = hasNew;
    }
    
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
    
    /**
     * hasNew is read twice: first as an int, then the same key is read as a string (default "0")
     * and parsed. A value such as "1" ends as 1, and a missing key parses "0" to 0. If parseInt
     * throws, the stack trace is printed and the int from the first read stays.
     */
    public NewTwitterCountBo(JSONObject json) {
        hasNew = JSONUtil.getInt(json, "hasNew", 0);
        String strhasNew = JSONUtil.getString(json, "hasNew", "0");
        
        try {
            hasNew = Integer.parseInt(strhasNew);
        } catch (Exception e) {
            e.printStackTrace();
        }
        lastTime = JSONUtil.getLong(json, "lastTime", 0L);
    }
    
    /**
     * Factory that builds an instance from a JSON object through the public JSON constructor.
     */
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new NewTwitterCountBo(jsonObject);
        }
        
    };
    
}
