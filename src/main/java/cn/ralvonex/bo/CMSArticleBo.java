/*
 * Represents one CMS article on top of CommonNoteBase, with its category, links, summary and blog
 * or post identifiers. parse reads the fields after the base class, and toJson writes them back
 * the same way after the base class. Only non-empty strings are written back, and blogId, postId
 * and appId are never written, so they are lost when an object is serialised and parsed again.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import cn.ralvonex.util.JSONUtil;

import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class CMSArticleBo extends CommonNoteBase {

    private static final long serialVersionUID = -8162635881013444707L;

    /**
     * Values compared against appId.
     */
    public static final String APPID_BLOG = "blog";
    public static final String APPID_BBS = "bbs";
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject json) throws JSONException {
            return new CMSArticleBo(json);
        }
    };

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 来自栏目名称
     */
    private String categoryName;
    /**
     * 来自栏目链接
     */
    private String sourceLink;
    /**
     * 文章链接
     */
    private String articleLink;
    /**
     * 栏目编号
     */
    private String categoryId;
    /**
     * 主键
     */
    private String noteId;

    /**
     * 图片坐标
     */
    private String picIndex;

    /**
     * 摘要
     */
    private String articleSummary;

    /**
     * 扩展
     */
    private String blogId;
    private int postId;
    private String userName;
    private String appId;

    public String getAppId() {
        return appId;
    }

    public String getArticleLink() {
        return articleLink;
    }

    public String getArticleSummary() {
        return articleSummary;
    }

    public String getBlogId() {
        return blogId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getNoteId() {
        return noteId;
    }

    public String getPicIndex() {
        return picIndex;
    }

    public int getPostId() {
        return postId;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Most string fields default to null when missing. blogId, appId and userName default to an
     * empty string, and postId defaults to 0.
     */
    @Override
    public void parse(@NonNull JSONObject json) throws JSONException {
        super.parse(json);
        createTime = JSONUtil.getString(json, "createTime", null);
        // Falls back to "sourceName" when "categoryName" is absent. For example
        // {"sourceName":"News"} gives "News", and null is used only when both keys are missing.
        // The fallback lookup runs on every call, even when categoryName is present.
        categoryName = JSONUtil.getString(json, "categoryName", JSONUtil.getString(json, "sourceName", null));
        sourceLink = JSONUtil.getString(json, "sourceLink", null);
        articleLink = JSONUtil.getString(json, "articleLink", null);
        categoryId = JSONUtil.getString(json, "categoryId", null);
        noteId = JSONUtil.getString(json, "noteId", null);
        picIndex = JSONUtil.getString(json, "picIndex", null);
        articleSummary = JSONUtil.getString(json, "articleSummary", null);

        blogId = JSONUtil.getString(json, "blogId", "");
        postId = JSONUtil.getInt(json, "postId", 0);
        appId = JSONUtil.getString(json, "appId", "");
        userName = JSONUtil.getString(json, "userName", "");
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setArticleLink(String articleLink) {
        this.articleLink = articleLink;
    }

    public void setArticleSummary(String articleSummary) {
        this.articleSummary = articleSummary;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setPicIndex(String picIndex) {
        this.picIndex = picIndex;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The base fields are written first. A null or empty field adds no key, so a reader of the
     * output must treat a missing key as empty.
     */
    @Override
    public void toJson(JSONObject json) throws JSONException {
        super.toJson(json);
        toJson("createTime", createTime, json);
        toJson("categoryName", categoryName, json);
        toJson("sourceLink", sourceLink, json);
        toJson("articleLink", articleLink, json);
        toJson("categoryId", categoryId, json);
        toJson("noteId", noteId, json);
        toJson("picIndex", picIndex, json);
        toJson("articleSummary", articleSummary, json);
        toJson("userName", userName, json);
    }

    public CMSArticleBo() {
    }

    public CMSArticleBo(final JSONObject json) throws JSONException {
        parse(json);
    }

    /**
     * Writes nothing for a null or empty value, an empty name or a null target. Otherwise put
     * replaces any value already stored under that name.
     */
    private void toJson(final String name, final String value, final JSONObject json)
            throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            if (TextUtils.isEmpty(name)) {
                return;
            }
            if (json == null) {
                return;
            }
            json.put(name, value);
        }

    }
}
