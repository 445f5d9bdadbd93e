/*
 * Parses one medal from JSON, or is filled through the setters after the no-argument constructor.
 */
package cn.ralvonex.bo;

import org.json.JSONObject;

import cn.ralvonex.util.JSONUtil;

/**
 * A 达人 (expert) medal of a user: its level (1..3) and what it was given for. One element of
 * the "geniusInfo" array of a user.
 */
public class GeniusInfo extends Entity {

    private static final long serialVersionUID = 1L;

    private int level;

    private String description;

    public GeniusInfo() {
    }

    public GeniusInfo(JSONObject json) {
        // A missing level gives 0, which is outside the 1..3 range of real medals.
        level = JSONUtil.getInt(json, "level", 0);
        // The key array lets the description come from "description" or "desc", with "" as the
        // default.
        description = JSONUtil.getString(json, new String[]{"description", "desc"}, "");
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
