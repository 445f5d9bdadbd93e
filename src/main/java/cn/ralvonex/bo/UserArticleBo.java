/*
 * Flat record of one article from a user's collection, built from snake_case JSON. Its JSON
 * constructor, also used by ENTITY_CREATOR, fills every field from exactly one key: 0 is passed as
 * the default for numbers and "" for strings. Values are stored as received: unlike UserArticle,
 * the title is not filtered and the times are not shortened. There is no parse method, so a built
 * object changes only through its setters.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户文集实体
 * 
 */
public class UserArticleBo extends Entity {

    private static final long serialVersionUID = -1427530104035617256L;

    /**
     * Factory that builds the record through the JSON constructor.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            return new UserArticleBo(object);
        }
    };

    /**
     * Read from "art_id"; it is separate from id, which is read from "id".
     */
    private int artId;

    private int clickCounter;

    /**
     * Read from "comment_count", a key separate from "reply_counter", which fills replyCounter.
     */
    private int commentCount;

    private String composeTime;

    private String content;

    private int id;

    /**
     * Read from "item"; the readable name comes separately from "item_name".
     */
    private String item;

    private String itemName;

    private String link;

    private int media;

    private int replyCounter;

    private String replyTime;

    private String title;

    private String userName;

    public UserArticleBo() {
    }

    /**
     * Every key is read independently of the others, so a missing key affects only its own field
     * and yields the default passed here.
     */
    public UserArticleBo(JSONObject obj) {
        this.id = JSONUtil.getInt(obj, "id", 0);
        this.artId = JSONUtil.getInt(obj, "art_id", 0);
        this.item = JSONUtil.getString(obj, "item", "");
        this.title = JSONUtil.getString(obj, "title", "");
        this.composeTime = JSONUtil.getString(obj, "compose_time", "");
        this.link = JSONUtil.getString(obj, "link", "");
        this.itemName = JSONUtil.getString(obj, "item_name", "");
        this.userName = JSONUtil.getString(obj, "user_name", "");
        // The content body is read whole, with no length limit or HTML handling.
        this.content = JSONUtil.getString(obj, "content", "");
        this.clickCounter = JSONUtil.getInt(obj, "click_counter", 0);
        this.replyCounter = JSONUtil.getInt(obj, "reply_counter", 0);
        this.commentCount = JSONUtil.getInt(obj, "comment_count", 0);
        this.replyTime = JSONUtil.getString(obj, "reply_time", "");
        this.media = JSONUtil.getInt(obj, "media", 0);
    }

    public int getArtId() {
        return artId;
    }

    public int getClickCounter() {
        return clickCounter;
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

    public int getId() {
        return id;
    }

    public String getItem() {
        return item;
    }

    public String getItemName() {
        return itemName;
    }

    public String getLink() {
        return link;
    }

    public int getMedia() {
        return media;
    }

    public int getReplyCounter() {
        return replyCounter;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return userName;
    }

    public void setArtId(int artId) {
        this.artId = artId;
    }

    public void setClickCounter(int clickCounter) {
        this.clickCounter = clickCounter;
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

    public void setId(int id) {
        this.id = id;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMedia(int media) {
        this.media = media;
    }

    public void setReplyCounter(int replyCounter) {
        this.replyCounter = replyCounter;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
