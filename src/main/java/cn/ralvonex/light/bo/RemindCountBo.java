/*
 * Holds three notice counters read from one JSON object and reports their total. ENTITY_CREATOR
 * builds an instance through the JSON constructor, which reads each counter under its own key with
 * 0 passed as the fallback. hasCount and neMsgCount both rest on the same sum of the three fields.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 消息提醒实体
 */
public class RemindCountBo extends Entity {
    private static final long serialVersionUID = 1L;
    //回答的消息提醒
    private int replyCount;
    //评论的消息提醒
    private int commentCount;
    //@和关注的消息提醒
    private int atCount;
    /**
     * Factory handed to generic JSON parsing code; each call yields a new RemindCountBo filled
     * from the given object.
     */
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new RemindCountBo(json);
        }
    };

    public int getAtCount() {
        return atCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    /**
     * True only when the sum is positive, e.g. reply 2, comment 0, at 1 gives 3 and true; all
     * three at 0 gives false.
     */
    public boolean hasCount() {
        return (replyCount + commentCount + atCount) > 0;
    }

    /**
     * Same sum that hasCount tests, so hasCount() matches neMsgCount() > 0.
     */
    public int neMsgCount() {
        return replyCount + commentCount + atCount;
    }

    public void setAtCount(int atCount) {
        this.atCount = atCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public RemindCountBo() {

    }

    public RemindCountBo(JSONObject json) {
        // JSON keys differ from the field names: attention_notice_count fills atCount.
        replyCount = JSONUtil.getInt(json, "reply_notice_count", 0);
        commentCount = JSONUtil.getInt(json, "comment_notice_count", 0);
        atCount = JSONUtil.getInt(json, "attention_notice_count", 0);

    }
}
