/*
 * Holds one comment on a post and converts it to and from JSON. parse accepts several alternative
 * key names for the author and time fields, taking the first present in a fixed order. toJson
 * writes one fixed set of keys that parse also accepts. The download-more flag is set only through
 * its setter and is never read from or written to JSON.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论实体类
 */
public class NoteComment extends Entity implements JsonParsable {
    /**
     * 是否是下载更多
     */
    private boolean isDownLoadMore;
    /**
     * 主键id
     */
    private int id;
    /**
     * 评论人ID
     */
    private int authorId;
    /**
     * 评论人姓名
     */
    private String authorName;

    /**
     * 评论内容
     *
     */
    private String content;

    /**
     * 评论时间
     */
    private String commentTime;

    /**
     * 评论人是否是铁杆粉丝
     */
    private int isHardcoreFan;
    private int rankLevel;
    /**
     * isHardcoreFan compares against this value: 1 means a hardcore fan, and any other number does
     * not.
     */
    private static final int BIGFAN_INDEX = 1;

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jso) throws JSONException {
            return new NoteComment(jso);
        }
    };

    public NoteComment() {
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public int getRankLevel() {
        return rankLevel;
    }

    public boolean isDownLoadMore() {
        return isDownLoadMore;
    }

    public boolean isHardcoreFan() {
        return isHardcoreFan == BIGFAN_INDEX;
    }

    /**
     * Only content is required; a missing content key makes getString throw. Other fields are set
     * only when one of their keys is present, so parsing into an existing object keeps earlier
     * values for absent keys. author_id wins over userId when both exist.
     */
    @Override
    public void parse(final JSONObject json) throws JSONException {
        if (json.has("author_id")) {
            authorId = json.getInt("author_id");
        } else if (json.has("userId")) {
            authorId = json.getInt("userId");
        }
        if (json.has("author_name")) {
            authorName = json.getString("author_name");
        } else if (json.has("userName")) {
            authorName = json.getString("userName");
        }
        content = json.getString("content");

        // Time keys are tried in the order createTimeStr, comment_time, time, createTime, so an
        // object with both time and createTime takes time.
        if (json.has("createTimeStr")) {
            commentTime = json.getString("createTimeStr");
        } else if (json.has("comment_time")) {
            commentTime = json.getString("comment_time");
        } else if (json.has("time")) {
            commentTime = json.getString("time");
        } else if (json.has("createTime")) {
            commentTime = json.getString("createTime");
        }
        if (json.has("isHardcoreFan")) {
            this.isHardcoreFan = json.getInt("isHardcoreFan");
        }
        if (json.has("rankLevel")) {
            this.rankLevel = json.getInt("rankLevel");
        }

        if (json.has("id")) {
            this.id = json.getInt("id");
        }
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDownLoadMore(boolean isDownLoadMore) {
        this.isDownLoadMore = isDownLoadMore;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRankLevel(int rankLevel) {
        this.rankLevel = rankLevel;
    }

    /**
     * The id and the download-more flag are not written, so parsing this output into a new object
     * leaves id at 0. org.json's put removes a key when given null, so a null author name or time
     * is simply left out.
     */
    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("author_id", authorId);
        json.put("author_name", authorName);
        json.put("content", content);
        json.put("isHardcoreFan", isHardcoreFan);
        json.put("rankLevel", rankLevel);
        json.put("comment_time", commentTime);
    }

    public NoteComment(final JSONObject json) throws JSONException {
        parse(json);
    }
}
