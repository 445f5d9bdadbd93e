/*
 * Represents one item in the home message list: title, content, post time, content and source ids,
 * entity type, an optional image and link, and a sharing permission. parse is called by the JSON
 * constructor and ENTITY_CREATOR; it requires several keys and derives allowedToShare from the
 * entity type. toJson writes back the keys parse reads plus "mediaType". compareTo orders items by
 * timestamp. equals matches items by local id when that id is set, and otherwise by source id,
 * content id and timestamp.
 */
package cn.ralvonex.light.bo;

import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天涯特色，首页消息列表item对象
 *
 */
public class BlogItem extends Entity implements Comparable, JsonParsable {

    private static final long serialVersionUID = -485141422827909082L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new BlogItem(jsonObject);
        }
    };

    /**
     * Media type codes. parse only ever assigns BLOG_MEDIA_TYPE_IMAGE, and only when an "imageUrl"
     * key exists.
     */
    public static final int BLOG_MEDIA_TYPE_AUDIO = 0x00000001;

    public static final int BLOG_MEDIA_TYPE_IMAGE = 0x00000000;

    public static final int BLOG_MEDIA_TYPE_VIDEO = 0x00000002;

    // 博客栏目类型
    public static final int BLOG_TYPE_BLOG = 0x00000001;

    public static final int BLOG_TYPE_MICROBBS = 0x00000002;

    /**
     * Together with BLOG_TYPE_RALVONEX, this is one of the entity types that parse marks as not
     * shareable.
     */
    public static final int BLOG_TYPE_OFFICIAL_ACTIVITIES = 0x00000004;

    public static final int BLOG_TYPE_RALVONEX = 0x00000003;

    /**
     * Content type is never read from JSON. It stays BLOG_CONTENT_TYPE_NORMAL unless
     * setContentType is called.
     */
    public static final int BLOG_CONTENT_TYPE_NORMAL = 0;

    public static final int BLOG_CONTENT_TYPE_RECOMMAND = 1;

    public static final int BLOG_CONTENT_TYPE_HELP = 2;

    public static final int BLOG_CONTENT_PERMISSION_PUBLIC = 1;

    public static final int BLOG_CONTENT_PERMISSION_PROTECTED = 2;

    public static final int BLOG_CONTENT_PERMISSION_PRIVATE = 3;

    public static final int NEW_BLOG_TYPE_MICROBBS = 0x00000006;
    /**
     * Set to true by the public constructor and recomputed from type on each parse.
     */
    private boolean allowedToShare;
    private String categoryId;

    /**
     * childs and childsJsonStr are set only through their setters; parse and toJson ignore them.
     */
    private List<JsonParsable> childs;

    private String childsJsonStr;

    /**
     * 内容
     */
    private String content;

    private String contentID;

    private int contentType = BLOG_CONTENT_TYPE_NORMAL;

    private String contentUrl;

    private boolean hasMedia;

    /**
     * -1 means the item has no local id. In that case equals switches from id comparison to the
     * content-key comparison.
     */
    private int id = -1;

    private int mediaType;

    private String mediaUrl;

    /**
     * Post time taken from the "postTimeLong" string. It is the only value compareTo orders by.
     */
    private long timeStamp;

    private String title;

    private int type;

    private int userId;

    /**
     * Only this constructor sets allowedToShare up front; the JSON path gets the value from parse.
     */
    public BlogItem() {
        allowedToShare = true;
    }

    private BlogItem(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

    /**
     * Ascending by timestamp, so an item posted at 100 compares below one posted at 200. A null or
     * non-BlogItem argument yields -1, placing this item before it.
     */
    @Override
    public int compareTo(Object o) {
        if (o == null) {
            return -1;
        }
        if (this == o) {
            return 0;
        }

        if (!(o instanceof BlogItem)) {
            return -1;
        }
        BlogItem item = (BlogItem) o;
        return Long.valueOf(timeStamp).compareTo(item.getTimeStamp());
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof BlogItem)) {
            return false;
        }
        BlogItem o = (BlogItem) object;
        // When this item's id is set, only ids are compared, even if the other id is -1. For
        // example, two items with id 5 are equal whatever their content.
        if (id != -1) {
            return id == o.getId();
        }
        // This branch needs categoryId and contentID to be non-null on this item. parse provides
        // both because it reads them as required keys.
        return categoryId.equals(o.categoryId) && contentID.equals(o.contentID) && timeStamp == o.getTimeStamp();
    }

    public String getCategoryId() {
        return categoryId;
    }

    public List<JsonParsable> getChilds() {
        return childs;
    }

    public String getChildsJsonStr() {
        return childsJsonStr;
    }

    public String getContent() {
        return content;
    }

    public String getContentID() {
        return contentID;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public int getId() {
        return id;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isAllowedToShare() {
        return allowedToShare;
    }

    public boolean isHasMedia() {
        return hasMedia;
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        // The title falls back to empty and is trimmed. "contnet", "postTimeLong", "contentId",
        // "entitySourceId" and "entityType" are required, and any missing one throws
        // JSONException.
        title = JSONUtil.getString(jsonObject, "title", "").trim();
        // Reads the "contnet" key, which toJson also writes, so the two key names must change
        // together.
        content = jsonObject.getString("contnet");
        if (!TextUtils.isEmpty(content)) {
            content = content.trim();
        }
        // The time arrives as text and is converted with Long.valueOf. Non-numeric text throws
        // NumberFormatException, not JSONException.
        timeStamp = Long.valueOf(jsonObject.getString("postTimeLong").trim());
        contentID = jsonObject.getString("contentId").trim();
        categoryId = jsonObject.getString("entitySourceId").trim();
        type = jsonObject.getInt("entityType");
        // When "imageUrl" is present, hasMedia is true only if the value is non-null and non-empty
        // after trimming. Without the key, hasMedia and mediaUrl keep their prior values.
        if (jsonObject.has("imageUrl")) {
            mediaType = BLOG_MEDIA_TYPE_IMAGE;
            mediaUrl = jsonObject.getString("imageUrl").trim();
            hasMedia = !jsonObject.isNull("imageUrl") && !TextUtils.isEmpty(mediaUrl);
        }
        if (jsonObject.has("url")) {
            // Unlike the other strings, the url is stored without trimming.
            contentUrl = jsonObject.getString("url");
        }

        // Types 4 (official activities) and 3 (BLOG_TYPE_RALVONEX) disable sharing. Every other
        // type allows it, for example 1 for BLOG_TYPE_BLOG.
        if (type == BLOG_TYPE_OFFICIAL_ACTIVITIES || type == BLOG_TYPE_RALVONEX) {
            this.allowedToShare = false;
        } else {
            this.allowedToShare = true;
        }

    }

    public void setAllowedToShare(boolean allowedToShare) {
        this.allowedToShare = allowedToShare;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setChilds(List<JsonParsable> childs) {
        this.childs = childs;
    }

    public void setChildsJsonStr(String childsJsonStr) {
        this.childsJsonStr = childsJsonStr;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setHasMedia(boolean hasMedia) {
        this.hasMedia = hasMedia;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int myfollowfeeduserId) {
        this.userId = myfollowfeeduserId;
    }

    /**
     * Adds "mediaType" beyond the keys parse reads. childs, id, contentType, userId and
     * allowedToShare are not written.
     */
    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {

        jsonObject.put("title", title);
        jsonObject.put("contnet", content);
        jsonObject.put("postTimeLong", timeStamp);
        jsonObject.put("contentId", contentID);
        jsonObject.put("entitySourceId", categoryId);
        jsonObject.put("entityType", type);
        jsonObject.put("mediaType", mediaType);
        jsonObject.put("imageUrl", mediaUrl);
        jsonObject.put("url", contentUrl);

    }
}
