/*
 * Parses a question category from JSON. id and name identify the tag, while noteId and categoryId
 * carry the post it was asked about when the tag comes with an invitation.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答分类（标签）：id 与名称；邀请回答时带上所问的帖子
 */
public class QuestionType extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new QuestionType(json);
        }
    };

    /**
     * Strings, unlike noteId, which is an int, so compare ids with equals rather than ==.
     */
    private String id;
    private String name;
    private int noteId;
    private String categoryId;

    public QuestionType() {
    }

    public QuestionType(JSONObject json) throws JSONException {
        id = JSONUtil.getString(json, "id", "");
        name = JSONUtil.getString(json, "name", "");
        // noteId passes 0 and categoryId an empty string as defaults, so a plain category with no
        // post attached falls back to noteId 0 and an empty categoryId.
        noteId = JSONUtil.getInt(json, "noteId", 0);
        categoryId = JSONUtil.getString(json, "categoryId", "");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns 0 both for a tag parsed without a post and for one built with the no-arg
     * constructor.
     */
    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
