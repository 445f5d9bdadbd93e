/*
 * Represents one article with its metadata and an optional list of NoteContent entries, read from
 * JSON by parse and written back by toJson. Objects come from the JSONObject constructor or from
 * ENTITY_CREATOR. The page fields used to number entries are set through setters before parse and
 * are never read from the JSON. toJson writes every key parse reads plus pageCount and pageIndex,
 * so those two are lost on a round trip.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 来吧内容列表.
 */
public final class LaibaContentList extends Entity implements JsonParsable {

    private static final long serialVersionUID = 4L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new LaibaContentList(jsonObject);
        }
    };

    private String _author;

    private int _authorId, _clickcount, _replycount;

    private String articleUrl;

    private String composeTime;

    private int groupId;

    private String groupName;

    private String groupUrl;

    /**
     * Article id, kept as the string read from "articleId".
     */
    private String _id;

    /**
     * Entries parsed from the "list" array; null when the JSON has no list.
     */
    private List<Entity> list;

    private int pageCount, pageSize, pageIndex;

    private String replyTime;

    private String _title;

    public LaibaContentList() {
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public String getAuthor() {
        return _author;
    }

    public int getAuthorId() {
        return _authorId;
    }

    public int getClickcount() {
        return _clickcount;
    }

    public String getComposeTime() {
        return composeTime;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupUrl() {
        return groupUrl;
    }

    public String getId() {
        return _id;
    }

    public List<Entity> getList() {
        return list;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public int getReplycount() {
        return _replycount;
    }

    public String getTitle() {
        return _title;
    }

    public void parse(JSONObject jsonObject) throws JSONException {
            // These three text fields fall back to an empty string only when the key is absent.
            _title = jsonObject.has("title") ? jsonObject.getString("title") : "";
            replyTime = jsonObject.has("replyTime") ? jsonObject.getString("replyTime") : "";
            composeTime = jsonObject.has("createTime") ? jsonObject.getString("createTime") : "";
            // These keys are required: getInt and getString throw JSONException when any is
            // missing, which ends the parse partway with the earlier fields already set.
            _clickcount = jsonObject.getInt("clickCount");
            _id = jsonObject.getString("articleId");
            articleUrl = jsonObject.getString("articleUrl");
            // isNull is true both for a missing key and for JSON null, so groupName becomes an
            // empty string in either case.
            groupName = (!jsonObject.isNull("groupName")) ? jsonObject.getString("groupName") : "";
            groupUrl = jsonObject.getString("groupUrl");
            _replycount = jsonObject.getInt("replyCount");
            groupId = jsonObject.getInt("groupId");
            _authorId = jsonObject.has("authorId") ? jsonObject.getInt("authorId") : 0;

            // author is left as it was when absent or null, so a second parse on the same object
            // keeps the earlier author.
            if (!jsonObject.isNull("author")) {
                _author = jsonObject.getString("author");
            }

            // Reset before reading, so a reparse without a list does not keep the previous
            // entries.
            list = null;
            if (jsonObject.has("list") && !jsonObject.isNull("list")) {
                JSONArray array = jsonObject.getJSONArray("list");
                if (array != null) {
                    list = new ArrayList<Entity>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        NoteContent content = new NoteContent(object);
                        // Step number counts across pages: with pageIndex 3 and pageSize 20, item
                        // i = 5 gets 45. parse sets neither field, so after the JSON constructor
                        // both are 0 and the step is just i.
                        content.setStepNumber((pageIndex - 1) * pageSize + i);
                        list.add(content);
                    }
                }
            }
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public void setAuthor(String developerAuthor) {
        this._author = developerAuthor;
    }

    public void setAuthorId(int authorId) {
        this._authorId = authorId;
    }

    public void setClickcount(int clickcount) {
        this._clickcount = clickcount;
    }

    public void setComposeTime(String composeTime) {
        this.composeTime = composeTime;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupUrl(String groupUrl) {
        this.groupUrl = groupUrl;
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setList(List<Entity> list) {
        this.list = list;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageIndex(int pageIndex) {
        // Values below 1 become 1, so 0 or -3 are stored as 1.
        this.pageIndex = (pageIndex < 1) ? 1 : pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public void setReplycount(int replycount) {
        this._replycount = replycount;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    /**
     * Writes pageCount and pageIndex, which parse does not read back, and never writes pageSize.
     */
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("pageCount", pageCount);
        jsonObject.put("groupName", groupName);
        jsonObject.put("groupUrl", groupUrl);
        jsonObject.put("articleUrl", articleUrl);
        jsonObject.put("title", _title);
        jsonObject.put("articleId", _id);
        jsonObject.put("replyTime", replyTime);
        jsonObject.put("createTime", composeTime);
        jsonObject.put("clickCount", _clickcount);
        jsonObject.put("authorId", _authorId);
        jsonObject.put("groupId", groupId);
        jsonObject.put("replyCount", _replycount);
        jsonObject.put("pageIndex", pageIndex);
        // author is left out when null or empty, and parse then treats it as absent.
        if (!TextUtils.isEmpty(_author)) {
            jsonObject.put("author", _author);
        }
        // An empty list is not written, so it reads back as null. Each entry is cast to
        // NoteContent, so a list holding other Entity types throws ClassCastException.
        if (list != null && list.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject object = new JSONObject();
                NoteContent noteContent = (NoteContent) list.get(i);
                noteContent.toJson(object);
                array.put(i, object);
            }
            jsonObject.put("list", array);
        }
    }

    public LaibaContentList(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

}
