/*
 * Parses a reward notice: which post (itemId, noteId, title) was rewarded, by whom, and how much.
 * The JSON constructor maps the "id" key to notificationId and reads price as a double narrowed to
 * float. The remaining members are plain accessors.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打赏通知：谁在哪个帖子打赏了多少（price 以 1/10000 元计）
 */
public class RewardNotificationBo extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new RewardNotificationBo(json);
        }
    };

    private int notificationId;
    /**
     * itemId is text and noteId is numeric; both are taken from the notice as they are and are not
     * checked against each other.
     */
    private String itemId;
    private int noteId;
    private String title;
    private String userName;
    private float price;

    public RewardNotificationBo() {
    }

    public RewardNotificationBo(JSONObject json) throws JSONException {
        // The JSON key is "id", not "notificationId", and renaming either side breaks this
        // mapping.
        notificationId = JSONUtil.getInt(json, "id", 0);
        itemId = JSONUtil.getString(json, "itemId", "");
        noteId = JSONUtil.getInt(json, "noteId", 0);
        title = JSONUtil.getString(json, "title", "");
        userName = JSONUtil.getString(json, "userName", "");
        // optDouble returns the default 0 when the key is missing or cannot be read as a number.
        // The float cast keeps about seven significant digits, so 12345.6789 is stored as about
        // 12345.6787.
        price = (float) json.optDouble("price", 0);
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
