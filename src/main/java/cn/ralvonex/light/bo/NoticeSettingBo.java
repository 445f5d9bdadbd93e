/*
 * Holds three notice flags, each 0 or 1 as the field comments give. JSON instances come only
 * through ENTITY_CREATOR, whose private constructor calls parse. equals compares the three flags,
 * so two settings are equal exactly when they match flag for flag.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeSettingBo extends Entity {
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new NoticeSettingBo(json);
        }
    };
    private int acceptReplyNotice     = 0;           // 是否接受回帖的提示 0：不接受
                                                      // 1：接受
    private int acceptCommentNotice   = 0;           // 是否接受点评的提示 0：不接受 1：接受
    private int acceptAttentionNotice = 0;           // 是否接受关注的提示 0：不接受 1：接受

    /**
     * Private, so outside code builds parsed settings only through ENTITY_CREATOR.
     */
    private NoticeSettingBo(JSONObject json) throws JSONException {
        parse(json);
    }

    private void parse(JSONObject json) throws JSONException {
        // getInt needs all three keys; a missing or non-numeric one throws JSONException, which
        // propagates out of the constructor, so no instance is returned.
        acceptReplyNotice = json.getInt("accept_reply_notice");
        acceptCommentNotice = json.getInt("accept_comment_notice");
        acceptAttentionNotice = json.getInt("accept_attention_notice");
    }

    @Override
    public boolean equals(Object obj) {
        boolean res = false;
        if (obj instanceof NoticeSettingBo) {
            NoticeSettingBo other = (NoticeSettingBo) obj;
            if (acceptReplyNotice == other.acceptReplyNotice
                    && acceptCommentNotice == other.acceptCommentNotice
                    && acceptAttentionNotice == other.acceptAttentionNotice) {
                res = true;
            }
        }
        return res;
    }

    public int getAcceptAttentionNotice() {
        return acceptAttentionNotice;
    }

    public int getAcceptCommentNotice() {
        return acceptCommentNotice;
    }

    public int getAcceptReplyNotice() {
        return acceptReplyNotice;
    }

    public void setAcceptAttentionNotice(int acceptAttentionNotice) {
        this.acceptAttentionNotice = acceptAttentionNotice;
    }

    public void setAcceptCommentNotice(int acceptCommentNotice) {
        this.acceptCommentNotice = acceptCommentNotice;
    }

    public void setAcceptReplyNotice(int acceptReplyNotice) {
        this.acceptReplyNotice = acceptReplyNotice;
    }

    /**
     * Leaves all three flags at their 0 defaults, meaning none is accepted.
     */
    public NoticeSettingBo() {
    }
}
