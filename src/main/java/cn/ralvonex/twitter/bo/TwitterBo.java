/*
 * Holds one microblog post parsed from server JSON and exposes it through getters and setters. The
 * two static creators are the entry points. ENTITY_CREATOR builds through the private constructor
 * that calls parse, while ENTITY_CREATOR_AT_ME first sets isAtMeData so that parse keeps a shared
 * post as its own TwitterBo in shareFeed. In the default case parse saves the outer post's author
 * and id in the forward fields, and then copyShare overwrites most fields with the shared post's
 * values. When the JSON gives no categoryId or noteId, both parse and copyShare derive them from
 * dash-separated pieces of url, and the time setters keep postTime and timeStamp in step.
 */
package cn.ralvonex.twitter.bo;

import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.RewardReceiverInfo;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类描述的是微博信息
 */
public class TwitterBo extends TwIssueBo implements RewardReceiverInfo {
    public static final String BLOG_ID_KEY = "BlogID=";
    public static final String BLOG_POSTID_KEY = "PostID=";
    /**
     * 该声明符号表示这是中的 长按菜单 点击
     */
    public static final String LONGCLICK_TAG = "LONGCLICK:";
    /**
     * Values compared against appId by isTwitter, isQing, isLaiba, isBlog and isBBS.
     */
    public static final String APPID_TWITTER = "twitter";
    public static final String APPID_QING = "qing";
    public static final String APPID_LAIBA = "groups";
    public static final String APPID_BLOG = "blog";
    public static final String APPID_BBS = "bbs";
    public static final String SOURCE_SHORT = "天涯视频";
    public static final String SOURCE_VISION = "天涯视界";
    /**
     * 企业话题
     */
    public static final int STARTYPE_ENTERPRISE = 1;
    /**
     * VIP话题
     */
    public static final int STARTYPE_VIP = 2;
    /**
     * 移动话题
     */
    public static final int STARTYPE_MOBILE = 3;
    private static final String TAG = "TwitterBo";
    /**
     * TwitterBo是否已转换
     */
    private boolean converted;
    private static final long serialVersionUID = 1L;
    /**
     * 微博所属应用ID，qing、twitter等
     */
    private String appId;
    /**
     * 来贴id
     */
    private String articleId;
    /**
     * 天涯博客的ID
     */
    private String blogId;
    /**
     * 内容html
     */
    private String body;
    /**
     * 版主类别
     */
    private String categoryId;
    /**
     * parse never fills this; only setCommentList sets it.
     */
    private List<Entity> commentList;

    /**
     * 出去掉html的数据 实体 等信息
     */
    @SuppressWarnings("unused")
    private String filterHtmlTitle;
    /**
     * 转发微博id
     */
    private int forwardId;
    /**
     * 转发地址
     */
    private String forwardURL;
    /**
     * 转发微博用户id
     */
    private int forwardUserId;
    /**
     * 转发微博用户名
     */
    private String forwardUserName;
    /**
     * 来源,如微博用手机发的才有
     */
    private String from;
    /**
     * 来帖Id
     */
    private String groupId;

    private int hotCount;
    private int id;

    /**
     * Built by getImageListFromObject from the media object, and null when there is no non-empty
     * image array; after a folded share it holds the shared post's images.
     */
    private List<Entity> imageList;
    /** 用户IP */
    private String ip;
    /**
     * 是否是被@ 的微博自身数据
     */
    private boolean isAtMeData = false;

    /**
     * 赞数量
     */
    private int likeCount;
    /**
     * 媒体标记，用于标记是否有图片、视频、投票、调查
     */
    private int mediaFlag;

    /**
     * 天涯问答noteId
     */
    private String noteId;

    /**
     * 来源于微博的id
     */
    private int parentId;
    /**
     * 来源于微博的作者id
     */
    private int parentUserId;
    /**
     * 来贴主题id
     */
    private String postId;
    /**
     * Epoch milliseconds kept alongside timeStamp. parse and both time setters update the two
     * together, but copyShare moves only timeStamp to the shared post's time, so the two can
     * differ afterwards.
     */
    private long postTime;

    private int replyCount;

    /**
     * 用户是否已赞
     */
    private boolean isPraisedByUser;
    /**
     * 转发量
     */
    private int shareCount;

    /**
     * 被@的是转发贴（1. 转发该贴 2. 点转发标志，看到原转发贴）
     */
    private TwitterBo shareFeed;

