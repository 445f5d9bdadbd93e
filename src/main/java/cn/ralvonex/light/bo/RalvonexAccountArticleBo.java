/*
 * Holds one article's board id, note id, title, author and optional reward list. Instances are
 * built from a JSON object, either directly through the constructor or through ENTITY_CREATOR,
 * which list parsers call for each element. The setters let callers adjust location and title
 * after parsing. The author fields and the reward list have no setters, so they stay as parsed.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.RewarderList;
import cn.ralvonex.util.JSONUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天涯号文章：所在版块与帖子
 */
public class RalvonexAccountArticleBo extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * Factory that RalvonexAccountArticleListBo uses to turn each element of its list into an
     * instance.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new RalvonexAccountArticleBo(json);
        }
    };

    private String categoryId;
    private int noteId;
    private String title;
    private String createUser;
    private int createUserId;
    private RewarderList rewarderList;

    public RalvonexAccountArticleBo() {
    }

    /**
     * Missing string keys get the "" default passed to JSONUtil, and missing numbers get 0.
     */
    public RalvonexAccountArticleBo(JSONObject json) throws JSONException {
        categoryId = JSONUtil.getString(json, "categoryId", "");
        noteId = JSONUtil.getInt(json, "noteId", 0);
        title = JSONUtil.getString(json, "title", "");
        createUser = JSONUtil.getString(json, "createUser", "");
        createUserId = JSONUtil.getInt(json, "createUserId", 0);
        // lzhShang is optional: optJSONObject returns null when the key is absent or is not an
        // object. In that case rewarderList stays null, so callers of getRewarderList must handle
        // null.
        JSONObject shang = json.optJSONObject("lzhShang");
        if (shang != null) {
            rewarderList = new RewarderList(shang);
        }
    }

    public String getCreateUser() {
        return createUser;
    }

    public int getCreateUserId() {
        return createUserId;
    }

    public RewarderList getRewarderList() {
        return rewarderList;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
