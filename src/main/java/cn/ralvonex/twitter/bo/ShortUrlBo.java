/*
 * Holds the decoded target of a short URL: appId says what kind of resource it is, and the other
 * string fields carry the ids or URLs for that kind. The is* predicates each compare appId with
 * one fixed token, calling equals on the constant so a null appId yields false rather than an
 * exception. parse copies each of the fourteen keys only when the key is present, so absent keys
 * leave their fields null. The JSON constructor is reached through ENTITY_CREATOR.
 */
package cn.ralvonex.twitter.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短URL bean需在这里添加解析的内容
 * 
 *
 */
public class ShortUrlBo extends Entity {
    
    /**
     * 官方微博
     */
    public final static String APPID_TINAYA_ACCOUNT = "ralvoNexHao";
    
    /**
     * 官方微博的文章
     */
    public static final String APPID_TINAYA_ACCOUNT_ARTICLE = "article";
    
    /**
     * 官方微博的专栏
     */
    public static final String APPID_TINAYA_ACCOUNT_COLUMN = "column";
    
    /**
     * 实名用户
     */
    public static final String APPID_USER = "user";

    /**
     * 图片
     */
    public final static String APPID_PIC = "pic";
    
    private static final long serialVersionUID = 1L;

    /**
     * Factory that builds an instance from a JSON object through the private constructor.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        
        public Entity createFromJSONObject(JSONObject jsonObj) throws JSONException {
            return new ShortUrlBo(jsonObj);
        }
        
    };
    
    /**
     * BBS|blog|twitter
     */
    private String appId;
    /**
     * bbs贴ID
     */
    private String noteId;
    /**
     * categoryid
     */
    private String categoryId;
    /**
     * pageno
     */
    private String pageNo;
    /**
     * Read from the "blogId" key; null when the key is absent.
     */
    private String blogId;
    /**
     * POSTID
     */
    private String postId;
    /**
     * articleId
     */
    private String articleId;
    /**
     *  groupId in laiba
     */
    private String groupId;
    /**
     * USERS
     */
    private String userId;
    /**
     * twitterId
     */
    private String twitterId;
    
    /**
     * COMPANYID
     */
    private String companyId;
    /**
     * id
     */
    private String addId;
    /**
     * PICUrl
     */
    private String picUrl;
    /**
     * url
     */
    private String url;

    /**
     * Holds the value of the JSON "id" key, not a key named "addId".
     */
    public String getAddId() {
        return addId;
    }
    
    public String getAppId() {
        return appId;
    }
    
    public String getArticleId() {
        return articleId;
    }
    
    public String getBlogId() {
        return blogId;
    }
    
    public String getCategoryId() {
        return categoryId;
    }
    
    /**
     * Comes from the lowercase JSON key "companyid".
     */
    public String getCompanyId() {
        return companyId;
    }
    
    public String getGroupId() {
        return groupId;
    }
    
    public String getNoteId() {
        return noteId;
    }
    
    public String getPageNo() {
        return pageNo;
    }
    
    public String getPicUrl() {
        return picUrl;
    }
    
    public String getPostId() {
        return postId;
    }
    
    public String getTwitterId() {
        return twitterId;
    }
    
    public String getUrl() {
        return url;
    }
    
    public String getUserId() {
        return userId;
    }
    
    /**
     * The predicates are not mutually exclusive by construction, but each compares with a
     * different token, so at most one of them is true for a given appId.
     */
    public boolean isBBS() {
        return "bbs".equals(appId);
    }
    
    public boolean isBlog() {
        return "blog".equals(appId);
    }
    
    /**
     * Matches the token "groups", not "laiba".
     */
    public boolean isLaiba() {
        return "groups".equals(appId);
    }
    
    /**
     * Uses the APPID_PIC constant, so changing that constant changes this test too.
     */
    public boolean isPic() {
        return  APPID_PIC.equals(this.appId);
    }

    /**
     * Matches "ralvoNexHao" only with that exact mixed case.
     */
    public boolean isRalvonexAccount() {
        return APPID_TINAYA_ACCOUNT.equals(appId);
    }
    
    /**
     * True only for the exact token "article", case-sensitive.
     */
    public boolean isRalvonexAccountArticle() {
        return APPID_TINAYA_ACCOUNT_ARTICLE.equals(appId);
    }

    /**
     * True only for the exact token "column".
     */
    public boolean isRalvonexAccountColumn() {
        return APPID_TINAYA_ACCOUNT_COLUMN.equals(appId);
    }

  
    public boolean isTwitter() {
        return "twitter".equals(appId);
    }
    
    /**
     * 返回是否是实名用户链接
     * 用户资料
     */
    
    public boolean isUser() {
        // True only when appId equals "user".
        return APPID_USER.equals(this.appId);
    }

    public void setAddId(String addId) {
        this.addId = addId;
    }
    
    public void setAppId(String appId) {
        this.appId = appId;
    }
    
    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }
    
    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }
    
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }
    
    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }
    
    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
    
    public void setPostId(String postId) {
        this.postId = postId;
    }
    
    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    /**
     * Leaves every field null; used by callers that fill the object through setters.
     */
    public ShortUrlBo() {
        
    }
    
    private ShortUrlBo(JSONObject json) throws JSONException {
        parse(json);
    }
    
    /**
     * There are no defaults here: a missing key keeps the field's current value, which is null for
     * a fresh object.
     */
    private void parse(JSONObject json) throws JSONException {
        if (json.has("appId")) {
            appId = json.getString("appId");
        }
        if (json.has("noteId")) {
            noteId = json.getString("noteId");
        }
        if (json.has("categoryId")) {
            categoryId = json.getString("categoryId");
        }
        if (json.has("pageNo")) {
            pageNo = json.getString("pageNo");
        }
        if (json.has("blogId")) {
            blogId = json.getString("blogId");
        }
        if (json.has("postId")) {
            postId = json.getString("postId");
        }
        if (json.has("articleId")) {
            articleId = json.getString("articleId");
        }
        if (json.has("groupId")) {
            groupId = json.getString("groupId");
        }
        if (json.has("userId")) {
            userId = json.getString("userId");
        }
        if (json.has("twitterId")) {
            twitterId = json.getString("twitterId");
        }
        // The JSON key is all lowercase, unlike the field name, so renaming either side breaks
        // this mapping.
        if (json.has("companyid")) {
            companyId = json.getString("companyid");
        }
        // The "id" key fills addId.
        if (json.has("id")) {
            addId = json.getString("id");
        }
        if (json.has("picUrl")) {
            picUrl = json.getString("picUrl");
        }
        if (json.has("url")) {
            url = json.getString("url");
        }
    }

}
