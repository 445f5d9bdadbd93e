/*
 * Describes one subscription account entry. The only JSON path is BLOGLIST_CREATOR, which calls
 * parseBlog on a new instance. parseBlog first fills the id, title, description and icon from the
 * blog-style keys. Optional alternate keys then override them: "sourceId" replaces blogId, "name"
 * replaces the title and "latestArticleTitle" replaces the description. The subscription state and
 * category id are never read from JSON and are set only through setters.
 */
package cn.ralvonex.light.bo;

import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅号信息
 *
 */
public class BlogInfoBo extends Entity {
    private static final long serialVersionUID = -7880989174497336002L;

    public static final JsonCreator.EntityJsonCreator BLOGLIST_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            BlogInfoBo blogBo = new BlogInfoBo();
            blogBo.parseBlog(jsonObject);
            return blogBo;
        }
    };

    private String blogId;

    private String categoryId;

    private int idFromServer;

    private String name;

    private String des;

    private String iconResUrl;

    private boolean isSubscribe;

    private String userName;

    private String sourceUserId;

    private int rank;

    private void parseBlog(JSONObject jsonObject) throws JSONException {

        // The id is read as an int, with 0 passed as the fallback, and stored as text. For
        // example, 0 becomes "0" unless "sourceId" replaces it below.
        blogId = String.valueOf(JSONUtil.getInt(jsonObject, "blogId", 0));
        name = JSONUtil.getString(jsonObject, "blogTitle", "");
        des = JSONUtil.getString(jsonObject, "blogDesc", "");
        iconResUrl = JSONUtil.getString(jsonObject, "blogImg", "");
        // Guarded by has, so rank stays 0 when "blogRank" is absent.
        if (jsonObject.has("blogRank")) {
            rank = JSONUtil.getInt(jsonObject, "blogRank", 0);
        }
        // 如果latestArticleTitle存在，覆盖description
        if (jsonObject.has("latestArticleTitle")) {
            des = JSONUtil.getString(jsonObject, "latestArticleTitle", "");
        }
        if (jsonObject.has("userId")) {
            sourceUserId = JSONUtil.getString(jsonObject, "userId", "");
        }
        // "sourceId" overrides blogId as a string, so an entry carrying both keys keeps the
        // sourceId value.
        if (jsonObject.has("sourceId")) {
            blogId = JSONUtil.getString(jsonObject, "sourceId", "");
        }
        if (jsonObject.has("name")) {
            name = JSONUtil.getString(jsonObject, "name", "");
        }
        // Trimming and HTML filtering run after the "name" override, so they apply to whichever of
        // "blogTitle" or "name" won. The description and icon URL are not filtered.
        if (!TextUtils.isEmpty(name)) {
            name = name.trim();
            name = HtmlUtils.filterHtml(name);
        }
        // idFromServer is separate from blogId and stays 0 without an "id" key. getServerId
        // returns it.
        if (jsonObject.has("id")) {
            idFromServer = JSONUtil.getInt(jsonObject, "id", 0);
        }

        if (jsonObject.has("userName")) {
            userName = JSONUtil.getString(jsonObject, "userName", "");
        }
    }

    public String getBlogId() {
        return blogId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDes() {
        // Writes the trimmed description back into the field on each call.
        des = (!TextUtils.isEmpty(des)) ? des.trim() : des;
        return des;
    }

    public String getIconResUrl() {
        return iconResUrl;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public int getServerId() {
        return idFromServer;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isSubscribe() {
        return isSubscribe;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public void setCategoryId(String categoryID) {
        categoryId = categoryID;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setIconResUrl(String iconResUrl) {
        this.iconResUrl = iconResUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setServerId(int serverId) {
        idFromServer = serverId;
    }

    public void setSourceUserId(String sourceid) {
        sourceUserId = sourceid;
    }

    public void setSubscribe(boolean isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
