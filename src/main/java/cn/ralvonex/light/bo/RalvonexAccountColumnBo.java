/*
 * One entry in an account column, parsed from JSON into string fields only. The class does not
 * choose among addId, itemId, noteId and url; callers pick one after inspecting linkType.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天涯号栏目下的一项：linkType 为“帖子”“文章页”或“触屏版”，分别用 itemId/noteId、addId、url 打开
 */
public class RalvonexAccountColumnBo extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * Factory that RalvonexAccountColumnListBo uses for each element of its "list" array.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new RalvonexAccountColumnBo(json);
        }
    };

    private String addId;
    private String itemId;
    /**
     * Held as a string here, unlike the int noteId in the article and reminder classes, so
     * comparing them needs a conversion.
     */
    private String noteId;
    private String linkType;
    private String url;
    private String title;

    public RalvonexAccountColumnBo() {
    }

    /**
     * Every key defaults to "", so a missing field never yields null. Callers test for an empty
     * string, not null, before using an id or url.
     */
    public RalvonexAccountColumnBo(JSONObject json) throws JSONException {
        addId = JSONUtil.getString(json, "addId", "");
        itemId = JSONUtil.getString(json, "itemId", "");
        noteId = JSONUtil.getString(json, "noteId", "");
        linkType = JSONUtil.getString(json, "linkType", "");
        url = JSONUtil.getString(json, "url", "");
        title = JSONUtil.getString(json, "title", "");
    }

    public String getTitle() {
        return title;
    }

    public String getAddId() {
        return addId;
    }

    public void setAddId(String addId) {
        this.addId = addId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
