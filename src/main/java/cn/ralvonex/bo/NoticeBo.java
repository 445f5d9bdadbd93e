/*
 * Models one notice entry and maps it to and from JSON. parse reads mostly snake_case keys with
 * fixed fallbacks and turns the create_time text into a Date. When an article_extend object is
 * present, parse also pulls source, vote, version and kind from it. toJson writes most fields back
 * under the same top-level keys. The status field decides muting, and STATUS_MUTED (1) is the
 * default both for a new object and for JSON that has no status key.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒Bo对象实体类
 */
public class NoticeBo extends Entity implements JsonParsable {

    private static final long serialVersionUID = 1L;
    /**
     * Factory that NoticeList uses to build each row; it delegates to the private JSON
     * constructor.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject object) throws JSONException {
            return new NoticeBo(object);
        }
    };
    /**
     * Possible values of status. isMuted tests only for STATUS_MUTED, so any other value,
     * including STATUS_REMIND, counts as not muted.
     */
    public static final int STATUS_MUTED = 1;
    public static final int STATUS_REMIND = 0;
    private int articleReplyCount;
    private String item;
    private Date createTime;
    private int articleClickCount;
    private String userIdSet;
    private int count;
    private String itemName;
    private String title;
    /**
     * Read with a false fallback, so a missing permission key means no permission.
     */
    private boolean permission;
    private int commentId;
    private String message;
    private int authorId;
    private int type;
    private int articleId;
    private int replyId;
    private String subItem;
    private String toUserName;
    private int toUserId;
    /**
     * The notice id is kept as a string, unlike the integer article, reply and comment ids.
     */
    private String id;
    private int floor;
    /**
     * Starts muted, so an instance made with the no-argument constructor reports isMuted true
     * until setStatus or parse changes it.
     */
    private int status = STATUS_MUTED;
    private String noteType;
    private String version;
    private int vote;
    private String comefrom;

    /**
     * getArticleClickCount
     */
    public int getArticleClickCount() {
        return articleClickCount;
    }

    public int getArticleId() {
        return articleId;
    }

    /**
     * getArticleReplyCount
     */
    public int getArticleReplyCount() {
        return articleReplyCount;
    }

    /**
     * getAuthorId
     */
    public int getAuthorId() {
        return authorId;
    }

    public String getComefrom() {
        return comefrom;
    }

    /**
     * getCommentId
     */
    public int getCommentId() {
        return commentId;
    }

