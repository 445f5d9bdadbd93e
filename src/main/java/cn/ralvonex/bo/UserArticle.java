/*
 * One article entry in a user's collection, parsed from snake_case JSON into its own fields and
 * into _author and _title from CommonNoteBase. The pair of category id and note id (art_id) is its
 * identity: compareTo sorts by it, and equals and hashCode are both built from it. parse cuts
 * compose_time and reply_time to at most 19 characters and takes forwardURL from a nested "extend"
 * object.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.JSONUtil;

import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户文集实体类
 * 
 */
public class UserArticle extends CommonNoteBase {

    /**
     * Factory that builds a UserArticle from one JSON row by running parse.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        public Entity createFromJSONObject(JSONObject object) throws JSONException {
            return new UserArticle(object);
        }
    };
    private String _categoryId;
    private String categoryName;
    private int _clickcount;
    private String forwardURL;
    private String _composetime;
    private int id;
    private int media;
    private int _noteId;
    private int _replycount;
    private String _replytime;
    private String sub_item;

    public UserArticle() {

    }

    private UserArticle(JSONObject object) throws JSONException {
        parse(object);
    }

    /**
     * The given category id is assigned after parse, so it replaces whatever "item" held in the
     * JSON.
     */
    public UserArticle(String categoryId, JSONObject json) throws JSONException {
        parse(json);
        _categoryId = categoryId;
    }

    /**
     * Orders by category id. Within one category it orders by note id.
     */
    public int compareTo(Object obj) {
        // The same instance returns 0 before any field is read.
        if (this == obj) {
            return 0;
        }
        if (!(obj instanceof UserArticle)) {
            return 1;
        }
        // A null category on this side returns -1 even when the other side's is null too; a null
        // only on the other side returns 1.
        if (_categoryId == null) {
            return -1;
        }
        if (((UserArticle) obj)._categoryId == null) {
            return 1;
        }
        int x = _categoryId.compareTo(((UserArticle) obj)._categoryId);
        if (x == 0) {
            int other = ((UserArticle) obj)._noteId;
            // Compares explicitly instead of subtracting, because subtracting two large ints of
            // opposite sign can overflow and flip the sign. Example: category "a", note 5 against
            // "a", 9 gives -1.
            return _noteId < other ? -1 : (_noteId == other ? 0 : 1);
        }
        return x;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof UserArticle)) {
            return false;
        }
        // TextUtils.equals treats two null categories as equal, so two entries with no category
        // and the same note id are equal.
        return TextUtils.equals(_categoryId, ((UserArticle) obj)._categoryId)
                && _noteId == ((UserArticle) obj)._noteId;
    }

    public String getCategoryId() {
        return _categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getClickCount() {
        return _clickcount;
    }

    public String getComposetime() {
        return _composetime;
    }

    public String getForwardURL() {
        return forwardURL;
    }

    public int getId() {
        return id;
    }

    public int getMedia() {
        return media;
    }

    public int getNoteId() {
        return _noteId;
    }

    public int getReplyCount() {
        return _replycount;
    }

    public String getReplytime() {
        return _replytime;
    }

    public String getSub_item() {
        return sub_item;
    }

    @Override
    public int hashCode() {
        // Both parts of the sum come from the fields equals compares, so equal entries hash alike.
        // Example: note 7 with a null category hashes to 7.
        return _noteId + (_categoryId == null ? 0 : _categoryId.hashCode());
    }

    @Override
    public void parse(@NonNull JSONObject object) throws JSONException {
        _author = JSONUtil.getString(object, "user_name", "");
        // The title is passed through HtmlUtils.filterTitleHtml before storage.
        _title = HtmlUtils.filterTitleHtml(JSONUtil.getString(object, "title", ""));
        id = JSONUtil.getInt(object, "id", 0);
        // Unlike the other strings, the default here is null, so an entry without "item" sorts
        // before every categorized entry.
        _categoryId = JSONUtil.getString(object, "item", null);
        categoryName = JSONUtil.getString(object, "item_name", "");
        _noteId = object.optInt("art_id", 0);
        _composetime = JSONUtil.getString(object, "compose_time", "");
        sub_item = JSONUtil.getString(object, "sub_item", "");
        // Only values longer than 19 characters are cut: a 23-character value keeps its first 19,
        // and shorter values are kept whole.
        if (!TextUtils.isEmpty(_composetime) && _composetime.length() > 19) {
            _composetime = _composetime.substring(0, 19);
        }
        _replytime = JSONUtil.getString(object, "reply_time", "");
        if (!TextUtils.isEmpty(_replytime) && _replytime.length() > 19) {
            _replytime = _replytime.substring(0, 19);
        }
        // forwardURL changes only when "extend" is present; otherwise it keeps its earlier value.
        if (object.has("extend")) {
            JSONObject extend = object.optJSONObject("extend");
            forwardURL = JSONUtil.getString(extend, "forwardURL", "");
        }
        _replycount = JSONUtil.getInt(object, "reply_counter", 0);
        _clickcount = JSONUtil.getInt(object, "click_counter", 0);
        media = JSONUtil.getInt(object, "media", 0);
    }

    /**
     * This changes the identity; an entry already stored in a hashed or sorted collection must be
     * removed before this call and added back afterwards.
     */
    public void setCategoryId(String id) {
        _categoryId = id;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setClickCount(int clickcount) {
        _clickcount = clickcount;
    }

    public void setComposetime(String composetime) {
        _composetime = composetime;
    }

    public void setForwardURL(String forwardURL) {
        this.forwardURL = forwardURL;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMedia(int media) {
        this.media = media;
    }

    /**
     * Changes the other half of the identity, so the same care applies as for setCategoryId.
     */
    public void setNoteId(int noteId) {
        _noteId = noteId;
    }

    public void setReplyCount(int replycount) {
        _replycount = replycount;
    }

    public void setReplytime(String replytime) {
        _replytime = replytime;
    }

    public void setSub_item(String sub_item) {
        this.sub_item = sub_item;
    }
}
