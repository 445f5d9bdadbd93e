/*
 * Holds one short reply ("micro comment") to an article: reply, article and author ids and names,
 * floor, time, permission flags and optional voice data. parse fills these from JSON and then
 * cleans content in place. It first pulls out embedded images into imageList, then rewrites a dash
 * separator line and drops a trailing indent. playState and categoryId are never parsed; they are
 * set through their setters, with playState meant to hold PLAY_STATE or STOP_STATE.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import cn.ralvonex.util.JSONUtil;
import cn.ralvonex.util.NoteContentUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 微评论内容结点 */
public class MicrobbsReplyContent extends Entity {
    /** 播放状态 */
    public static int PLAY_STATE = 1;

    /** 停止状态 */
    public static int STOP_STATE = 0;

    /**
     * Fixed serial version so the serialized form stays stable across builds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * MicrobbsReplyOrderList uses this creator for each row and casts its result back to this
     * class.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(final JSONObject jsonObject) throws JSONException {
            return new MicrobbsReplyContent(jsonObject);
        }
    };

    // 回复Id
    private int id;

    // 文章id
    private int articleId;

    // 文章标题
    private String title;

    // 微评论内容
    private String content;

    // 回复人昵称
    private String author;

    // 作者Id
    private int authorId;

    /**
     * Floor number of the reply, read from "floor" with a fallback of 0.
     */
    private int floor;

    // 回复原文作者
    private String articleAuthor;

    /**
     * Id of the article's author, read from "article_author_id" with a fallback of 0.
     */
    private int articleAuthorId;

    // 文章回复数量
    private int articleReplyCount;

    // 发送时间
    private String replytime;

    // 分类Id
    private String categoryId;

    // 是否有权限
    private boolean permission;

    // 是否正在回复
    private boolean isResponse;

    // 语音id
    private String voiceId;

    // 语音时长
    private int voiceTime;

    // 播放状态
    private int playState;

    /**
     * Computed from the raw content before any image filtering, so it records whether the text
     * held images at parse time.
     */
    private boolean hasPicture;

    /**
     * Filled only when hasPicture is true; otherwise it stays null rather than empty.
     */
    private List<RalvonexImage> imageList;

    /**
     * Has side effects: it returns the images NoteContentUtils finds in content and rewrites the
     * content field. It must therefore run after content is set and before the separator cleanup
     * in parse.
     */
    private List<RalvonexImage> getImagesAndFilterContent() {
        // Images are collected first, because the next steps change the text that NoteContentUtils
        // would scan.
        final List<RalvonexImage> filterImageLocalPath = NoteContentUtils.getNoteContentImage(content);
        // The match takes only whitespace after [imgend], up to its last newline, and needs at
        // least two newlines. For example, "[imgend]\n\n\nabc" becomes "[imgend]\nabc".
        content =
                content.replaceAll("\\[imgend\\]([\\s\u3000]*\\n){2,}", "[imgend]\n");
        // Image markup is removed last, after the blank-line collapse has relied on the [imgend]
        // markers still being present.
        content =
                 NoteContentUtils.removeNoteContentImageUrl(content);
        return filterImageLocalPath;
    }

    // ====================================================
    // JSON解析数据
    // ====================================================
    private void parse(final JSONObject json) throws JSONException {
        this.id = JSONUtil.getInt(json, "id", 0);
        this.articleId = JSONUtil.getInt(json, "article_id", 0);
        // Unlike its neighbours, this line assigns without "this.", but it sets the same field.
        title = JSONUtil.getString(json, "article_title", "");
        this.content = JSONUtil.getString(json, "content", "");
        this.author = JSONUtil.getString(json, "author_name", "");
        this.authorId = JSONUtil.getInt(json, "author_id", 0);
        this.floor = JSONUtil.getInt(json, "floor", 0);
        this.articleAuthor = JSONUtil.getString(json, "article_author_name", "");
        this.articleAuthorId = JSONUtil.getInt(json, "article_author_id", 0);
        this.articleReplyCount = JSONUtil.getInt(json, "article_reply_count", 0);
        this.replytime = JSONUtil.getString(json, "reply_time", "");
        // Keeps only the first 19 characters of a longer time string; a 23-character value loses
        // its last 4, while an empty or short one is left as is.
        if (!TextUtils.isEmpty(replytime) && replytime.length() > 19) {
			replytime = replytime.substring(0, 19);
		}
        this.isResponse = JSONUtil.getBoolean(json, "isResponse", false);
        this.permission = JSONUtil.getBoolean(json, "permission", false);
        // isNull is true for both an absent key and a JSON null, so either case takes the else
        // branch and clears the voice fields.
        if (!json.isNull("extend")) {
            // optJSONObject returns null when "extend" holds something other than an object, and
            // that null is then handed to JSONUtil.
            final JSONObject extendJson = json.optJSONObject("extend");
            this.voiceId = JSONUtil.getString(extendJson, "voiceId", null);
            this.voiceTime = JSONUtil.getInt(extendJson, "voiceTime", 0);
        } else {
            // Explicit resets keep the voice fields consistent even if parse runs on an object
            // that already held values.
            this.voiceId = null;
            this.voiceTime = 0;
        }

        // Image handling must come before the separator rewrite below, because
        // getImagesAndFilterContent changes content.
        this.hasPicture = NoteContentUtils.hasContentImage(content);
        if (this.hasPicture) {
            this.imageList = getImagesAndFilterContent();
        }
        if (!TextUtils.isEmpty(this.content)) {
			// A separator line of two ideographic spaces and a fixed run of em dashes, with spaces
			// or newlines on both sides, collapses to " ||\n".
			this.content = this.content.replaceAll("[ \n]+\u3000\u3000\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 [ \n]+", " ||\n");
			if (this.content.endsWith("\n\u3000\u3000")) {
                this.content = this.content.substring(0, this.content.length() - 3);
            }

		}

    }

