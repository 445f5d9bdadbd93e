/*
 * Holds one reply from a user who liked a note, read from JSON and written back to it. A
 * JSONObject reaches parse through either the public constructor or ENTITY_CREATOR, and toJson
 * writes the same five fields under the same keys. The content is rewritten during parse, so
 * parsing and then calling toJson does not give back the original text.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.NoteContentUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞了此贴的人
 *
 */
public class NoteLikeReply extends Entity implements JsonParsable {

    /**
     * Factory that list parsers use to build an instance from each JSON element; it only delegates
     * to the JSON constructor.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            return new NoteLikeReply(object);
        }
    };

    private int id;
    private String replyTime;
    private int authorId;
    private String author;
    private String content;

    /**
     * 构造函数
     */
    public NoteLikeReply() {
    }

    /**
     * 构造函数
     *
     * @param jsonObject JSONObject 对象
     * @throws JSONException JSONException 异常
     */
    public NoteLikeReply(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

    public String getAuthor() {
        return author;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public String getReplyTime() {
        return replyTime;
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        // optInt and optString do not throw on missing keys: an absent number becomes 0 and an
        // absent string becomes empty.
        id = jsonObject.optInt("id");
        content = jsonObject.optString("con");
        content = NoteContentUtils.replaceNoteContentImageAsText(content);//将内容中的图片替换为文本
        author = jsonObject.optString("author");
        authorId = jsonObject.optInt("authorId");
        replyTime = jsonObject.optString("replyTime");

    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        // The con key gets the content after rewriting, not the text that was read.
        jsonObject.put("id", id);
        jsonObject.put("author", author);
        jsonObject.put("con", content);
        jsonObject.put("replyTime", replyTime);
        jsonObject.put("authorId", authorId);
    }

}