    /**
     * getCount
     */
    public int getCount() {
        return count;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * getFloor
     */
    public int getFloor() {
        return floor;
    }

    /**
     * getId
     */
    public String getId() {
        return id;
    }

    /**
     * getItem
     */
    public String getItem() {
        return item;
    }

    /**
     * getItemName
     */
    public String getItemName() {
        return itemName;
    }

    /**
     * getMessage
     */
    public String getMessage() {
        return message;
    }

    public String getNoteType() {
        return noteType;
    }

    /**
     * getReplyId
     */
    public int getReplyId() {
        return replyId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * getSubItem
     */
    public String getSubItem() {
        return subItem;
    }

    /**
     * getTitle
     */
    public String getTitle() {
        return title;
    }

    /**
     * getToUserId
     */
    public int getToUserId() {
        return toUserId;
    }

    /**
     * getToUserName
     */
    public String getToUserName() {
        return toUserName;
    }

    /**
     * getType
     */
    public int getType() {
        return type;
    }

    /**
     * getUserIdSet
     */
    public String getUserIdSet() {
        return userIdSet;
    }

    public String getVersion() {
        return version;
    }

    public int getVote() {
        return vote;
    }

    public boolean isMuted() {
        return status == STATUS_MUTED;
    }

    /**
     * isPermission
     */
    public boolean isPermission() {
        return permission;
    }

    @Override
    public void parse(final JSONObject jsonObject) throws JSONException {
        // Counts and ids fall back to 0 and strings to empty, as passed to JSONUtil, when a key is
        // absent.
        articleReplyCount = JSONUtil.getInt(jsonObject, "article_reply_count", 0);
        item = JSONUtil.getString(jsonObject, "item", "");
        // The pattern is year-month-day followed by 24-hour time to the second, the same pattern
        // toJson writes with.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            createTime = format.parse(JSONUtil.getString(jsonObject, "create_time", ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        articleClickCount = JSONUtil.getInt(jsonObject, "article_click_count", 0);
        userIdSet = JSONUtil.getString(jsonObject, "user_id_set", "");
        count = JSONUtil.getInt(jsonObject, "count", 0);
        itemName = JSONUtil.getString(jsonObject, "item_name", "");
        title = JSONUtil.getString(jsonObject, "title", "");
        permission = JSONUtil.getBoolean(jsonObject, "permission", false);
        commentId = JSONUtil.getInt(jsonObject, "comment_id", 0);
        message = JSONUtil.getString(jsonObject, "message", "");
        // authorId and noteType are read under camelCase keys, unlike the other keys; toJson
        // writes them back the same way.
        authorId = JSONUtil.getInt(jsonObject, "authorId", 0);
        type = JSONUtil.getInt(jsonObject, "type", 0);
        articleId = JSONUtil.getInt(jsonObject, "article_id", 0);
        replyId = JSONUtil.getInt(jsonObject, "reply_id", 0);
        subItem = JSONUtil.getString(jsonObject, "sub_item", "");
        toUserName = JSONUtil.getString(jsonObject, "to_user_name", "");
        toUserId = JSONUtil.getInt(jsonObject, "to_user_id", 0);
        id = JSONUtil.getString(jsonObject, "id", "");
        floor = JSONUtil.getInt(jsonObject, "floor", 0);
        status = JSONUtil.getInt(jsonObject, "status", STATUS_MUTED);
        // The null fallback means noteType stays null, not empty, when the key is absent at the
        // top level.
        noteType = JSONUtil.getString(jsonObject, "noteType", null);
        // This block runs after the top-level fields, so kind inside article_extend takes the
        // place of any top-level noteType. comefrom, vote and version are set only here; otherwise
        // they keep their prior values, which are null or 0 on a fresh object.
        if (jsonObject.has("article_extend")) {
            JSONObject extObj = jsonObject.optJSONObject("article_extend");
            comefrom = JSONUtil.getString(extObj, "comefrom", "");
            vote = JSONUtil.getInt(extObj, "vote", 0);
            version = JSONUtil.getString(extObj, "version", "");
            // The assignment is unconditional. Whenever article_extend is present, noteType is
            // replaced by whatever is read for kind, even if kind is missing.
            noteType = JSONUtil.getString(extObj, "kind", null);
        }
    }

    /**
     * setArticleClickCount
     */
    public void setArticleClickCount(final int articleClickCount) {
        this.articleClickCount = articleClickCount;
    }

    public void setArticleId(final int articleId) {
        this.articleId = articleId;

    }

    /**
     * setArticleReplyCount
     */
    public void setArticleReplyCount(final int articleReplyCount) {
        this.articleReplyCount = articleReplyCount;
    }

    /**
     * setAuthorId
     */
    public void setAuthorId(final int authorId) {
        this.authorId = authorId;
    }

    public void setComefrom(final String comefrom) {
        this.comefrom = comefrom;
    }

    /**
     * setCommentId
     */
    public void setCommentId(final int commentId) {
        this.commentId = commentId;
    }

    /**
     * setCount
     */
    public void setCount(final int count) {
        this.count = count;
    }

    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    /**
     * setFloor
     */
    public void setFloor(final int floor) {
        this.floor = floor;
    }

    /**
     * setId
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * setItem
     */
    public void setItem(final String item) {
        this.item = item;
    }

    /**
     * setItemName
     */
    public void setItemName(final String itemName) {
        this.itemName = itemName;
    }

    /**
     * setMessage
     */
    public void setMessage(final String message) {
        this.message = message;
    }

    public void setNoteType(final String noteType) {
        this.noteType = noteType;
    }

    /**
     * setPermission
     */
    public void setPermission(final boolean permission) {
        this.permission = permission;
    }

    /**
     * setReplyId
     */
    public void setReplyId(final int replyId) {
        this.replyId = replyId;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    /**
     * setSubItem
     */
    public void setSubItem(final String subItem) {
        this.subItem = subItem;
    }

    /**
     * setTitle
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * setToUserId
     */
    public void setToUserId(final int toUserId) {
        this.toUserId = toUserId;
    }

    /**
     * setToUserName
     */
    public void setToUserName(final String toUserName) {
        this.toUserName = toUserName;
    }

    /**
     * setType
     */
    public void setType(final int type) {
        this.type = type;
    }

    /**
     * setUserIdSet
     */
    public void setUserIdSet(final String userIdSet) {
        this.userIdSet = userIdSet;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public void setVote(final int vote) {
        this.vote = vote;
    }

    @Override
    public void toJson(final JSONObject jsonObject) throws JSONException {
        // The keys match those parse reads, but article_extend is not written, so comefrom, vote
        // and version do not appear in the output.
        jsonObject.put("article_reply_count", articleReplyCount);
        jsonObject.put("item", item);
        jsonObject.put("title", title);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // createTime must be set before toJson is called, because SimpleDateFormat.format does not
        // take a null Date. A notice whose create_time failed to parse has no createTime.
        jsonObject.put("create_time", format.format(createTime));
        jsonObject.put("article_click_count", articleClickCount);
        jsonObject.put("user_id_set", userIdSet);
        jsonObject.put("count", count);
        jsonObject.put("item_name", itemName);
        jsonObject.put("permission", permission);
        jsonObject.put("comment_id", commentId);
        jsonObject.put("message", message);
        jsonObject.put("authorId", authorId);
        jsonObject.put("type", type);
        jsonObject.put("article_id", articleId);
        jsonObject.put("reply_id", replyId);
        jsonObject.put("sub_item", subItem);
        jsonObject.put("to_user_name", toUserName);
        jsonObject.put("to_user_id", toUserId);
        jsonObject.put("id", id);
        jsonObject.put("floor", floor);
        // status is written as stored, so a notice that had no status in its input is written with
        // an explicit 1.
        jsonObject.put("status", status);
        // A noteType taken from article_extend's kind is written back at the top level under
        // noteType.
        jsonObject.put("noteType", noteType);
    }

    /**
     * 构造函数
     */
    public NoticeBo() {
    }

    /**
     * 构造函数
     */
    private NoticeBo(final JSONObject object) throws JSONException {
        // Private, so code outside this class builds instances from JSON through ENTITY_CREATOR.
        parse(object);
    }
}
