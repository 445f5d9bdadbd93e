/*
 * Holds one reminder about a post or answer: which reminder it is (id, type, kind) and where it
 * points (categoryId, noteId, floor, forwardURL). It also holds who triggered it and who was
 * replied to, the counts, a permission flag and the creation time. The JSON constructor fills
 * every field, using "" or 0 for absent keys. It hands createTime to parseTime, which accepts
 * either of two encodings.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛/问答提醒：回复、评论、@ 等（type 区分），含帖子位置与回复人
 */
public class RemindBo extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new RemindBo(json);
        }
    };

    /**
     * id is the reminder's own number, separate from noteId, which names the post the reminder
     * refers to.
     */
    private int id;
    private int type;
    private String kind;
    private String categoryId;
    private int noteId;
    private int floor;
    private String title;
    private String message;
    private String forwardURL;
    private String sub_item;
    private int fromUserId;
    private String fromUserName;
    private int replyUserId;
    private String replyUserName;
    private int commentCount;
    private int replyCount;
    /**
     * True when the server sends either boolean true or the number 1.
     */
    private boolean permission;
    private Date createTime;

    public RemindBo() {
    }

    public RemindBo(JSONObject json) throws JSONException {
        id = JSONUtil.getInt(json, "id", 0);
        type = JSONUtil.getInt(json, "type", 0);
        kind = JSONUtil.getString(json, "kind", "");
        categoryId = JSONUtil.getString(json, "categoryId", "");
        noteId = JSONUtil.getInt(json, "noteId", 0);
        floor = JSONUtil.getInt(json, "floor", 0);
        title = JSONUtil.getString(json, "title", "");
        message = JSONUtil.getString(json, "message", "");
        forwardURL = JSONUtil.getString(json, "forwardURL", "");
        sub_item = JSONUtil.getString(json, "sub_item", "");
        fromUserId = JSONUtil.getInt(json, "fromUserId", 0);
        fromUserName = JSONUtil.getString(json, "fromUserName", "");
        replyUserId = JSONUtil.getInt(json, "replyUserId", 0);
        replyUserName = JSONUtil.getString(json, "replyUserName", "");
        commentCount = JSONUtil.getInt(json, "commentCount", 0);
        replyCount = JSONUtil.getInt(json, "replyCount", 0);
        // optBoolean is true only for true or the text "true", and optInt covers 1 or "1".
        // Anything else, including 0, 2 or a missing key, gives false. For example,
        // {"permission":1} gives false from optBoolean and true from optInt, so permission ends up
        // true.
        permission = json.optBoolean("permission") || json.optInt("permission") == 1;
        // Null when the key is missing, empty or in neither format, so callers of getCreateTime
        // must check for null.
        createTime = parseTime(json, "createTime");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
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

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getForwardURL() {
        return forwardURL;
    }

    public void setForwardURL(String forwardURL) {
        this.forwardURL = forwardURL;
    }

    public String getSub_item() {
        return sub_item;
    }

    public void setSub_item(String sub_item) {
        this.sub_item = sub_item;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(int fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public int getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(int replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public boolean isPermission() {
        return permission;
    }

    public void setPermission(boolean permission) {
        this.permission = permission;
    }

    /**
     * createTime 可以是毫秒数或 "yyyy-MM-dd HH:mm:ss" 格式的文字
     */
    private static Date parseTime(JSONObject json, String key) {
        // opt returns the raw value, so a number can be recognised before any conversion to text.
        Object value = json.opt(key);
        // A numeric value is taken as epoch milliseconds. A fractional value such as 1000.7 is cut
        // to 1000 ms by longValue.
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        // optString gives "" for a missing key, so an absent createTime reaches the empty check
        // below and returns null.
        String text = json.optString(key);
        if (text.length() == 0) {
            return null;
        }
        try {
            // A new SimpleDateFormat is made on every call, so no formatter instance is shared
            // between calls or threads. The text is read in the default time zone, and any
            // characters after the seconds are ignored.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text);
        } catch (ParseException e) {
            // Text in any other layout yields null instead of an exception, so a bad timestamp
            // never aborts parsing the reminder.
            return null;
        }
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
