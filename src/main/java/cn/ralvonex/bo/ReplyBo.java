/*
 * Reply record read from snake_case JSON keys by the public JSONObject constructor, which
 * ENTITY_CREATOR calls. Each field is fetched through JSONUtil with an explicit fallback: 0 for
 * numbers, "" for text and false for permission. The no-arg constructor and the setters let code
 * build or edit a reply by hand.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyBo extends Entity {

    private static final long serialVersionUID = -6741748224287078078L;
    /**
     * Unlike a final field, this creator can be reassigned, which changes how every later lookup
     * through ReplyBo.ENTITY_CREATOR builds replies.
     */
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        public Entity createFromJSONObject(final JSONObject json) throws JSONException {
            return new ReplyBo(json);
        }
    };

    private int authorId;
    private int id;
    private String authorName;
    private String content;
    private String replyTime;
    private String composeTime;
    /**
     * Kept as raw text; nothing in this class parses it further.
     */
    private String extend;
    private int commentCount;
    /**
     * Stored separately from commentCount, and the two are read from different keys
     * ("valid_comment_count" and "comment_count").
     */
    private int validCommentCount;
    private boolean permission;

    public ReplyBo() {
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getComposeTime() {
        return composeTime;
    }

    public String getContent() {
        return content;
    }

    public String getExtend() {
        return extend;
    }

    public int getId() {
        return id;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public int getValidCommentCount() {
        return validCommentCount;
    }

    public boolean isPermission() {
        return permission;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setComposeTime(String composeTime) {
        this.composeTime = composeTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPermission(boolean permission) {
        this.permission = permission;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public void setValidCommentCount(int validCommentCount) {
        this.validCommentCount = validCommentCount;
    }

    /**
     * Reads each key with a fallback instead of requiring it, so a reply object that has only some
     * of these keys still builds, with 0, "" or false for the rest.
     */
    public ReplyBo(JSONObject json) throws JSONException {
        super();
        this.authorId = JSONUtil.getInt(json, "author_id", 0);
        this.id = JSONUtil.getInt(json, "id", 0);
        this.authorName = JSONUtil.getString(json, "author_name", "");
        this.content = JSONUtil.getString(json, "content", "");
        this.replyTime = JSONUtil.getString(json, "reply_time", "");
        this.composeTime = JSONUtil.getString(json, "compose_time", "");
        this.extend = JSONUtil.getString(json, "extend", "");
        this.commentCount = JSONUtil.getInt(json, "comment_count", 0);
        this.validCommentCount = JSONUtil.getInt(json, "valid_comment_count", 0);
        this.permission = JSONUtil.getBoolean(json, "permission", false);
    }

}
