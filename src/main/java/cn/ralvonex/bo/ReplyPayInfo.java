/*
 * Paid-reply details built from JSON. parse reads the message text, key, counts, price and media
 * data. It then runs filterContent to normalise spacing around image markers, and it lets an
 * "extend" object supply voiceId and override voiceTime. toJson writes the fields back, nests the
 * voice data under "extend", and leaves out a price that JSON cannot hold.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyPayInfo extends Entity implements JsonParsable {
    /**
     * Type codes; parse stores whatever integer "type" holds, so values other than these pass
     * through unchanged.
     */
    public static final int TYPE_CAN_ACCESS = 1;
    public static final int TYPE_CANNOT_ACCESS = 2;
    public static final int TYPE_NOMSG = 0;
    private static final long serialVersionUID = 1L;
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        public Entity createFromJSONObject(final JSONObject json) throws JSONException {
            return new ReplyPayInfo(json);
        }
    };
    private String msgContent;
    private String keywords;
    private String key;
    private int replyId;
    private int type;
    private int count;
    private double price;
    private int msgLength;
    private int picCount;
    private int videoCount;
    private int voiceTime;
    private String voiceId;

    public ReplyPayInfo() {
        super();
    }

    private ReplyPayInfo(final JSONObject json) throws JSONException {
        super();
        parse(json);
    }

    // 用于去除图片跟文本之间的空格,并换行
    public void filterContent() {

        // Skips null or empty text, so the replacements below never run on null.
        if (!TextUtils.isEmpty(msgContent)) {

            // Deletes whitespace other than newlines that directly follows each "[imgend]"; for
            // example "[imgend]  text" becomes "[imgend]text".
            msgContent = msgContent.replaceAll("((?<=\\[imgend\\])[^\\S\\n]*)", "");
            // Replaces an optional newline plus spaces before each "[imgstart]" with one newline;
            // "text  [imgstart]" and "text\n [imgstart]" both become "text\n[imgstart]", and text
            // opening with "[imgstart]" gains a leading newline.
            msgContent = msgContent.replaceAll("(\\n?[^\\S\\n]*\\[imgstart\\])", "\n[imgstart]");
        }
    }

    public int getCount() {
        return count;
    }

    public String getKey() {
        return key;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public int getMsgLength() {
        return msgLength;
    }

    public int getPicCount() {
        return picCount;
    }

    public double getPrice() {
        return price;
    }

    public int getReplyId() {
        return replyId;
    }

    public int getType() {
        return type;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    @Override
    public void parse(final JSONObject json) throws JSONException {
        //用于处理消息
        key = json.optString("key");
        msgContent = json.optString("msgContent");
        keywords = json.optString("keywords");
        // Runs right after msgContent is read, so parsed content is always normalised;
        // setMsgContent stores text without filtering it.
        filterContent();
        replyId = json.optInt("replyId");
        type = json.optInt("type");
        count = json.optInt("count");
        // optDouble yields NaN when "price" is missing or not numeric, and toJson then leaves the
        // key out.
        price = json.optDouble("price");
        msgLength = json.optInt("msgLength");
        picCount = json.optInt("picCount");
        videoCount = json.optInt("videoCount");
        voiceTime = json.optInt("voiceTime");
        // optJSONObject returns null when "extend" is absent or not an object, and voiceId then
        // stays null.
        JSONObject jsonObject = json.optJSONObject("extend");
        // When "extend" is an object, its voiceTime replaces the top-level value read above; when
        // it is absent there, the top-level value stays.
        if (jsonObject != null) {
            voiceId = jsonObject.optString("voiceId");
            // For example, a top-level voiceTime of 12 with extend {"voiceId":"a","voiceTime":30}
            // ends at 30, and with extend {"voiceId":"a"} it stays 12.
            voiceTime = jsonObject.optInt("voiceTime", voiceTime);
        }
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public void setKeywords(final String keywords) {
        this.keywords = keywords;
    }

    public void setMsgContent(final String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgLength(final int msgLength) {
        this.msgLength = msgLength;
    }

    public void setPicCount(final int picCount) {
        this.picCount = picCount;
    }

    public void setPrice(final double price) {
        this.price = price;
    }

    public void setReplyId(final int replyId) {
        this.replyId = replyId;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setVideoCount(final int videoCount) {
        this.videoCount = videoCount;
    }

    public void setVoiceId(final String voiceId) {
        this.voiceId = voiceId;
    }

    public void setVoiceTime(final int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public void toJson(final JSONObject json) throws JSONException {
        json.put("key", key);
        json.put("msgContent", msgContent);
        json.put("keywords", keywords);
        json.put("replyId", replyId);
        json.put("type", type);
        json.put("count", count);
        // org.json rejects NaN and infinite numbers with JSONException, so a price is written only
        // when it is finite.
        if (!Double.isNaN(price) && !Double.isInfinite(price)) {
            json.put("price", price);
        }
        json.put("msgLength", msgLength);
        json.put("picCount", picCount);
        json.put("videoCount", videoCount);
        json.put("voiceTime", voiceTime);
        // Always written, even when empty; parsing it back turns a null voiceId into "", because
        // optString returns "" for the missing key.
        JSONObject extend = new JSONObject();
        if (voiceId != null) {
            extend.put("voiceId", voiceId);
            extend.put("voiceTime", voiceTime);
        }
        json.put("extend", extend);
    }

}
