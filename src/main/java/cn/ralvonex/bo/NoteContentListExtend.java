/*
 * Holds extra display data for a post: the title color, the reward amount and the guard flag.
 * These are read from and written to JSON under matching keys, so toJson output parses back to the
 * same values.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子扩展类
 * 
 */
public class NoteContentListExtend extends Entity {

    private static final long serialVersionUID = 4377119967829931336L;
    private String title_color;
    private int user_reward;
    private int artGuard;
    
    /**
     * 是否支持护贴
     */
    public int getArtGuard(){
        return artGuard;
    };

    public NoteContentListExtend() {
    }

    /**
     * 帖子标题颜色
     */
    public String getTitle_color() {
        return title_color;
    }

    /**
     * 帖子奖励数量
     */
    public int getUser_reward() {
        return user_reward;
    }
    
    public void setArtGuard(int artGuard){
        this.artGuard = artGuard;
    }
    
    /**
     * 设置帖子标题颜色
     */
    public void setTitle_color(String title_color) {
        this.title_color = title_color;
    }

    /**
     * 帖子奖励数量
     */
    public void setUser_reward(int user_reward) {
        this.user_reward = user_reward;
    }

    /**
     * Uses art_guard as the key for artGuard, matching the key the JSON constructor reads.
     */
    public void toJson(JSONObject json) throws JSONException {
        json.put("title_color", title_color);
        json.put("user_reward", user_reward);
        json.put("art_guard", artGuard);
    }

    /**
     * Missing keys default to an empty title color and zero for both numbers, so this never throws
     * on a sparse object; the no-argument constructor instead leaves the title color null.
     */
    public NoteContentListExtend(JSONObject json) {
        title_color = json.optString("title_color", "");
        user_reward = json.optInt("user_reward", 0);
        artGuard = json.optInt("art_guard",0);
    }

}
