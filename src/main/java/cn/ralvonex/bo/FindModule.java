package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry for the discovery page. column is expected to hold one of the COLUMN_*_TYPE strings.
 */
public class FindModule extends Entity implements JsonParsable {

    private static final long serialVersionUID = 4123834557550385650L;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        public Entity createFromJSONObject(final JSONObject data) throws JSONException {
            return new FindModule(data);
        }
    };

    /**
     * column values are matched against these literal strings, and column is not trimmed, so the
     * JSON text must match exactly.
     */
    public static final String COLUMN_FAXIAN_TYPE = "发现";
    public static final String COLUMN_HUODONG_TYPE = "活动";
    public static final String COLUMN_MORE_TYPE = "更多";

    private int id;
    /**
     * 类型
     */
    private String type;
    /**
     * 栏目，见COLUMN_*_TYPE
     */
    private String column;
    /**
     * 是否弹出
     */
    private boolean isPopup;
    /**
     * 名称
     */
    private String name;

    /**
     * 活动开始时间
     */
    private String beginTime;

    /**
     * 活动结束时间
     */
    private String endTime;

    /**
     * 版块Id
     */
    private String categroyId;

    /**
     * 文章ID
     */
    private int noteId;
    /**
     * 图片链接
     */
    private String iconUrl;
    /**
     * 网页链接
     */
    private String url;
    /**
     * 专题Id
     */
    private String specialId;
    /**
     * 标题
     */
    private String title;
    /**
     * 简介
     */
    private String summary;
    /**
     * 排序
     */
    private int priority;

    public FindModule() {
    }

    /**
     * Replaces Entity's identity compare: sorts by ascending priority, with ties as 0. A
     * non-FindModule argument throws ClassCastException.
     */
    public int compareTo(Object another) {
        FindModule newAnother = (FindModule) another;

        if (priority > newAnother.getPriority()) {
            return 1;
        } else if (priority < newAnother.getPriority()) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * @return the beginTime
     */
    public String getBeginTime() {
        return beginTime;
    }

    /**
     * @return the categroyId
     */
    public String getCategroyId() {
        return categroyId;
    }

    public String getColumn() {
        return column;
    }

    /**
     * @return the endTime
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * @return the iconUrl
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the noteId
     */
    public int getNoteId() {
        return noteId;
    }

    /**
     * @return the priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * @return the specialId
     */
    public String getSpecialId() {
        return specialId;
    }

    /**
     * @return the summary
     */
    public String getSummary() {
        return summary;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the isPopup
     */
    public boolean isPopup() {
        return isPopup;
    }

    /**
     * Missing keys default to "" or 0. name, blockId, icon, url and specialId are trimmed right
     * after reading; type, times, title, summary and column are kept as received.
     */
    public void parse(JSONObject data) throws JSONException {
        this.id = JSONUtil.getInt(data, "id", 0);
        this.type = JSONUtil.getString(data, "type", "");
        // A boolean true (as toJson writes it) or any positive number is true; 0, negatives or a
        // missing key give false.
        this.isPopup = data.optBoolean("isPopup", false) || JSONUtil.getInt(data, "isPopup", 0) > 0;
        this.name = JSONUtil.getString(data, "name", "");
        this.name = this.name.trim();
        this.beginTime = JSONUtil.getString(data, "beginTime", "");
        this.endTime = JSONUtil.getString(data, "endTime", "");
        // JSON keys differ from field names: blockId is categroyId, articleId is noteId, icon is
        // iconUrl. toJson writes the same keys back.
        this.categroyId = JSONUtil.getString(data, "blockId", "");
        this.categroyId = this.categroyId.trim();
        this.noteId = JSONUtil.getInt(data, "articleId", 0);
        this.iconUrl = JSONUtil.getString(data, "icon", "");
        this.iconUrl = this.iconUrl.trim();
        this.url = JSONUtil.getString(data, "url", "");
        this.url = this.url.trim();
        this.specialId = JSONUtil.getString(data, "specialId", "");
        this.specialId = this.specialId.trim();
        this.title = JSONUtil.getString(data, "title", "");
        this.summary = JSONUtil.getString(data, "summary", "");
        // Drives compareTo; a missing priority sorts as 0.
        this.priority = JSONUtil.getInt(data, "priority", 0);
        this.column = JSONUtil.getString(data, "column", "");
    }

    /**
     * @param beginTime the beginTime to set
     */
    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * @param categroyId the categroyId to set
     */
    public void setCategroyId(String categroyId) {
        this.categroyId = categroyId;
    }

    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * @param iconUrl the iconUrl to set
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param noteId the noteId to set
     */
    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public void setPopup(boolean isPopup) {
        this.isPopup = isPopup;
    }

    /**
     * @param priority the priority to set
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * @param specialId the specialId to set
     */
    public void setSpecialId(String specialId) {
        this.specialId = specialId;
    }

    /**
     * @param summary the summary to set
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Writes the same keys parse reads, using the trimmed values held in the fields.
     */
    public void toJson(JSONObject data) throws JSONException {
        data.put("id", id);
        data.put("type", type);
        data.put("isPopup", isPopup);
        data.put("name", name);
        data.put("beginTime", beginTime);
        data.put("endTime", endTime);
        data.put("blockId", categroyId);
        data.put("articleId", noteId);
        data.put("icon", iconUrl);
        data.put("url", url);
        data.put("specialId", specialId);
        data.put("title", title);
        data.put("summary", summary);
        data.put("priority", priority);
        data.put("column", column);
    }

    /**
     * JSON constructor; the no-arg constructor leaves strings null and ints 0.
     */
    public FindModule(JSONObject data) throws JSONException {
        this.parse(data);
    }
}
