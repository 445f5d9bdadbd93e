/*
 * Holds the result of sending a message: its id and creation date, plus an optional message body.
 * The three creators share one JSON-to-object path and differ only in the type code they pass.
 * ENTITY_CREATOR reads id and date alone, PICTURE_ENTITY_CREATOR passes 2 and builds a
 * MessageBo.MessagePicture, and AUDIO_ENTITY_CREATOR passes 4 and builds a MessageBo.MessageVoice.
 * The caller picks the creator that matches the kind of message it sent.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发短信结果
 */
public class MessageResult extends Entity {

    /**
     * Leaves messageObject null; use one of the typed creators below when a message body is
     * needed.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject jsonObject) throws JSONException {
            return new MessageResult(jsonObject);
        }
    };

    public static final JsonCreator.EntityJsonCreator PICTURE_ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject jsonObject) throws JSONException {
            // Type code 2 makes parse build a picture body from the same JSON object.
            return new MessageResult(2, jsonObject);
        }
    };

    public static final JsonCreator.EntityJsonCreator AUDIO_ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject jsonObject) throws JSONException {
            // Type code 4 makes parse build a voice body from the same JSON object.
            return new MessageResult(4, jsonObject);
        }
    };

    // 消息Id
    private String id;

    // 创建时间
    private String createDate;

    // 消息体对象
    private MessageBo.MesageObject messageObject;

    public String getCreateDate() {
        return createDate;
    }

    public String getId() {
        return id;
    }

    public MessageBo.MesageObject getMessageObject() {
        return messageObject;
    }

    public void setCreateDate(final String createDate) {
        this.createDate = createDate;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setMessageObject(final MessageBo.MesageObject messageObject) {
        this.messageObject = messageObject;
    }

    public MessageResult() {
        super();
    }

    // ====================================================
    // JSON解析数据
    // ====================================================
    private void parse(final JSONObject json) throws JSONException {
        this.id = JSONUtil.getString(json, "id", "");
        this.createDate = JSONUtil.getString(json, "createDate", "");
    }

    // ====================================================
    // JSON解析数据
    // ====================================================
    private void parse(final int type, final JSONObject json) throws JSONException {
        parse(json);
        // 2: 图片消息, 4: 语音消息
        if (type == 2) {
            // The body is built from the same top-level object as id and createDate, not from a
            // nested key.
            this.messageObject = new MessageBo.MessagePicture(json);
        } else if (type == 4) {
            this.messageObject = new MessageBo.MessageVoice(json);
        }
    }

    private MessageResult(final JSONObject json) throws JSONException {
        parse(json);
    }

    private MessageResult(final int type, final JSONObject json) throws JSONException {
        parse(type, json);
    }
}
