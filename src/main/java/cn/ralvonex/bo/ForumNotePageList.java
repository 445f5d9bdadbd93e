package cn.ralvonex.bo;

import cn.ralvonex.log.Log;
import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.JSONUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章内容列表，包含文章的标题信息和文章的内容列表
 *
 */
public final class ForumNotePageList extends Entity implements JsonParsable, RewardReceiverInfo {

    /**
     * Holds a post's header fields plus paging state and reward data. parse() and toJson() use the
     * same keys for the fields they both handle, so toJson() output can be read back by parse().
     * depersist() reads a different subset.
     */
    private static final long serialVersionUID = 4L;
    /**
     * 文章分类ID
     */
    private String            _categoryId;
    /**
     * 文章ID
     */
    private int             _noteId;
    /**
     * 文章标题
     */
    private String            _title;
    /**
     * 文章标题
     */
    private String            _originTitle;
    /**
     * 文章作者
     */
    private String            _author;
    /**
     * 当前每页显示的记录数
     */
    private int             pageSize;
    /**
     * 当前分页索引
     */
    private int             pageIndex;
    /**
     * 总页数
     */
    private int             pageCount;
    /**
     * 回复数
     */
    private int             _replycount;
    /**
     * 回答数
     */
    private int            _wendaReplyCount;
    /**
     * 点击数
     */
    private int            _clickcount;
    /**
     * 发表时间
     */
    private String            composeTime;
    /**
     * 最后回复时间
     */
    private String             replyTime;
    /**
     * Only depersist() fills this, from the "size" key. Otherwise it changes only through its
     * setter.
     */
    private int             pageRecordCount;
    private List<Entity>      replyList;
    private String            tags[];
    private String            categoryName;
    private int             _authorId;
    private String            authorReplyTime;
    private int            authorReplyCount;
    private int            authorImageCount;
    private String            ad;
    private boolean           allowReply;
    private String            url;
    private String            mobileUrl;
    private int            media;
    private String            grade;
    private boolean           isBlog;
    private boolean           isBulu;
    private boolean           isSecretMicrobbs;
    private String subItem;
    private VoteBo mVote;
    private String            itemType;
    private String            smallPictureUrlBase;
    private String            middlePictureUrlBase;

    private List<VideoInfo>   mVideoInfoList;

    private String            videoUrl;

    protected List<Entity>    mPictureList;

    private List<String>      nextPageIdList;
    private List<Entity> likeReplyList;

    private int               littlePageCount;

    //打赏相关
    private boolean isReward;
    //帖子用户打赏获取数量
    private int  reward;
    private String rewardUserName;
    private long rewardTime;
    private String orderId;
    private int rewardState;
    private RewarderList mRewarderList;//打赏用户

    //大赏内容
    private NoteContent mDaShangNoteContent;

    private String noteType;

    private int mFoldCount;

    public ForumNotePageList() {
    }

