/*
 * Represents a forum sub-section built either from an id and name or from a JSON object, along
 * with its list of topics, article and reply counts, a user-collected flag and two ordering
 * numbers. The JSON constructor accepts alternative keys for the name and the icon. compareTo
 * ranks sections by group order first, then puts collected sections ahead of uncollected ones,
 * then uses the order number.
 */
package cn.ralvonex.bo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天涯社区的子区对象，含有该子区拥有的主题。
 * 
 */
public class ForumSection extends ForumModule {

    private static final long serialVersionUID = 1L;
    /**
     * 子区拥有的主题。
     */
    private List<Entity> children;
    private String             articleCount;
    private String             replyCount;
    private int            orderNo;
    private int            groupOrderNo;
    /** 用户是否收藏 **/
    private boolean            collected;

    public ForumSection() {
        super();
    }

    /**
     * 从json对象构建天涯子区对象。
     * 
     * @param jsonObject
     *            json对象
     * @throws JSONException
     *             抛出解析异常
     */
    public ForumSection(final JSONObject jsonObject) throws JSONException {
        // "id" is read with getString, so a missing id throws JSONException; every other key is
        // optional, and an absent key leaves its field at whatever the object already holds.
        setId(jsonObject.getString("id"));
        // When both keys are present, the short key "n" wins over "name".
        if (jsonObject.has("n")) {
            setName(jsonObject.getString("n"));
        } else if (jsonObject.has("name")) {
            setName(jsonObject.optString("name"));
        }
        // The counts are stored as strings, exactly as read, and are never parsed into numbers
        // here.
        if (jsonObject.has("article_count")) {
            setArticleCount(jsonObject.getString("article_count"));
        }
        if (jsonObject.has("reply_count")) {
            setReplyCount(jsonObject.getString("reply_count"));
        }
        if (jsonObject.has("describe")) {
            setDescribe(jsonObject.getString("describe"));
        }
        // "iconImageUrl" takes precedence over "pic"; if neither key is present, no icon is set.
        if (jsonObject.has("iconImageUrl")) {
            setIconImageUrl(jsonObject.getString("iconImageUrl"));
        } else if (jsonObject.has("pic")) {
            setIconImageUrl(jsonObject.getString("pic"));
        }
    }

    public ForumSection(final String id, final String name) {
        super(id, name);
    }

    /**
     * 用户是否收藏
     * 
     * @return collected
     */
    public boolean isCollected() {
        return collected;
    }

    /**
     * 用户是否收藏
     * 
     * @param collected
     */
    public void setCollected(final boolean collected) {
        this.collected = collected;
    }

    /**
     * 获得子区拥有的主题。
     * 
     * @return 子区拥有的主题
     */
    public List<Entity> getChildren() {
        return children;
    }

    /**
     * 设置子区拥有的主题。
     * 
     * @param children
     *            子区拥有的主题
     */
    public void setChildren(final List<Entity> children) {
        this.children = children;
    }

    /**
     * @return the articleCount
     */
    public String getArticleCount() {
        return articleCount;
    }

    /**
     * @param articleCount
     *            the articleCount to set
     */
    public void setArticleCount(final String articleCount) {
        this.articleCount = articleCount;
    }

    /**
     * @return the replyCount
     */
    public String getReplyCount() {
        return replyCount;
    }

    /**
     * @param replyCount
     *            the replyCount to set
     */
    public void setReplyCount(final String replyCount) {
        this.replyCount = replyCount;
    }

    /**
     * @return the orderNo
     */
    public int getOrderNo() {
        return orderNo;
    }

    /**
     * @param orderNo
     *            the orderNo to set
     */
    public void setOrderNo(final int orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * @return the groupOrderNo
     */
    public int getGroupOrderNo() {
        return groupOrderNo;
    }

    /**
     * @param groupOrderNo
     *            the groupOrderNo to set
     */
    public void setGroupOrderNo(final int groupOrderNo) {
        this.groupOrderNo = groupOrderNo;
    }

    /**
     * Orders by groupOrderNo ascending, then collected before uncollected, then orderNo ascending.
     * Example: A has group 1, is not collected and has order 2; B has group 1, is collected and
     * has order 5. The groups tie and only B is collected, so A.compareTo(B) returns 1 and B sorts
     * first despite its larger order number.
     */
    public int compareTo(final Object cmp) {
        if (this == cmp)
            return 0;
        // null or any object that is not a ForumSection gets 1, which places this section after
        // it.
        if (!(cmp instanceof ForumSection))
            return 1;

        ForumSection other = (ForumSection) cmp;
        if (groupOrderNo < other.groupOrderNo) {
            return -1;
        } else if (groupOrderNo > other.groupOrderNo) {
            return 1;
        }

        if (collected && !other.collected) {
            return -1;
        } else if (!collected && other.collected) {
            return 1;
        }

        if (orderNo < other.orderNo) {
            return -1;
        } else if (orderNo > other.orderNo) {
            return 1;
        }

        // Sections that tie on all three keys compare as 0, even when their ids or names differ.
        return 0;
    }

}
