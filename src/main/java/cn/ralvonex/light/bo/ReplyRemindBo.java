/*
 * Stores where a reply reminder points and who replied. Through JsonParsable, parse reads the same
 * six keys that toJson writes. ENTITY_CREATOR builds an empty instance and then calls parse, so
 * building from JSON and reloading a saved object share one code path.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复提醒：某帖某楼有人回复，含帖子位置与回复人。parse 与 toJson 读写同一组键，可存入缓存再读回。
 */
public class ReplyRemindBo extends Entity implements JsonParsable {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            // The class has no JSON constructor, so the empty constructor plus parse is used, and
            // parse must run before any getter returns data.
            ReplyRemindBo bo = new ReplyRemindBo();
            bo.parse(json);
            return bo;
        }
    };

    private String categoryId;
    private int noteId;
    private int floor;
    private String title;
    private String forwardURL;
    private String replyUserName;

    public ReplyRemindBo() {
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        // Overwrites every field, so parse can run again on a reused instance; absent keys become
        // "" or 0.
        categoryId = JSONUtil.getString(json, "categoryId", "");
        noteId = JSONUtil.getInt(json, "noteId", 0);
        floor = JSONUtil.getInt(json, "floor", 0);
        title = JSONUtil.getString(json, "title", "");
        forwardURL = JSONUtil.getString(json, "forwardURL", "");
        replyUserName = JSONUtil.getString(json, "replyUserName", "");
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        // In org.json, putting a null value removes the key. A string field that was never set is
        // therefore omitted, and parse reads it back as "".
        json.put("categoryId", categoryId);
        json.put("noteId", noteId);
        json.put("floor", floor);
        json.put("title", title);
        json.put("forwardURL", forwardURL);
        json.put("replyUserName", replyUserName);
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getNoteId() {
        return noteId;
    }

    public int getFloor() {
        return floor;
    }

    public String getTitle() {
        return title;
    }

    public String getForwardURL() {
        return forwardURL;
    }

    public String getReplyUserName() {
        return replyUserName;
    }
}
