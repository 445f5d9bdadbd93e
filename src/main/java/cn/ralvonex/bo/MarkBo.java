/*
 * Maps one bookmark between JSON and fields. ENTITY_CREATOR builds an empty MarkBo and fills it
 * with parse, and toJson writes the same keys back, so a bookmark can be stored and read again.
 * parse supplies "" or 0 for every missing key, filters HTML out of the title, and turns the two
 * time strings into Dates through DateUtils. The setters let callers change the mark position
 * before writing it out.
 */
package cn.ralvonex.bo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.JSONUtil;

/**
 * A bookmark (书签) of a thread: where the user stopped reading (page, reply id and floor) and what
 * has been added since (q/mark/bbsMarkSelect, one row of MarkList). Times come as
 * "yyyy-MM-dd HH:mm:ss".
 */
public class MarkBo extends Entity implements JsonParsable {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject object) throws JSONException {
            // Parsing goes through the JsonParsable parse method, so the creator and a direct
            // parse call fill the object the same way.
            MarkBo markBo = new MarkBo();
            markBo.parse(object);
            return markBo;
        }
    };
    private String id;
    private int userId;
    private String title;
    private String content;
    private String author;
    /**
     * The thread the bookmark belongs to; 0 when the key is missing.
     */
    private int noteId;
    private String categoryId;
    private String categoryName;
    private String categoryUrl;
    /**
     * The reading position: the page index, reply id and floor where the user stopped, each 0 when
     * absent.
     */
    private int markPageIndex;
    private int markResId;
    private int markFloorId;
    /**
     * The newest state of the thread: the id and floor of the last reply, and the count of replies
     * added after the mark.
     */
    private int updateResId;
    private int updateFloorId;
    private int updateResCount;
    private int updateCountSwitch;
    /**
     * Both times are parsed from "yyyy-MM-dd HH:mm:ss" strings.
     */
    private Date updateTime;
    private Date collectTime;
    private String forwardURL;
    private String noteType;

    /**
     * Used by ENTITY_CREATOR; the fields stay null or 0 until parse or the setters fill them.
     */
    public MarkBo() {
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        id = JSONUtil.getString(jsonObject, "id", "");
        userId = JSONUtil.getInt(jsonObject, "userId", 0);
        // The title is stored after HtmlUtils.filterHtml, so toJson writes the filtered text, not
        // what the server sent.
        title = HtmlUtils.filterHtml(JSONUtil.getString(jsonObject, "title", ""));
        content = JSONUtil.getString(jsonObject, "content", "");
        author = JSONUtil.getString(jsonObject, "author", "");
        noteId = JSONUtil.getInt(jsonObject, "noteId", 0);
        categoryId = JSONUtil.getString(jsonObject, "categoryId", "");
        categoryName = JSONUtil.getString(jsonObject, "categoryName", "");
        categoryUrl = JSONUtil.getString(jsonObject, "categoryUrl", "");
        // A missing number becomes 0 here, and toJson then writes 0 under that key. A response
        // without "markFloorId" therefore comes back out with "markFloorId": 0.
        markPageIndex = JSONUtil.getInt(jsonObject, "markPageIndex", 0);
        markResId = JSONUtil.getInt(jsonObject, "markResId", 0);
        markFloorId = JSONUtil.getInt(jsonObject, "markFloorId", 0);
        updateResId = JSONUtil.getInt(jsonObject, "updateResId", 0);
        updateFloorId = JSONUtil.getInt(jsonObject, "updateFloorId", 0);
        updateResCount = JSONUtil.getInt(jsonObject, "updateResCount", 0);
        // updateCountSwitch is kept as the number the server sends, with no meaning applied here.
        updateCountSwitch = JSONUtil.getInt(jsonObject, "updateCountSwitch", 0);
        // Both times go through DateUtils.parseFullDate, and toJson writes them back with
        // convertDateToFullString, so a parsed time is written in the same full format.
        updateTime = DateUtils.parseFullDate(JSONUtil.getString(jsonObject, "updateTime", ""));
        collectTime = DateUtils.parseFullDate(JSONUtil.getString(jsonObject, "collectTime", ""));
        forwardURL = JSONUtil.getString(jsonObject, "forwardURL", "");
        noteType = JSONUtil.getString(jsonObject, "noteType", "");
    }

    /**
     * Writes the keys parse reads.
     */
    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        // A null String field is dropped from the object, since org.json's put removes the key for
        // a null value; the int fields are always written.
        jsonObject.put("id", id);
        jsonObject.put("userId", userId);
        jsonObject.put("title", title);
        jsonObject.put("content", content);
        jsonObject.put("author", author);
        jsonObject.put("noteId", noteId);
        jsonObject.put("categoryId", categoryId);
        jsonObject.put("categoryName", categoryName);
        jsonObject.put("categoryUrl", categoryUrl);
        jsonObject.put("markPageIndex", markPageIndex);
        jsonObject.put("markResId", markResId);
        jsonObject.put("markFloorId", markFloorId);
        jsonObject.put("updateResId", updateResId);
        jsonObject.put("updateFloorId", updateFloorId);
        jsonObject.put("updateResCount", updateResCount);
        jsonObject.put("updateCountSwitch", updateCountSwitch);
        // Null dates are left out rather than written as strings, so the output has no updateTime
        // or collectTime key until that time is set.
        if (updateTime != null) {
            jsonObject.put("updateTime", DateUtils.convertDateToFullString(updateTime));
        }
        if (collectTime != null) {
            jsonObject.put("collectTime", DateUtils.convertDateToFullString(collectTime));
        }
        jsonObject.put("forwardURL", forwardURL);
        jsonObject.put("noteType", noteType);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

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

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryUrl() {
        return categoryUrl;
    }

    public void setCategoryUrl(String categoryUrl) {
        this.categoryUrl = categoryUrl;
    }

    public int getMarkPageIndex() {
        return markPageIndex;
    }

    public void setMarkPageIndex(int markPageIndex) {
        this.markPageIndex = markPageIndex;
    }

    public int getMarkResId() {
        return markResId;
    }

    public void setMarkResId(int markResId) {
        this.markResId = markResId;
    }

    public int getMarkFloorId() {
        return markFloorId;
    }

    public void setMarkFloorId(int markFloorId) {
        this.markFloorId = markFloorId;
    }

    public int getUpdateResId() {
        return updateResId;
    }

    public void setUpdateResId(int updateResId) {
        this.updateResId = updateResId;
    }

    public int getUpdateFloorId() {
        return updateFloorId;
    }

    public void setUpdateFloorId(int updateFloorId) {
        this.updateFloorId = updateFloorId;
    }

    public int getUpdateResCount() {
        return updateResCount;
    }

    public void setUpdateResCount(int updateResCount) {
        this.updateResCount = updateResCount;
    }

    public int getUpdateCountSwitch() {
        return updateCountSwitch;
    }

    public void setUpdateCountSwitch(int updateCountSwitch) {
        this.updateCountSwitch = updateCountSwitch;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Date getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(Date collectTime) {
        this.collectTime = collectTime;
    }

    public String getForwardURL() {
        return forwardURL;
    }

    public void setForwardURL(String forwardURL) {
        this.forwardURL = forwardURL;
    }

    public String getNoteType() {
        return noteType;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }
}