    /**
     * 来源触发页面的链接
     */
    private String sourceLink;
    /**
     * 来源触发页面的名称
     */
    private String sourceName;

    private String stardesc;

    /**
     * 0 when the JSON has no startype key; the STARTYPE constants above name the values 1 to 3.
     */
    private int startype;

    private String starurl;
    /**
     * 微博所属Tag
     */
    private List<String> tagList;
    private Date timeStamp;
    private String title;

    private String url;
    private int userId;

    private String userName;
    /**
     * Video entries from the media object's tvideo array, or null when that array is absent or
     * empty; copyShare never replaces them.
     */
    private List<Entity> videolList;
    /**
     * Read from the required oTitle key by both parse and copyShare; unlike title, no getter
     * passes it through HtmlUtils.
     */
    private String oTitle;

    /**
     * 用被转发微博的数据填充本对象，postTime 字段保持不变
     *
     * @param object
     * @throws JSONException
     */
    private void copyShare(JSONObject object) throws JSONException {
        // Each key read with a get method must be present, or JSONException stops the copy partway
        // with the earlier fields already overwritten.
        id = object.getInt("id");
        // An id of -1 copies only the titles and body, then returns, so all other fields keep the
        // outer post's values.
        if (-1 == id) {
            title = object.getString("title");
            oTitle = object.getString("oTitle");
            filterHtmlTitle = HtmlUtils.filterHtml(title);
            if (object.has("body"))
                body = object.getString("body");
            else
                body = null;
            return;
        }

        userId = object.getInt("userId");
        userName = object.getString("userName");
        // Unlike parse, copyShare resets fields whose key is missing to 0 or null, so no value
        // from the outer post stays behind.
        if (object.has("parent")) {
            JSONObject parent = object.getJSONObject("parent");
            if (parent.has("id")) {
                parentId = parent.getInt("id");
            } else {
                parentId = 0;
            }

            if (parent.has("userId")) {
                parentUserId = parent.getInt("userId");
            } else {
                parentUserId = 0;
            }
        } else {
            parentId = 0;
            parentUserId = 0;
        }
        hotCount = object.getInt("hotCount");
        likeCount = object.getInt("likeCount");
        shareCount = object.getInt("shareCount");
        replyCount = object.getInt("replyCount");
        // The shared post's time goes only into timeStamp, so getTimeStamp and getPostTime can
        // disagree afterwards.
        long sharePostTime = object.getLong("postTime");
        // The existing Date is mutated in place, so any caller holding it sees the change.
        if (null == timeStamp) {
            timeStamp = new Date();
        }
        timeStamp.setTime(sharePostTime);
        startype = object.has("startype") ? object.getInt("startype") : 0;
        stardesc = object.has("stardesc") ? object.getString("stardesc") : "";
        starurl = object.has("starurl") ? object.getString("starurl") : "";
        url = object.getString("url");
        title = object.getString("title");
        oTitle = object.getString("oTitle");
        filterHtmlTitle = HtmlUtils.filterHtml(title);
        if (object.has("body"))
            body = object.getString("body");
        else
            body = null;
        if (object.has("sourceLink"))
            sourceLink = object.getString("sourceLink");
        else
            sourceLink = null;
        sourceName = object.getString("sourceName");

        from = object.getString("from");

        appId = object.getString("appId");
        if (object.has("categoryId"))
            categoryId = object.getString("categoryId");
        else
            categoryId = null;
        // This runs after url has been overwritten, so the fallback reads the shared post's url.
        if (TextUtils.isEmpty(categoryId))
            categoryId = url2CategoryId();
        if (object.has("noteId"))
            noteId = object.getString("noteId");
        else
            noteId = null;

        if (TextUtils.isEmpty(noteId))
            noteId = url2NoteId();
        if (object.has("blogId"))
            blogId = object.getString("blogId");
        else
            blogId = null;
        if (object.has("postId"))
            postId = object.getString("postId");
        else
            postId = null;
        if (object.has("articleId"))
            articleId = object.getString("articleId");
        else
            articleId = null;

        if (object.has("groupId"))
            groupId = object.getString("groupId");
        else
            groupId = null;
        // Only images are taken from the shared post; videolList and tagList keep what parse read
        // from the outer post.
        imageList = getImageListFromObject(object, "media");
    }

