/*
 * Describes a blog: its image url, name, subscriber count, string id and owner user id. The JSON
 * path needs all five keys with matching types, because parse uses org.json's throwing getters.
 * The two-argument constructor sets only the name and count.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 博客
 */
public class BlogBo extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * Factory for JSON input; a missing key surfaces here as a JSONException.
     */
    public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject obj) throws JSONException {
            return new BlogBo(obj);
        }
    };

    // 博客图片地址
    private String url;

    // 博客名称
    private String blogName;

    // 博客订阅总数
    private int rssCount;

    // 博客id
    private String blogId;

    // 博客所属的userid
    private int userId;

    public BlogBo() {
        super();
    }

    /**
     * url and blogId stay null, and userId stays 0.
     */
    public BlogBo(String blogName, int rssCount) {
        this.blogName = blogName;
        this.rssCount = rssCount;
    }

    public BlogBo(final JSONObject jsonBlog) throws JSONException {
        parse(jsonBlog);
    }

    private void parse(final JSONObject blogObj) throws JSONException {
        // getString and getInt throw JSONException on a missing key. The exception escapes the
        // constructor, so no half-filled BlogBo is handed back.
        url = blogObj.getString("blogImg");
        blogName = blogObj.getString("name");
        // The lookup uses this exact key spelling, which differs from the field name.
        rssCount = blogObj.getInt("subcribeCount");
        // The blog id is held as a String taken from sourceId, unlike the int userId.
        blogId = blogObj.getString("sourceId");
        userId = blogObj.getInt("userId");
    }

    /**
     * 获取blogId
     * 
     * @return blogId
     */
    public String getBlogId() {
        return blogId;
    }

    /**
     * 获取博客名称
     * 
     * @return 博客名称
     */
    public String getBlogName() {
        return blogName;
    }

    /**
     * 获取博客订阅总数
     * 
     * @return 博客订阅总数
     */
    public int getRssCount() {
        return rssCount;
    }

    /**
     * 获取博客图片的url
     * 
     * @return 博客图片的url
     */
    public String getUrl() {
        return url;
    }

    /**
     * 获取userid
     * 
     * @return userId
     */
    public int getUserId() {
        return userId;
    }

    /**
     * 设置blogId
     * 
     * @param blogId blogId
     */
    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    /**
     * 设置博客名称
     * 
     * @param blogName 博客名称
     */
    public void setBlogName(String blogName) {
        this.blogName = blogName;
    }

    /**
     * 设置博客订阅总数
     * 
     * @param rssCount 博客订阅总数
     */
    public void setRssCount(int rssCount) {
        this.rssCount = rssCount;
    }

    /**
     * 设置博客图片的url
     * 
     * @param url 博客图片的url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 设置userId
     * 
     * @param userId userId
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

}
