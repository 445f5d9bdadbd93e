/*
 * Recommended question entry holding a picture, link, note id, category id and title. parse reads
 * these fields with org.json opt getters, and toJson writes the same five keys back, so feeding
 * toJson output to parse restores the fields. The picture URL is stored under the key "pic".
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendQA extends Entity implements JsonParsable {

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
                                                             public Entity createFromJSONObject(final JSONObject json) throws JSONException {
                                                                 return new RecommendQA(json);
                                                             }
                                                         };
    private String                    picUrl;
    private String                    url;
    private int                       noteId;
    private String                    categoryId;
    private String                    title;

    /**
     * Package-private and always parses, so outside this package instances come only from
     * ENTITY_CREATOR.
     */
    RecommendQA(final JSONObject json) throws JSONException {
        parse(json);
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getNoteId() {
        return noteId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void parse(final JSONObject json) throws JSONException {
        // With opt getters a missing string key becomes "" and a missing "noteId" becomes 0, so
        // parse never fails on an absent key.
        picUrl = json.optString("pic");
        url = json.optString("url");
        categoryId = json.optString("categoryId");
        noteId = json.optInt("noteId");
        title = json.optString("title");
    }

    public void setCategoryId(final String categoryId) {
        this.categoryId = categoryId;
    }

    public void setNoteId(final int noteId) {
        this.noteId = noteId;
    }

    public void setPicUrl(final String picUrl) {
        this.picUrl = picUrl;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    @Override
    public void toJson(final JSONObject json) throws JSONException {
        // A null field makes org.json's put remove the key rather than write null; parse then
        // reads that key back as "".
        json.put("pic", picUrl);
        json.put("url", url);
        json.put("categoryId", categoryId);
        json.put("noteId", noteId);
        json.put("title", title);
    }
}