    /**
     * Builds a new RalvonexImage list from object[keyName].image and returns null when the key or
     * the image array is missing or the array is empty. Each entry must carry sUrl, mUrl and lUrl,
     * or JSONException is thrown.
     */
    private List<Entity> getImageListFromObject(JSONObject object,
                                                String keyName) throws JSONException {
        if (object.has(keyName)) {
            JSONObject content = object.getJSONObject(keyName);
            if (content.has("image")) {
                JSONArray array = content.getJSONArray("image");
                if (array != null && array.length() > 0) {

                    List<Entity> itemList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObj = array.getJSONObject(i);
                        RalvonexImage imageItem = new RalvonexImage();
                        imageItem.setSmallUri(jsonObj.getString("sUrl"));
                        imageItem.setMiddleUri(jsonObj.getString("mUrl"));
                        imageItem.setLargeUri(jsonObj.getString("lUrl"));
                        itemList.add(imageItem);
                    }
                    return itemList;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the image and video helpers, this always returns a list, which is empty when there is
     * no media key or tag array.
     */
    private List<String> getTagFromObject(JSONObject object, String keyName) throws JSONException {
        List<String> list = new ArrayList<>();
        if (object.has(keyName)) {
            JSONObject content = object.getJSONObject(keyName);
            if (content.has("tag")) {
                JSONArray array = content.getJSONArray("tag");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.optString(i));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Same shape as getImageListFromObject, but it reads the tvideo array and lets VideoInfo parse
     * each entry; it returns null when there is nothing to read.
     */
    private List<Entity> getVideoListFromObject(JSONObject object,
                                                String keyName) throws JSONException {
        if (object.has(keyName)) {
            JSONObject content = object.getJSONObject(keyName);
            if (content.has("tvideo")) {
                JSONArray array = content.getJSONArray("tvideo");
                if (array != null && array.length() > 0) {
                    List<Entity> itemList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObj = array.getJSONObject(i);
                        VideoInfo videoInfo = new VideoInfo(jsonObj);

                        itemList.add(videoInfo);
                    }
                    return itemList;
                }
            }
        }
        return null;
    }

    /**
     * Optional fields are assigned only when their key is present, so a missing key leaves the
     * field's current value. Required keys read with get methods throw JSONException if absent.
     */
    private void parse(JSONObject object) throws JSONException {

        id = object.getInt("id");
        // An id of -1 marks an entry that carries only titles and body; every other field stays at
        // its default.
        if (-1 == id) {
            title = object.getString("title");
            oTitle = object.getString("oTitle");
            if (object.has("body"))
                body = object.getString("body");
            filterHtmlTitle = HtmlUtils.filterHtml(title);
            return;
        }
        userId = object.getInt("userId");
        userName = object.getString("userName");
        // With no parent object, or no id or userId inside it, parentId and parentUserId stay 0 on
        // a new object.
        if (object.has("parent")) {
            JSONObject parent = object.getJSONObject("parent");
            if (parent.has("id")) {
                parentId = parent.getInt("id");
            }

            if (parent.has("userId")) {
                parentUserId = parent.getInt("userId");
            }
        }
        hotCount = object.getInt("hotCount");
        likeCount = object.getInt("likeCount");
        shareCount = object.getInt("shareCount");
        replyCount = object.getInt("replyCount");
        postTime = object.getLong("postTime");
        if (null == timeStamp) {
            timeStamp = new Date();
        }
        timeStamp.setTime(postTime);
        startype = object.has("startype") ? object.getInt("startype") : 0;
        stardesc = object.has("stardesc") ? object.getString("stardesc") : "";
        starurl = object.has("starurl") ? object.getString("starurl") : "";
        url = object.getString("url");
        title = object.getString("title");
        oTitle = object.getString("oTitle");
        if (object.has("body"))
            body = object.getString("body");
        filterHtmlTitle = HtmlUtils.filterHtml(title);
        if (object.has("sourceLink"))
            sourceLink = object.getString("sourceLink");
        sourceName = object.getString("sourceName");
        object.optString("sourceName");

        from = object.getString("from");

        appId = object.getString("appId");
        if (object.has("categoryId"))
            categoryId = object.getString("categoryId");
        if (TextUtils.isEmpty(categoryId))
            categoryId = url2CategoryId();
        if (object.has("noteId"))
            noteId = object.getString("noteId");
        if (TextUtils.isEmpty(noteId))
            noteId = url2NoteId();
        if (object.has("blogId"))
            blogId = object.getString("blogId");
        if (object.has("postId"))
            postId = object.getString("postId");
        if (object.has("articleId"))
            articleId = object.getString("articleId");
        if (object.has("groupId"))
            groupId = object.getString("groupId");
        // Only parse reads mediaFlag, so after a folded share it still describes the outer post's
        // media.
        if (object.has("mediaFlag"))
            mediaFlag = object.getInt("mediaFlag");
        // Read through JSONUtil.getString with "" passed as the default; without an extend key
        // forwardURL is null.
        if (object.has("extend")) {
            final JSONObject jsonObject = object.optJSONObject("extend");
            forwardURL = JSONUtil.getString(jsonObject, "forwardURL", "");
        } else {
            forwardURL = null;
        }

        // The media lists must be read before the share block, because copyShare replaces
        // imageList but not videolList or tagList.
        imageList = getImageListFromObject(object, "media");
        videolList = getVideoListFromObject(object, "media");
        tagList = getTagFromObject(object, "media");

        // The share value is read as text and parsed again into its own JSONObject; a missing id
        // or an id of 0 means there is no shared post.
        if (object.has("share")) {
            String shareJson = object.getString("share");
            if (null != shareJson) {
                JSONObject sub = new JSONObject(shareJson);
                if (sub.has("id")) {
                    int shareId = sub.getInt("id");
                    if (0 != shareId) {
                        // isAtMeData must be set before parse, as ENTITY_CREATOR_AT_ME does. The
                        // nested TwitterBo is built with isAtMeData false, so a share inside it is
                        // folded in by copyShare.
                        if (isAtMeData) {
                            shareFeed = new TwitterBo(sub);
                        } else {
                            // The outer author and id are saved first because copyShare overwrites
                            // userName, userId and id. Example: outer post 10 by user 5 sharing
                            // post 7 ends with id 7, forwardId 10 and forwardUserId 5.
                            forwardUserName = userName;
                            forwardUserId = userId;
                            forwardId = id;
                            copyShare(sub);
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits url on '-' and returns the second piece, but only when there are at least three
     * pieces. For "x-12-34" it returns "12"; for "x-12" or an empty url it returns null.
     */
    private String url2CategoryId() {
        int segmentIndex = 1;
        if (TextUtils.isEmpty(url))
            return null;
        String result = null;
        String[] list = url.split("-");
        if (null != list) {
            if (list.length > segmentIndex + 1)
                result = list[segmentIndex].substring(0);
        }
        return result;
    }

    /**
     * Returns the third dash-separated piece of url when there is one. "x-12-34" gives "34", while
     * "x-12" gives null.
     */
    private String url2NoteId() {
        int segmentIndex = 2;
        if (TextUtils.isEmpty(url))
            return null;
        String result = null;
        String[] list = url.split("-");
        if (null != list) {
            if (list.length > segmentIndex)
                result = list[segmentIndex].substring(0);
        }
        return result;
    }


    /**
     * Leaves every field at its default. ENTITY_CREATOR_AT_ME uses this before setting the flag
     * and calling parse.
     */
    public TwitterBo() {
        super();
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

    /**
     * Filters body and stores the result back, so each call filters the text already filtered by
     * the previous call, and the field keeps the filtered form.
     */
    public String getBody() {
        body = HtmlUtils.filterSpecialCharHtml(body);
        return body;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public List<Entity> getCommentList() {
        return commentList;
    }

    public String getFilterHtmlTitle() {
        return filterHtmlTitle;
    }

    public int getForwardId() {
        return forwardId;
    }

    public String getForwardURL() {
        return forwardURL;
    }

    public int getForwardUserId() {
        return forwardUserId;
    }

    public String getForwardUserName() {
        return forwardUserName;
    }

    public String getFrom() {
        return from;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getHotCount() {
        return hotCount;
    }

    public int getId() {
        return id;
    }

    public List<Entity> getImageList() {
        return imageList;
    }

    public String getIp() {
        return ip;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getMediaFlag() {
        return mediaFlag;
    }

    public String getNoteId() {
        return noteId;
    }

    public int getParentId() {
        return parentId;
    }

    public int getParentUserId() {
        return parentUserId;
    }

    public String getPostId() {
        return postId;
    }

    public long getPostTime() {
        return postTime;
    }

    public int getReplyCount() {
        return replyCount;
    }

    /**
     * Rewards go to the current author; after a folded share that is the shared post's author,
     * while the forwarder is in forwardUserId.
     */
    @Override
    public int getRewardReceiverId() {
        return userId;
    }

    @Override
    public String getRewardReceiverName() {
        return userName;
    }

    public int getShareCount() {
        return shareCount;
    }

    public TwitterBo getShareFeed() {
        return shareFeed;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getStardesc() {
        return stardesc;
    }

    public int getStartype() {
        return startype;
    }

    public String getStarurl() {
        return starurl;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    /**
     * Like getBody, this overwrites title with its filtered form; filterHtmlTitle was computed
     * earlier from the raw title.
     */
    public String getTitle() {
        title = HtmlUtils.filterSpecialCharHtml(title);
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public List<Entity> getVideolList() {
        return videolList;
    }

    public String getoTitle() {
        return oTitle;
    }

    /**
     * These checks compare appId against the constants, so a null appId makes every one of them
     * false.
     */
    public boolean isBBS() {
        return APPID_BBS.equals(appId);
    }

    public boolean isBlog() {
        return APPID_BLOG.equals(appId);
    }

    public boolean isConverted() {
        return converted;
    }

    public boolean isLaiba() {
        return APPID_LAIBA.equals(appId);
    }

    public boolean isPraisedByUser() {
        return isPraisedByUser;
    }

    public boolean isQing() {
        return APPID_QING.equals(appId);
    }

    public boolean isTwitter() {
        return APPID_TWITTER.equals(appId);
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

    public void setBody(String body) {
        this.body = body;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCommentList(List<Entity> commentList) {
        this.commentList = commentList;
    }

    public void setConverted(boolean converted) {
        this.converted = converted;
    }

    public void setForwardId(int forwardId) {
        this.forwardId = forwardId;
    }

    public void setForwardURL(String forwardURL) {
        this.forwardURL = forwardURL;
    }

    public void setForwardUserId(int forwardUserId) {
        this.forwardUserId = forwardUserId;
    }

    public void setForwardUserName(String forwardUserName) {
        this.forwardUserName = forwardUserName;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setHotCount(int hotCount) {
        this.hotCount = hotCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageList(List<Entity> imageList) {
        this.imageList = imageList;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * isAtMeData is read only inside parse, so it must be set before parsing to have any effect.
     */
    public void setIsAtMeData(boolean isAtMeData) {
        this.isAtMeData = isAtMeData;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setMediaFlag(int mediaFlag) {
        this.mediaFlag = mediaFlag;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setParentUserId(int parentUserId) {
        this.parentUserId = parentUserId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    /**
     * Keeps timeStamp in step by creating it when null or mutating the existing Date, which may be
     * the one a caller passed to setTimeStamp.
     */
    public void setPostTime(long postTime) {
        this.postTime = postTime;
        if (null == timeStamp) {
            timeStamp = new Date();
        }
        timeStamp.setTime(postTime);
    }

    public void setPraisedByUser(boolean isPraisedByUser) {
        this.isPraisedByUser = isPraisedByUser;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setShareFeed(TwitterBo shareFeed) {
        this.shareFeed = shareFeed;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setStardesc(String stardesc) {
        this.stardesc = stardesc;
    }

    public void setStartype(int startype) {
        this.startype = startype;
    }

    public void setStarurl(String starurl) {
        this.starurl = starurl;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    /**
     * Stores the caller's Date object itself and derives postTime from it; null sets postTime to
     * 0.
     */
    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
        if (null == timeStamp) {
            postTime = 0;
        } else {
            postTime = timeStamp.getTime();
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideolList(List<Entity> videolList) {
        this.videolList = videolList;
    }

    public void setoTitle(String oTitle) {
        this.oTitle = oTitle;
    }

    /** 用于接收@我的微博 */
    public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR_AT_ME = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            // The flag is set before parse so that a shared post becomes shareFeed instead of
            // overwriting this object.
            TwitterBo result = new TwitterBo();
            result.setIsAtMeData(true);
            result.parse(json);
            return result;
        }
    };
    public final static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            // Parses with isAtMeData false, so any share is folded in; TwitterCommentBo uses this
            // creator for a comment's embedded tweet.
            return new TwitterBo(json);
        }
    };

    /**
     * 构造方法
     *
     * @param value
     * @throws JSONException
     */
    private TwitterBo(JSONObject value) throws JSONException {
        super();
        parse(value);
    }

}