    /**
     * Any JSONException from parse() reaches the caller. Fields assigned before the failing key
     * keep their new values.
     */
    public ForumNotePageList(final JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

    /**
     * The status from depersist() is not kept. If "success" is not 1, or the JSON is malformed, no
     * exception is thrown and the fields stay at their defaults.
     */
    public ForumNotePageList(final String json) throws IOException {
        depersist(json);
    }

    /**
     * Returns null for null input. Copies only the listed fields, so mobileUrl, composeTime, ad,
     * wendaReplyCount, itemType, subItem and all reward data keep their defaults. The video list
     * reference is stored as the getter returns it, without a copy.
     */
    public static ForumNotePageList createFromNoteContentList(final NoteContentList noteContentList) {
        if (noteContentList == null) {
            return null;
        }
        ForumNotePageList forumNotePageList = new ForumNotePageList();
        forumNotePageList.setAuthor(noteContentList.getAuthor());
        forumNotePageList.setAuthorId(noteContentList.getAuthorId());
        forumNotePageList.setCategoryId(noteContentList.getCategoryId());
        forumNotePageList.setCategoryName(noteContentList.getCategoryName());
        forumNotePageList.setClickCount(noteContentList.getClickcount());
        forumNotePageList.setNoteId(noteContentList.getId());
        forumNotePageList.setPageCount(noteContentList.getPageCount());
        forumNotePageList.setPageIndex(noteContentList.getPageIndex());
        forumNotePageList.setReplyCount(noteContentList.getReplycount());
        forumNotePageList.setReplyTime(noteContentList.getReplyTime());
        forumNotePageList.setTitle(noteContentList.getTitle());
        forumNotePageList.setOriginTitle(noteContentList.getOriginTitle());
        forumNotePageList.setAuthorReplyTime(noteContentList.getAuthorReplyTime());
        forumNotePageList.setAuthorReplyCount(noteContentList.getAuthorReplyCount());
        forumNotePageList.setAuthorImageCount(noteContentList.getAuthorImageCount());
        forumNotePageList.setAllowReply(noteContentList.isAllowReply());
        forumNotePageList.setUrl(noteContentList.getUrl());
        forumNotePageList.setMedia(noteContentList.getMedia());
        forumNotePageList.setGrade(noteContentList.getGrade());
        forumNotePageList.setSmallPictureUrlBase(noteContentList.getSmallPictureUrlBase());
        forumNotePageList.setMiddlePictureUrlBase(noteContentList.getMiddlePictureUrlBase());
        forumNotePageList.setVideoUrl(noteContentList.getVideoUrl());
        forumNotePageList.setVideoInfoList(noteContentList.getVideoInfoList());
        forumNotePageList.setNoteType(noteContentList.getNoteType());
        return forumNotePageList;
    }

    /**
     * Merges paging and header data from another page into this object, and does nothing for null.
     * noteId, categoryId, replyTime, wendaReplyCount, the reply lists and the reward flags are not
     * taken over. Every field except itemType and authorId is overwritten even when the source
     * value is null.
     */
    public void copy(final ForumNotePageList fplObject) {
        if (fplObject == null) {
            return;
        }
        setUrl(fplObject.getUrl());
        setMobileUrl(fplObject.getMobileUrl());
        setPageIndex(fplObject.getPageIndex());
        // When the source has no itemType, the current itemType is kept.
        if (fplObject.getItemType() != null) {
            setItemType(fplObject.getItemType());
        }
        setPageCount(fplObject.getPageCount());
        // pageCount was already assigned from the source, so this log line prints the same value
        // twice.
        Log.v("NoteContentControler",
                "mForumNotePageList.pagCount=" + getPageCount() + "fplObject.pageCount" + fplObject.getPageCount());
        // When the source authorId is negative, the current authorId is kept. Zero is still
        // copied.
        if (fplObject.getAuthorId() >= 0) {
            setAuthorId(fplObject.getAuthorId());
        }
        setAuthor(fplObject.getAuthor());
        setAuthorImageCount(fplObject.getAuthorImageCount());
        setAuthorReplyCount(fplObject.getAuthorReplyCount());
        setAuthorReplyTime(fplObject.getAuthorReplyTime());
        setCategoryName(fplObject.getCategoryName());
        setComposeTime(fplObject.getComposeTime());
        setReplyCount(fplObject.getReplyCount());
        setClickCount(fplObject.getClickCount());
        setAd(fplObject.getAd());
        setGrade(fplObject.getGrade());
        setMedia(fplObject.getMedia());
        setTitle(fplObject.getTitle());
        setOriginTitle(fplObject.getOriginTitle());
        setSmallPictureUrlBase(fplObject.getSmallPictureUrlBase());
        setMiddlePictureUrlBase(fplObject.getMiddlePictureUrlBase());
        setVideoUrl(fplObject.getVideoUrl());
        // set the list of tipper
        setRewarderList(fplObject.getRewarderList());
        setVideoInfoList(fplObject.getVideoInfoList());
        setFoldCount(fplObject.getFoldCount());
        setNoteType(fplObject.getNoteType());
    }

    /**
     * parse from json object
     */
    public void parse(final JSONObject jsonObject) throws JSONException {
        // The "originTitle" key marks input that toJson() wrote. In that case "title" is already
        // filtered and both titles are taken as they are. Otherwise the raw "title" becomes
        // originTitle and an HTML-filtered copy becomes title. Re-filtering toJson() output would
        // lose the raw title.
        if (jsonObject.has("originTitle")) {
            this._originTitle = JSONUtil.getString(jsonObject, "originTitle", "");
            this._title = JSONUtil.getString(jsonObject, "title", "");
        } else {
            this._originTitle = JSONUtil.getString(jsonObject, "title", "");
            this._title = HtmlUtils.filterHtml(_originTitle);
        }
        this.composeTime = JSONUtil.getString(jsonObject, "composeTime", "");
        this.replyTime = JSONUtil.getString(jsonObject, "replyTime", "");
        this.ad= JSONUtil.getString(jsonObject, "ad", "");
        this.pageCount = JSONUtil.getInt(jsonObject, "pageCount", 0);
        this._clickcount = JSONUtil.getInt(jsonObject, "clickCount", 0);
        this._noteId = JSONUtil.getInt(jsonObject, "noteId", 0);
        this._replycount = JSONUtil.getInt(jsonObject, "replyCount", 0);
        this._wendaReplyCount = JSONUtil.getInt(jsonObject, "wendaReplyCount", 0);
        // categoryId and categoryName default to null, not "" like the other strings. toJson()
        // then leaves the keys out, and a later parse() gives null again.
        this._categoryId = JSONUtil.getString(jsonObject, "categoryId", null);
        this.categoryName = JSONUtil.getString(jsonObject, "categoryName", null);
        // When "authorId" is absent or 0, "userId" is used instead. A post whose author id really
        // is 0 therefore ends up with the userId value, or 0 if that is missing too.
        this._authorId = JSONUtil.getInt(jsonObject, "authorId", 0);
        if (this._authorId == 0)
            this._authorId = JSONUtil.getInt(jsonObject, "userId", 0);
        this._author = JSONUtil.getString(jsonObject, "author", "");
        // pageIndex is only overwritten when the key is present. Otherwise the index already set
        // on this object, such as one from copy() or a setter, stays in place.
        if(jsonObject.has("pageIndex")){
            setPageIndex(JSONUtil.getInt(jsonObject, "pageIndex", 1));
        }
        this.authorReplyTime = JSONUtil.getString(jsonObject, "authorReplyTime", "");
        this.authorReplyCount = JSONUtil.getInt(jsonObject, "authorReplyCount", 0);
        this.authorImageCount = JSONUtil.getInt(jsonObject, "authorImageCount", 0);
        // A missing "allowReply" means replies are allowed.
        this.allowReply = JSONUtil.getBoolean(jsonObject, "allowReply", true);
        this.url = JSONUtil.getString(jsonObject, "url", "");
        this.mobileUrl = JSONUtil.getString(jsonObject, "mobileUrl", "");
        this.media = JSONUtil.getInt(jsonObject, "media", 0);
        this.grade = JSONUtil.getString(jsonObject, "grade", "");
        this.itemType = JSONUtil.getString(jsonObject, "itemType", "");
        this.smallPictureUrlBase = JSONUtil.getString(jsonObject, "smallPic", "");
        this.middlePictureUrlBase = JSONUtil.getString(jsonObject, "mobilePic", "");
        // The default is null, not "", so toJson() can tell "no video" apart and leave the key
        // out.
        this.videoUrl = JSONUtil.getString(jsonObject, "videoUrl", null);
        // subItem keeps its previous value when the key is absent.
        if (jsonObject.has("subItem")) {
            this.subItem = JSONUtil.getString(jsonObject, "subItem", "");
        }
    }

    /**
     * 将实体类转换为JSONObject
     */
    public void toJson(final JSONObject jsonObject) throws JSONException {
        jsonObject.put("categoryId", _categoryId);
        jsonObject.put("categoryName", categoryName);
        jsonObject.put("noteId", _noteId);
        jsonObject.put("title", _title);
        jsonObject.put("originTitle", _originTitle);
        jsonObject.put("authorId", _authorId);
        jsonObject.put("author", _author);
        jsonObject.put("pageCount", pageCount);
        jsonObject.put("replyCount", _replycount);
        jsonObject.put("wendaReplyCount", _wendaReplyCount);
        jsonObject.put("clickCount", _clickcount);
        jsonObject.put("composeTime", composeTime);
        jsonObject.put("authorReplyTime", authorReplyTime);
        jsonObject.put("authorReplyCount", authorReplyCount);
        jsonObject.put("authorImageCount", authorImageCount);
        jsonObject.put("allowReply", allowReply);
        jsonObject.put("url", url);
        jsonObject.put("mobileUrl", mobileUrl);
        jsonObject.put("smallPic", smallPictureUrlBase);
        jsonObject.put("mobilePic", middlePictureUrlBase);
        jsonObject.put("media", media);
        jsonObject.put("grade", grade);
        jsonObject.put("itemType", itemType);
        jsonObject.put("subItem", subItem);
        // videoUrl is omitted when null, so that parse() brings back null and not "".
        if (videoUrl != null) {
            jsonObject.put("videoUrl", videoUrl);
        }
    }

    /**
     * Parses the "data" object of a server response into this entity.
     *
     * @return 1 on success, 61 when the response code is -2, 10002 on malformed JSON, otherwise -9999
     */
    public int depersist(final String json) throws IOException {
        // Reads the payload under "data" only when "success" is 1. Compared with parse(), it
        // always HTML-filters "title", has no "userId" fallback, ignores "mobileUrl", "ad" and
        // "subItem", and also reads "size". A missing "success", "data" or "code" key causes a
        // JSONException and leads to 10002. Fields already assigned before that point keep their
        // new values.
        try {
            int success = 0;
            JSONObject jsonObject = new JSONObject(json);
            success = jsonObject.getInt("success");
            if (success == 1) {
                jsonObject = jsonObject.getJSONObject("data");
                this._originTitle = JSONUtil.getString(jsonObject, "title", "");
                this._title = HtmlUtils.filterHtml(_originTitle);
                this.composeTime = JSONUtil.getString(jsonObject, "composeTime", "");
                this.replyTime = JSONUtil.getString(jsonObject, "replyTime", "");
                this.pageCount = JSONUtil.getInt(jsonObject, "pageCount", 0);
                this._clickcount = JSONUtil.getInt(jsonObject, "clickCount", 0);
                this._noteId = JSONUtil.getInt(jsonObject, "noteId", 0);
                this._replycount = JSONUtil.getInt(jsonObject, "replyCount", 0);
                this._wendaReplyCount = JSONUtil.getInt(jsonObject, "wendaReplyCount", 0);
                this.pageRecordCount = JSONUtil.getInt(jsonObject, "size", 0);
                this._categoryId = JSONUtil.getString(jsonObject, "categoryId", null);
                this.categoryName = JSONUtil.getString(jsonObject, "categoryName", null);
                this._authorId = JSONUtil.getInt(jsonObject, "authorId", 0);
                this._author = JSONUtil.getString(jsonObject, "author", "");
                if(jsonObject.has("pageIndex")){
                    setPageIndex(JSONUtil.getInt(jsonObject, "pageIndex", 1));
                }
                this.authorReplyTime = JSONUtil.getString(jsonObject, "authorReplyTime", "");
                this.authorReplyCount = JSONUtil.getInt(jsonObject, "authorReplyCount", 0);
                this.authorImageCount = JSONUtil.getInt(jsonObject, "authorImageCount", 0);
                this.allowReply = JSONUtil.getBoolean(jsonObject, "allowReply", true);
                this.url = JSONUtil.getString(jsonObject, "url", "");
                this.media = JSONUtil.getInt(jsonObject, "media", 0);
                this.grade = JSONUtil.getString(jsonObject, "grade", "");
                this.itemType = JSONUtil.getString(jsonObject, "itemType", "");
                this.smallPictureUrlBase = JSONUtil.getString(jsonObject, "smallPic", "");
                this.middlePictureUrlBase = JSONUtil.getString(jsonObject, "mobilePic", "");
                this.videoUrl = JSONUtil.getString(jsonObject, "videoUrl", null);
            } else {
                // Of the failure codes, only -2 is passed on, mapped to 61. Every other code
                // collapses to -9999.
                if (jsonObject.getInt("code") == -2) {
                    success = 61;
                } else {
                    success = -9999;
                }
            }
            return success;
        } catch (JSONException e) {
            e.printStackTrace();
            return 10002;
        }
    }

    public String getAd() {
        return ad;
    }

    /**
     * Getter method for property <tt>author</tt>.
     *
     * @return property value of author
     */
    public String getAuthor() {
        return _author;
    }

    /**
     * Getter method for property <tt>authorId</tt>.
     *
     * @return property value of authorId
     */
    public int getAuthorId() {
        return _authorId;
    }

    /**
     * Getter method for property <tt>authorImageCount</tt>.
     *
     * @return property value of authorImageCount
     */
    public int getAuthorImageCount() {
        return authorImageCount;
    }

    /**
     * Getter method for property <tt>authorReplyCount</tt>.
     *
     * @return property value of authorReplyCount
     */
    public int getAuthorReplyCount() {
        return authorReplyCount;
    }

    /**
     * Getter method for property <tt>authorReplyTime</tt>.
     *
     * @return property value of authorReplyTime
     */
    public String getAuthorReplyTime() {
        return authorReplyTime;
    }

    /**
     * Getter method for property <tt>categoryId</tt>.
     *
     * @return property value of categoryId
     */
    public String getCategoryId() {
        return _categoryId;
    }

    /**
     * Getter method for property <tt>categoryName</tt>.
     *
     * @return property value of categoryName
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Getter method for property <tt>clickcount</tt>.
     *
     * @return property value of clickcount
     */
    public int getClickCount() {
        return _clickcount;
    }

    /**
     * Getter method for property <tt>composeTime</tt>.
     *
     * @return property value of composeTime
     */
    public String getComposeTime() {
        return composeTime;
    }

    public int getFoldCount() {
        return mFoldCount;
    }


    /**
     * Getter method for property <tt>grade</tt>.
     *
     * @return property value of grade
     */
    public String getGrade() {
        return grade;
    }

    /**
     * Getter method for property <tt>itemType</tt>.
     *
     * @return property value of itemType
     */
    public String getItemType() {
        return itemType;
    }

    public List<Entity> getLikeReplyList() {
        return likeReplyList;
    }

    public int getLittlePageCount() {
        return littlePageCount;
    }

    /**
     * Getter method for property <tt>media</tt>.
     *
     * @return property value of media
     */
    public int getMedia() {
        return media;
    }

    /**
     * Getter method for property <tt>middlePictureUrlBase</tt>.
     *
     * @return property value of middlePictureUrlBase
     */
    public String getMiddlePictureUrlBase() {
        return middlePictureUrlBase;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public List<String> getNextPageIdList() {
        return nextPageIdList;
    }

    public int getNoteId() {
        return _noteId;
    }

    public String getNoteType() {
        return  noteType;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Getter method for property <tt>originTitle</tt>.
     *
     * @return property value of originTitle
     */
    public String getOriginTitle() {
        return _originTitle;
    }

    /**
     * Getter method for property <tt>pageCount</tt>.
     *
     * @return property value of pageCount
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Getter method for property <tt>pageIndex</tt>.
     *
     * @return property value of pageIndex
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Getter method for property <tt>pageRecordCount</tt>.
     *
     * @return property value of pageRecordCount
     */
    public int getPageRecordCount() {
        return pageRecordCount;
    }

    /**
     * Getter method for property <tt>pageSize</tt>.
     *
     * @return property value of pageSize
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Getter method for property <tt>replycount</tt>.
     *
     * @return property value of replycount
     */
    public int getReplyCount() {
        return _replycount;
    }

    public List<Entity> getReplyList() {
        return replyList;
    }

    /**
     * Getter method for property <tt>replyTime</tt>.
     *
     * @return property value of replyTime
     */
    public String getReplyTime() {
        return replyTime;
    }

    public int getReward() {
        return reward;
    }

    /**
     * When a content item is attached through setDaShangNoteContent(), its author receives the
     * reward instead of the post author. For example, if _authorId is 10 and the attached content
     * has author id 20, this returns 20.
     */
    public int getRewardReceiverId() {
        int authorId = _authorId;
        if (mDaShangNoteContent != null) {
            authorId = mDaShangNoteContent.getAuthorId();
        }
        return authorId;
    }

    /**
     * Follows the same rule as getRewardReceiverId(), so the id and the name always come from the
     * same source.
     */
    public String getRewardReceiverName() {
        String author = _author;
        if (mDaShangNoteContent != null) {
            author = mDaShangNoteContent.getAuthor();
        }
        return author;
    }

    public int getRewardState() {
        return rewardState;
    }

    public RewarderList getRewarderList() {
        return mRewarderList;
    }

    /**
     * Getter method for property <tt>smallPictureUrlBase</tt>.
     *
     * @return property value of smallPictureUrlBase
     */
    public String getSmallPictureUrlBase() {
        return smallPictureUrlBase;
    }

    public String getSubItem() {
        return subItem;
    }

    public String[] getTags() {
        return tags;
    }

    /**
     * Getter method for property <tt>title</tt>.
     *
     * @return property value of title
     */
    public String getTitle() {
        return _title;
    }

    public String getUrl() {
        return url;
    }

    public List<VideoInfo> getVideoInfoList() {
        return mVideoInfoList;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public VoteBo getVote() {
        return mVote;
    }

    /**
     * Getter method for property <tt>wendaReplyCount</tt>.
     *
     * @return property value of wendaReplyCount
     */
    public int getWendaReplyCount() {
        return _wendaReplyCount;
    }

    public boolean isAllowReply() {
        return allowReply;
    }

    public boolean isBlog() {
        return isBlog;
    }

    public boolean isBulu() {
        return isBulu;
    }

    public boolean isReward() {
        return isReward;
    }

    public boolean isSecretMicrobbs() {
        return isSecretMicrobbs;
    }

    public void setAd(final String ad) {
        this.ad = ad;
    }

    public void setAllowReply(final boolean allowReply) {
        this.allowReply = allowReply;
    }

    /**
     * Setter method for property <tt>author</tt>.
     *
     * @param author value to be assigned to property author
     */
    public void setAuthor(final String author) {
        _author = author;
    }

    /**
     * Setter method for property <tt>authorId</tt>.
     *
     * @param authorId value to be assigned to property authorId
     */
    public void setAuthorId(final int authorId) {
        _authorId = authorId;
    }

    /**
     * Setter method for property <tt>authorImageCount</tt>.
     *
     * @param authorImageCount value to be assigned to property authorImageCount
     */
    public void setAuthorImageCount(final int authorImageCount) {
        this.authorImageCount = authorImageCount;
    }

    /**
     * Setter method for property <tt>authorReplyCount</tt>.
     *
     * @param authorReplyCount value to be assigned to property authorReplyCount
     */
    public void setAuthorReplyCount(final int authorReplyCount) {
        this.authorReplyCount = authorReplyCount;
    }

    /**
     * Setter method for property <tt>authorReplyTime</tt>.
     *
     * @param authorReplyTime value to be assigned to property authorReplyTime
     */
    public void setAuthorReplyTime(final String authorReplyTime) {
        this.authorReplyTime = authorReplyTime;
    }

    public void setBlog(final boolean isBlog) {
        this.isBlog = isBlog;
    }

    public void setBulu(final boolean isBulu) {
        this.isBulu = isBulu;
    }

    /**
     * Setter method for property <tt>categoryId</tt>.
     *
     * @param categoryId value to be assigned to property categoryId
     */
    public void setCategoryId(final String categoryId) {
        _categoryId = categoryId;
    }

    /**
     * Setter method for property <tt>categoryName</tt>.
     *
     * @param categoryName value to be assigned to property categoryName
     */
    public void setCategoryName(final String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Setter method for property <tt>clickcount</tt>.
     *
     * @param clickcount value to be assigned to property clickcount
     */
    public void setClickCount(final int clickcount) {
        _clickcount = clickcount;
    }

    /**
     * Setter method for property <tt>composeTime</tt>.
     *
     * @param composeTime value to be assigned to property composeTime
     */
    public void setComposeTime(final String composeTime) {
        this.composeTime = composeTime;
    }

    public void setFoldCount(final int count){
        this.mFoldCount = count;
    }
    /**
     * Setter method for property <tt>grade</tt>.
     *
     * @param grade value to be assigned to property grade
     */
    public void setGrade(final String grade) {
        this.grade = grade;
    }

    /**
     * Setter method for property <tt>itemType</tt>.
     *
     * @param itemType value to be assigned to property itemType
     */
    public void setItemType(final String itemType) {
        this.itemType = itemType;
    }

    public void setLikeReplyList(final List<Entity> likeReplyList) {
        this.likeReplyList = likeReplyList;
    }

    public void setLittlePageCount(final int littlePageCount) {
        this.littlePageCount = littlePageCount;
    }

    /**
     * Setter method for property <tt>media</tt>.
     *
     * @param media value to be assigned to property media
     */
    public void setMedia(final int media) {
        this.media = media;
    }

    /**
     * Setter method for property <tt>middlePictureUrlBase</tt>.
     *
     * @param middlePictureUrlBase value to be assigned to property
     */
    public void setMiddlePictureUrlBase(final String middlePictureUrlBase) {
        this.middlePictureUrlBase = middlePictureUrlBase;
    }

    public void setMobileUrl(final String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public void setNextPageIdList(final List<String> nextPageIdList) {
        this.nextPageIdList = nextPageIdList;
    }

    public void setNoteId(final int noteId) {
        _noteId = noteId;
    }

    public void setNoteType(final String type) {
        noteType = type;
    }

    public void setOrderId(final String orderId) {
        this.orderId = orderId;
    }

    /**
     * Setter method for property <tt>originTitle</tt>.
     *
     * @param originTitle value to be assigned to property originTitle
     */
    public void setOriginTitle(final String originTitle) {
        _originTitle = originTitle;
    }

    /**
     * Setter method for property <tt>pageCount</tt>.
     *
     * @param pageCount value to be assigned to property pageCount
     */
    public void setPageCount(final int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Setter method for property <tt>pageIndex</tt>.
     *
     * @param pageIndex value to be assigned to property pageIndex
     */
    public void setPageIndex(final int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Setter method for property <tt>pageRecordCount</tt>.
     *
     * @param pageRecordCount value to be assigned to property pageRecordCount
     */
    public void setPageRecordCount(final int pageRecordCount) {
        this.pageRecordCount = pageRecordCount;
    }

    /**
     * Setter method for property <tt>pageSize</tt>.
     *
     * @param pageSize value to be assigned to property pageSize
     */
    public void setPageSize(final int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Setter method for property <tt>replycount</tt>.
     *
     * @param replycount value to be assigned to property replycount
     */
    public void setReplyCount(final int replycount) {
        _replycount = replycount;
    }

    public void setReplyList(final List<Entity> replyList) {
        this.replyList = replyList;
    }

    /**
     * Setter method for property <tt>replyTime</tt>.
     *
     * @param replyTime value to be assigned to property replyTime
     */
    public void setReplyTime(final String replyTime) {
        this.replyTime = replyTime;
    }

    /**
     * This overload sets the isReward flag. The int overload with the same name sets the reward
     * count, so the type of the argument decides which field changes.
     */
    public void setReward(final boolean isReward) {
        this.isReward = isReward;
    }

    /**
     * Stores the reward count despite the parameter name. It does not touch the isReward flag.
     */
    public void setReward(final int isReward) {
        this.reward = isReward;
    }

    public void setRewardState(int state) {
        rewardState = state;
    }

    public void setRewarderList(RewarderList list) {
        mRewarderList = list;
    }

    public void setSecretMicrobbs(final boolean isSecretMicrobbs) {
        this.isSecretMicrobbs = isSecretMicrobbs;
    }

    /**
     * Setter method for property <tt>smallPictureUrlBase</tt>.
     *
     * @param smallPictureUrlBase value to be assigned to property smallPictureUrlBase
     */
    public void setSmallPictureUrlBase(final String smallPictureUrlBase) {
        this.smallPictureUrlBase = smallPictureUrlBase;
    }

    public void setSubItem(final String subItem) {
        this.subItem = subItem;
    }



    public void setTags(final String[] tags) {
        this.tags = tags;
    }

    /**
     * Setter method for property <tt>title</tt>.
     *
     * @param title value to be assigned to property title
     */
    public void setTitle(final String title) {
        _title = title;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setVideoInfoList(final List<VideoInfo> videoInfoList) {
        mVideoInfoList = videoInfoList;
    }

    public void setVideoUrl(final String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVote(final VoteBo vote) {
        mVote = vote;
    }

    /**
     * Setter method for property <tt>wendaReplycount</tt>.
     *
     * @param wendaReplycount value to be assigned to property wendaReplycount
     */
    public void setWendaReplycount(final int wendaReplycount) {
        _wendaReplyCount = wendaReplycount;
    }

    public void setDaShangNoteContent(final NoteContent content) {
        mDaShangNoteContent = content;
    }

    public NoteContent getDaShangNoteContent() {
        return mDaShangNoteContent;
    }

    public long getRewardTime() {
        return rewardTime;
    }

    public void setRewardTime(long rewardTime) {
        this.rewardTime = rewardTime;
    }

    public void setRewardUserName(String rewardUserName) {
        this.rewardUserName = rewardUserName;
    }

    public String getRewardUserName() {
        return rewardUserName;
    }

    /**
     * Covers only the header and paging fields. Reward data, lists and URLs are left out.
     */
    @Override
    public String toString() {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append("categoryid= ").append(_categoryId).append(";noteid= ").append(_noteId).append(
                ";title= ").append(_title).append(";authorId= ").append(_authorId).append(";author= ").append(
                _author).append(";pageCount= ").append(pageCount).append(";pageIndex= ").append(pageIndex).append(
                ";pageSize= ").append(pageSize).append(";replycount= ").append(_replycount).append(
                ";wendaReplyCount= ").append(_wendaReplyCount).append(";clickcount= ").append(_clickcount).append(
                ";composeTime= ").append(composeTime).append(";replyTime= ").append(replyTime);
        return mStringBuilder.toString();
    }
}
