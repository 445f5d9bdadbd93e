/*
 * Reads eight question-and-answer notice counters from one JSON object, each under its own wenda_
 * key, and sums them into one total. ENTITY_CREATOR and the public JSON constructor both fill the
 * fields. The no-arg constructor leaves every counter at 0, and with no setters such an instance
 * always reports 0.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 系统消息提醒Bo
 */
public class RemindQACountBo extends Entity {

    private static final long serialVersionUID = 1L;
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new RemindQACountBo(json);
        }
    };
    // 回答收益消息提醒
    private int answerIncomeNoticeCount;
    // 邀请回答的消息提醒
    private int invitedAnswerNoticeCount;
    // 关注消息提醒
    private int attentionNoticeCount;
    // 被邀请消息提醒
    private int invitedNoticeCount;
    // 评论消息提醒
    private int commentNoticeCount;
    // 退款消息提醒
    private int refundNoticeCount;
    // 赞同消息提醒
    private int upNoticeCount;
    //回答被回复消息提醒
    private int replyNoticeCount;

    /**
     * Plain sum of all eight counters, e.g. attention 1 and comment 2 with the rest 0 gives 3.
     */
    public int newMsgCount() {
        return answerIncomeNoticeCount + invitedAnswerNoticeCount + attentionNoticeCount
              + invitedNoticeCount + commentNoticeCount + refundNoticeCount + upNoticeCount
              + replyNoticeCount;
    }

    public RemindQACountBo(JSONObject json) {
        // Each read passes 0 as the fallback value; the reads are independent, so their order does
        // not matter.
        answerIncomeNoticeCount = JSONUtil.getInt(json, "wenda_answer_income_notice_count", 0);
        invitedAnswerNoticeCount = JSONUtil.getInt(json, "wenda_be_invite_answer_notice_count", 0);
        attentionNoticeCount = JSONUtil.getInt(json, "wenda_attention_notice_count", 0);
        invitedNoticeCount = JSONUtil.getInt(json, "wenda_be_invite_notice_count", 0);
        commentNoticeCount = JSONUtil.getInt(json, "wenda_comment_notice_count", 0);
        refundNoticeCount = JSONUtil.getInt(json, "wenda_refund_notice_count", 0);
        upNoticeCount = JSONUtil.getInt(json, "wenda_up_notice_count", 0);
        replyNoticeCount = JSONUtil.getInt(json, "wenda_reply_notice_count", 0);
    }

    public RemindQACountBo() {

    }
}