    /**
     * @return the articleAuthor
     */
    public String getArticleAuthor() {
        return articleAuthor;
    }

    /**
     * @return the articleAuthorId
     */
    public int getArticleAuthorId() {
        return articleAuthorId;
    }

    /**
     * @return the articleId
     */
    public int getArticleId() {
        return articleId;
    }

    /**
     * @return the articleReplyCount
     */
    public int getArticleReplyCount() {
        return articleReplyCount;
    }

    /**
     * @return the author
     */
    public String getAuthor() {
        return author;
    }

    /**
     * @return the authorId
     */
    public int getAuthorId() {
        return authorId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @return the floor
     */
    public int getFloor() {
        return floor;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    public List<RalvonexImage> getImageList() {
        return imageList;
    }

    /**
     * 取得当前语音的状态
     */
    public int getPlayState() {
        return playState;
    }

    /**
     * @return the replytime
     */
    public String getReplytime() {
        return replytime;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the voiceId
     */
    public String getVoiceId() {
        return voiceId;
    }

    /**
     * @return the voiceTime
     */
    public int getVoiceTime() {
        return voiceTime;
    }

    public boolean isHasPicture() {
        return hasPicture;
    }

    public boolean isPermission() {
        return permission;
    }

    public boolean isResponse() {
        return isResponse;
    }

    /**
     * @param articleAuthor
     *            the articleAuthor to set
     */
    public void setArticleAuthor(final String articleAuthor) {
        this.articleAuthor = articleAuthor;
    }

    /**
     * @param articleAuthorId
     *            the articleAuthorId to set
     */
    public void setArticleAuthorId(final int articleAuthorId) {
        this.articleAuthorId = articleAuthorId;
    }

    /**
     * @param articleId
     *            the articleId to set
     */
    public void setArticleId(final int articleId) {
        this.articleId = articleId;
    }

    /**
     * @param articleReplyCount
     *            the articleReplyCount to set
     */
    public void setArticleReplyCount(final int articleReplyCount) {
        this.articleReplyCount = articleReplyCount;
    }

    /**
     * @param author
     *            the author to set
     */
    public void setAuthor(final String author) {
        this.author = author;
    }

    /**
     * @param authorId
     *            the authorId to set
     */
    public void setAuthorId(final int authorId) {
        this.authorId = authorId;
    }

    public void setCategoryId(final String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(final String content) {
        this.content = content;
    }

    /**
     * @param floor
     *            the floor to set
     */
    public void setFloor(final int floor) {
        this.floor = floor;
    }

    public void setHasPicture(final boolean hasPicture) {
        this.hasPicture = hasPicture;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(final int id) {
        this.id = id;
    }

    public void setImageList(final List<RalvonexImage> imageList) {
        this.imageList = imageList;
    }

    public void setPermission(final boolean permission) {
        this.permission = permission;
    }

    /**
     * 设置当前语音的状态
     */
    public void setPlayState(final int playState) {
        this.playState = playState;
    }

    /**
     * @param replytime
     *            the replytime to set
     */
    public void setReplytime(final String replytime) {
        this.replytime = replytime;
    }

    public void setResponse(final boolean isResponse) {
        this.isResponse = isResponse;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * @param voiceId
     *            the voiceId to set
     */
    public void setVoiceId(final String voiceId) {
        this.voiceId = voiceId;
    }

    /**
     * @param voiceTime
     *            the voiceTime to set
     */
    public void setVoiceTime(final int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public MicrobbsReplyContent() {
        super();
    }

    /**
     * Reached only through ENTITY_CREATOR; the public constructor leaves every field at its Java
     * default.
     */
    private MicrobbsReplyContent(final JSONObject json) throws JSONException {
        parse(json);
    }
}
