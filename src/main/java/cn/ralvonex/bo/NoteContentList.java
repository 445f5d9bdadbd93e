/*
 * Turns one page of a thread's JSON into a NoteContentList and writes it back out with toJson.
 * parse reads scalar fields first, often trying several key names in turn. It then builds the list
 * of NoteContent entries from either "list" or "articleContentList" and puts the article body
 * first on page 1. Later blocks in parse can overwrite what earlier blocks set, so the order of
 * steps decides the final values. The page index given to the creator's constructor is set before
 * parse runs, and it decides which page-1 rules apply while the entries are built.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章内容列表
 */

public final class NoteContentList extends Entity implements JsonParsable {

    /**
     * filterContentDeleted matches this exactly against each entry's content, so an entry is
     * dropped only when its whole body equals this marker.
     */
    public final static String DELETED_STR = "已删除";
    public final static String CONTENT_FOLD = "折叠";
    private static final long serialVersionUID = 4L;

    /**
     * Builds through the one-argument constructor, so pageIndex starts at 0. The page-1 rules in
     * parse then apply only if the JSON itself sets the page through "pageIndex", "category" or
     * "pageInfo".
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new NoteContentList(jsonObject);
        }
    };

    //帖子总页数
    private int pageCount;
    //当前页
    private int pageIndex;
    //帖子标题
    private String _title;
    //帖子原始标题
    private String _originTitle;
    //帖子id
    private int _id;
    //帖子发表时间和回复帖子时间
    private String composeTime;
    private String replyTime;
    //板块id
    private String categoryId;
    //板块名称
    private String categoryName;
    //楼主
    private String _author;
    //楼主id
    private int _authorId;
    //楼主回复最后时间和回复数
    private String authorReplyTime;
    private int authorReplyCount;
    private int authorImageCount;
    //是否允许回复
    private boolean allowReply;
    //回复数量
    private int _replycount;
    //问吧回复数量
    private int _wendaReplyCount;
    //点击数量
    private int _clickcount;
    //是否是主播
    private int _isAnchor;
    //投票id
    private int _voteId;
    private String subItem;
    private String[] tags;
    private int media;
    private String grade;
    private String itemType;
    private String url;
    private String mobileUrl;
    /**
     * Filled from "mobilePic" and replaced by a fixed default base when that value is empty.
     */
    private String middlePictureUrlBase;
    /**
     * Filled from "smallPic" and, like the middle base, replaced by a fixed default base when
     * empty.
     */
    private String smallPictureUrlBase;
    //视频信息
    private String videoUrl;
    //转发url
    private String forwardURL;
    //是否是众筹
    private boolean crowdFunding;
    //广告
    private String ad;
    //扩展信息
    private NoteContentListExtend extend;
    //帖子类型
    private String noteType;
    //是否是打赏贴
    private boolean isReward;
    // 打赏状态
    private int rewardState;
    // 打赏用户名
    private String rewardUserName;
    // 打赏时间
    private long rewardTime;
    // 打赏金额
    private int reward;
    // 订单id
    private String orderId;
    // 点赞评论
    private List<Entity> likeReplyList;
    //是否有点赞评论回复
    private boolean hasLikeReply;
    //抽奖id
    private int lotteryId;

    /**
     * Every element is cast to NoteContent in filterContent, filterContentDeleted, parse's payment
     * pass and toJson. Any other Entity placed here through setList makes those calls throw
     * ClassCastException.
     */
    private List<Entity> list;

    /**
     * Left null both when "hongbao" is absent and when it is an empty array, so callers see null
     * rather than an empty list.
     */
    private List<Entity> hongbaoList;

    /**
     * Stays at its previous value, null on a new object, when "lzhShang" is missing or
     * RewarderList fails to build.
     */
    private RewarderList mRewarderList;

    /**
     * Created only when "sVideo" is a non-empty array; otherwise it keeps its previous value.
     */
    private List<VideoInfo> mVideoInfoList;

    //折叠内容的数量
    private int mFoldCount;

    //付费内容的支付标识集合
    //key : 回复id ，， value ： 板块id + "-" + 帖子id + "-" + 回复id
    private SparseArray<String> mPayMerMarkList = new SerializableSparseArray<>();

    public String getAd() {
        return ad;
    }

    public NoteContentListExtend getExtend() {
        return extend;
    }

    public String getForwardURL() {
        return forwardURL;
    }

    public int getMedia() {
        return media;
    }

    public String getGrade() {
        return grade;
    }

    public String getItemType() {
        return itemType;
    }

    public int getVoteId() {
        return _voteId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getAuthorId() {
        return _authorId;
    }

    public int getIsAnchor() {
        return _isAnchor;
    }

    public void setIsAnchor(int isAnchor) {
        this._isAnchor = isAnchor;
    }

    public String getSubItem() {
        return subItem;
    }

    public List<Entity> getList() {
        return list;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public void setCrowdFunding(boolean crowdFunding) {
        this.crowdFunding = crowdFunding;
    }

    public boolean isAllowReply() {
        return allowReply;
    }

    public String getComposeTime() {
        return composeTime;
    }

    public String getAuthorReplyTime() {
        return authorReplyTime;
    }

    public void setAuthorReplyTime(String authorReplyTime) {
        this.authorReplyTime = authorReplyTime;
    }

    public int getAuthorReplyCount() {
        return authorReplyCount;
    }

    public void setAuthorReplyCount(int authorReplyCount) {
        this.authorReplyCount = authorReplyCount;
    }

    public int getAuthorImageCount() {
        return authorImageCount;
    }

    public void setAuthorImageCount(int authorImageCount) {
        this.authorImageCount = authorImageCount;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getSmallPictureUrlBase() {
        return smallPictureUrlBase;
    }

    public void setSmallPictureUrlBase(String smallPictureUrlBase) {
        this.smallPictureUrlBase = smallPictureUrlBase;
    }

    public boolean isReward() {
        return isReward;
    }

    public int getRewardState() {
        return rewardState;
    }

    public String getRewardUserName() {
        return rewardUserName;
    }

    public long getRewardTime() {
        return rewardTime;
    }

    public int getReward() {
        return reward;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setClickcount(int clickcount) {
        this._clickcount = clickcount;
    }

    public void setReward(boolean reward) {
        this.isReward = reward;
    }

    public void setRewardState(int rewardState) {
        this.rewardState = rewardState;
    }

    public void setRewardUserName(String rewardUserName) {
        this.rewardUserName = rewardUserName;
    }

    public void setRewardTime(long rewardTime) {
        this.rewardTime = rewardTime;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public void setOriginTitle(String originTitle) {
        this._originTitle = originTitle;
    }

    public void setId(int id) {
        this._id = id;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setAuthor(String author) {
        this._author = author;
    }

    public void setAuthorId(int authorId) {
        this._authorId = authorId;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setReplycount(int replyCount) {
        this._replycount = replyCount;
    }

    public void setMedia(int media) {
        this.media = media;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setMiddlePictureUrlBase(String middlePictureUrlBase) {
        this.middlePictureUrlBase = middlePictureUrlBase;
    }

    public void setForwardURL(String forwardURL) {
        this.forwardURL = forwardURL;
    }

    public void setList(List<Entity> list) {
        this.list = list;
    }

    public String getMiddlePictureUrlBase() {
        return middlePictureUrlBase;
    }

    public boolean isCrowdFunding() {
        return crowdFunding;
    }

    public String getAuthor() {
        return _author;
    }

    public String getOriginTitle() {
        return _originTitle;
    }

    public String getTitle() {
        return _title;
    }

    public int getId() {
        return _id;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getClickcount() {
        return _clickcount;
    }

    public int getReplycount() {
        return _replycount;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        // Clamps to a minimum of 1, so 0 or -3 become 1. The field can still hold 0 on an object
        // made by ENTITY_CREATOR or the no-arg constructor until something calls this setter.
        this.pageIndex = pageIndex < 1 ? 1 : pageIndex;
    }

    public int getWendaReplyCount() {
        return _wendaReplyCount;
    }

    public void setWendaReplyCount(int wendaReplyCount) {
        this._wendaReplyCount = wendaReplyCount;
    }

    public String[] getTags() {
        return tags;
    }

    public List<Entity> getHongbaoList() {
        return hongbaoList;
    }

    public RewarderList getRewarderList() {
        return mRewarderList;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public List<VideoInfo> getVideoInfoList() {
        return mVideoInfoList;
    }

    public String getNoteType() {
        return noteType;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public void setAllowReply(boolean allowReply) {
        this.allowReply = allowReply;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setExtend(NoteContentListExtend extend) {
        this.extend = extend;
    }

    public void setHongbaoList(List<Entity> hongbaoList) {
        this.hongbaoList = hongbaoList;
    }

    public void setComposeTime(String composeTime) {
        this.composeTime = composeTime;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public List<Entity> getLikeReplyList() {
        return likeReplyList;
    }

    /**
     * Hands filtering to each NoteContent in order. A null or empty list does nothing.
     */
    public void filterContent() {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ((NoteContent) list.get(i)).filterContent();
            }
        }
    }

    /**
     * Entries with null or empty content are kept; only content equal to DELETED_STR is collected
     * for removal.
     */
    public void filterContentDeleted() {
        List<Entity> delList = new ArrayList<Entity>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                NoteContent noteContent = (NoteContent) list.get(i);
                if (!TextUtils.isEmpty(noteContent.getContent()) && noteContent.getContent().equals(
                        DELETED_STR)) {
                    delList.add(noteContent);
                }
            }
            // Removal happens once, after the scan. Removing inside the index loop would shift the
            // next element into the current slot and skip it. removeAll works by equals, so any
            // element equal to a collected one is removed too.
            list.removeAll(delList);
        }
    }

    public int getFoldCount() {
        return mFoldCount;
    }

    public void setRewarderList(RewarderList list) {
        mRewarderList = list;
    }

    public void setVideoInfoList(List<VideoInfo> list) {
        mVideoInfoList = list;
    }

    /**
     * Replaces the map that parse writes payment marks into. Passing null makes a later parse
     * throw NullPointerException as soon as it meets a paid reply.
     */
    public void setPayMerMarkList(SparseArray<String> list) {
        mPayMerMarkList = list;
    }

    public SparseArray<String> getPayMerMarkList() {
        return mPayMerMarkList;
    }

    public int getLotteryId() {
        return lotteryId;
    }

    public void setLotteryId(int lotteryId) {
        this.lotteryId = lotteryId;
    }

    /**
     * Fields read with the JSONUtil defaults are always overwritten. Fields guarded by has() keep
     * their old value when the key is absent, so parsing again into the same object can mix old
     * and new data.
     */
    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        // With "originTitle" present both titles are taken as sent. Without it, "title" is treated
        // as raw text and the display title is HTML-filtered from it. toJson writes both keys, so
        // a round trip keeps the stored title without filtering it again.
        if (jsonObject.has("originTitle")) {
            _originTitle = JSONUtil.getString(jsonObject, "originTitle", "");
            _title = JSONUtil.getString(jsonObject, "title", "");
        } else {
            _originTitle = JSONUtil.getString(jsonObject, "title", "");
            _title = HtmlUtils.filterHtml(_originTitle);
        }

        composeTime = JSONUtil.getString(jsonObject, "composeTime", "");
        replyTime = JSONUtil.getString(jsonObject, "replyTime", "");
        ad = JSONUtil.getString(jsonObject, "ad", "");
        pageCount = JSONUtil.getInt(jsonObject, "pageCount", 0);
        _clickcount = JSONUtil.getInt(jsonObject, "clickCount", 0);
        _id = JSONUtil.getInt(jsonObject, "id", 0);
        _replycount = JSONUtil.getInt(jsonObject, "replyCount", 0);
        _wendaReplyCount = JSONUtil.getInt(jsonObject, "wendaReplyCount", 0);
        _isAnchor = JSONUtil.getInt(jsonObject, "isAnchor", 0);
        // Tries the keys in order and stops at the first one present. If none is present the field
        // is left untouched.
        if (jsonObject.has("categoryName")) {
            categoryName = JSONUtil.getString(jsonObject, "categoryName", null);
        } else if (jsonObject.has("itemName")) {
            categoryName = JSONUtil.getString(jsonObject, "itemName", null);
        }
        if (jsonObject.has("categoryId")) {
            categoryId = JSONUtil.getString(jsonObject, "categoryId", null);
        } else if (jsonObject.has("itemId")) {
            // The numeric "itemId" becomes its decimal string, so 15 is stored as "15". The
            // itemInfo block further down can still override it.
            categoryId = "" + JSONUtil.getInt(jsonObject, "itemId", 0);
        }
        if (jsonObject.has("authorId")) {
            _authorId = JSONUtil.getInt(jsonObject, "authorId", 0);
        } else if (jsonObject.has("writerId")) {
            _authorId = JSONUtil.getInt(jsonObject, "writerId", 0);
        }
        if (jsonObject.has("author")) {
            _author = JSONUtil.getString(jsonObject, "author", "");
        } else if (jsonObject.has("writerName")) {
            _author = JSONUtil.getString(jsonObject, "writerName", "");
        } else if (jsonObject.has("userName")) {
            _author = JSONUtil.getString(jsonObject, "userName", "");
        }
        // Only overwrites the page index when the key exists, so a value given to
        // NoteContentListCreator survives otherwise. Going through setPageIndex clamps it to at
        // least 1.
        if (jsonObject.has("pageIndex")) {
            setPageIndex(JSONUtil.getInt(jsonObject, "pageIndex", 1));
        }
        authorReplyTime = JSONUtil.getString(jsonObject, "authorReplyTime", "");
        authorReplyCount = JSONUtil.getInt(jsonObject, "authorReplyCount", 0);
        authorImageCount = JSONUtil.getInt(jsonObject, "authorImageCount", 0);
        // A missing "allowReply" counts as allowed.
        allowReply = JSONUtil.getBoolean(jsonObject, "allowReply", true);
        url = JSONUtil.getString(jsonObject, "url", "");
        mobileUrl = JSONUtil.getString(jsonObject, "mobileUrl", "");
        media = JSONUtil.getInt(jsonObject, "media", 0);
        grade = JSONUtil.getString(jsonObject, "grade", "");
        itemType = JSONUtil.getString(jsonObject, "itemType", "");
        smallPictureUrlBase = JSONUtil.getString(jsonObject, "smallPic", "");
        middlePictureUrlBase = JSONUtil.getString(jsonObject, "mobilePic", "");
        // Reset first so a re-parse without a video leaves none. Only key "1" of the "videoUrl"
        // object is read, and getJSONObject throws JSONException if "videoUrl" holds something
        // other than an object.
        videoUrl = null;
        if (jsonObject.has("videoUrl")) {
            JSONObject item = jsonObject.getJSONObject("videoUrl");
            if (item.has("1")) {
                videoUrl = item.getString("1");
            }
        }
        // forwardURL, crowdFunding and the reward fields come only from the "extend" object.
        // Without that object, forwardURL is set to null and the other fields keep their earlier
        // values.
        if (jsonObject.optJSONObject("extend") != null) {
            JSONObject extend = jsonObject.optJSONObject("extend");
            forwardURL = JSONUtil.getString(extend, "forwardURL", "");
            crowdFunding = extend.optBoolean("isZc", false);
            if (extend != null && extend.has("kind")) {
                noteType = JSONUtil.getString(extend, "kind", null);
            }
            // "post_reward" holds JSON as a string and is parsed a second time, so malformed text
            // there makes parse throw JSONException. isReward is only ever set to true here and
            // never reset to false by parse.
            String reward = extend.optString("post_reward");
            if (!TextUtils.isEmpty(reward)) {
                JSONObject json = new JSONObject(reward);
                isReward = true;
                rewardUserName = json.optString("userName");
                rewardTime = json.optLong("time");
                this.reward = json.optInt("reward");
                orderId = json.optString("orderId");
                rewardState = json.optInt("state");
            }
            if (extend != null && extend.has("lottery_id")) {
                lotteryId = extend.optInt("lottery_id");
            }
        } else {
            forwardURL = null;
        }

        // "mediaJson" is read as text and parsed into an object. The guard accepts "voteIds" on
        // either the outer or the inner object, but the array is read only from the inner one, and
        // only its first id is kept.
        if (jsonObject.has("mediaJson")) {
            String mediaJson = jsonObject.optString("mediaJson");
            if (!TextUtils.isEmpty(mediaJson)) {
                JSONObject mediaInfo = new JSONObject(mediaJson);
                JSONArray aryVote = null;
                if (jsonObject.has("voteIds") || mediaInfo.has("voteIds")) {
                    aryVote = mediaInfo.optJSONArray("voteIds");
                }
                if (aryVote != null && aryVote.length() > 0) {
                    _voteId = aryVote.getInt(0);
                }
            }
        }
        // Uses strict getInt, so a non-numeric "foldCount" makes parse fail with JSONException.
        if (jsonObject.has("foldCount")) {
            mFoldCount = jsonObject.getInt("foldCount");
        }

        if (jsonObject.has("subItem")) {
            subItem = JSONUtil.getString(jsonObject, "subItem", "");
        }
        // Reset so that a response without "list" ends with no entries, unless
        // "articleContentList" or the article body supplies them further down.
        list = null;
        if (jsonObject.has("list") && !jsonObject.isNull("list")) {
            JSONArray aryNotes = jsonObject.getJSONArray("list");
            if (aryNotes != null) {
                list = new ArrayList<Entity>();
                for (int i = 0; i < aryNotes.length(); i++) {
                    JSONObject note = aryNotes.getJSONObject(i);
                    // On page 1 the top-level "content" is copied into the first entry's JSON
                    // before it is built, so the first NoteContent carries the thread body.
                    // pageIndex here comes from the constructor or "pageIndex", because "pageInfo"
                    // is read only later.
                    if (pageIndex == 1 && jsonObject.has("content")) {
                        if (i == 0 && note != null) {
                            note.put("content", jsonObject.getString("content"));
                        }
                    }
                    if (note != null) {
                        NoteContent noteContent = new NoteContent(pageIndex, note);
                        // An entry with reply id 0 is treated as the main post.
                        if (noteContent.getReplyId() == 0) {
                            noteContent.setMainCotent(true);
                        }
                        list.add(noteContent);
                    }
                }

            }
        }

        if (jsonObject.has("hongbao") && !jsonObject.isNull("hongbao")) {
            JSONArray arylist = jsonObject.getJSONArray("hongbao");
            if (arylist != null) {
                hongbaoList = new ArrayList<Entity>();
                for (int i = 0; i < arylist.length(); i++) {
                    JSONObject hongbao = arylist.getJSONObject(i);
                    HongBaoContent hbContent = new HongBaoContent(hongbao);
                    hongbaoList.add(hbContent);
                }
                // An empty array turns back into null, matching the case where the key is absent.
                if (arylist.length() <= 0) {
                    hongbaoList = null;
                }
            }
        }

        // Any exception from RewarderList is caught and printed, so bad reward-list data does not
        // stop the rest of parse.
        JSONObject retJSONObject = jsonObject.optJSONObject("lzhShang");
        if (retJSONObject != null) {
            try {
                mRewarderList = new RewarderList(retJSONObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Makes a second pass over "extend" to build the extension object and the tags. tags stays
        // null when "extend" is not an object.
        if (jsonObject.optJSONObject("extend") != null) {
            JSONObject extend = jsonObject.optJSONObject("extend");
            if (extend != null) {
                this.extend = new NoteContentListExtend(extend);
            }

            String tagTemp = extend.optString("tag");
            if (TextUtils.isEmpty(tagTemp)) {
                tags = new String[]{};
            } else {
                // A comma-joined value such as "a,b" gives ["a","b"]. An empty or missing "tag"
                // gives an empty array rather than null.
                tags = tagTemp.split(",");
            }

        }

        // The "category" key forces a single page, pageIndex 1 and pageCount 1, and overrides any
        // category name read earlier.
        if (jsonObject.has("category")) {
            categoryName = JSONUtil.getString(jsonObject, "category", null);
            setPageIndex(1);
            pageCount = 1;
        }
        if (jsonObject.has("pageInfo")) {
            JSONObject pageInfo = jsonObject.getJSONObject("pageInfo");
            if (pageInfo.has("total")) {
                int total = pageInfo.getInt("total");
                // Page count rounds up at 100 per page: total 250 gives 2 + 1 = 3, total 200 gives
                // 2, and total 0 gives 0.
                pageCount = total / 100 + (total % 100 == 0 ? 0 : 1);
            }
            // Runs after the entries from "list" were built, so those entries carry the earlier
            // page index even if "pageNo" differs.
            if (pageInfo.has("pageNo")) {
                setPageIndex(JSONUtil.getInt(pageInfo, "pageNo", 1));
            }
        }
        // Values here override the category id, type and name taken from any earlier keys.
        if (jsonObject.has("itemInfo")) {
            final JSONObject itemInfo = jsonObject.getJSONObject("itemInfo");
            if (itemInfo.has("itemId")) {
                categoryId = itemInfo.getString("itemId");
            }
            if (itemInfo.has("type")) {
                itemType = itemInfo.getString("type");
            }
            if (itemInfo.has("name")) {
                categoryName = itemInfo.getString("name");
            }
        }
        NoteContent mainNoteContent = null;
        NoteContent articleNoteContent = null;
        // Unlike the id, which is filled only while it is still 0, the author id and title from
        // "articleInfo" always replace earlier values. The article body becomes a main entry only
        // on page 1.
        if (jsonObject.has("articleInfo")) {
            // 文章信息：首页且有正文时作为主帖
            JSONObject articleInfo = jsonObject.getJSONObject("articleInfo");
            if (_id == 0) {
                _id = articleInfo.optInt("articleId");
            }
            _authorId = articleInfo.optInt("userId");
            _title = articleInfo.getString("title");
            if (articleInfo.has("userName")) {
                _author = articleInfo.optString("userName", "");
                // Read with strict getString whenever "userName" exists, so a missing "content"
                // key throws. Content that is empty or the literal text "null" yields no main
                // entry.
                String originContent = articleInfo.getString("content");
                if (pageIndex == 1 && !TextUtils.isEmpty(originContent) && !originContent.equals("null")) {
                    mainNoteContent = new NoteContent(pageIndex, articleInfo);
                }
                // Built even when the content is empty, so its isVar value can be copied onto each
                // article content entry below.
                articleNoteContent = new NoteContent(pageIndex, articleInfo);
            }
        }
        // Replaces any list built from "list" with a new one. Every entry gets the article's isVar
        // value and the thread author from _author.
        if (jsonObject.has("articleContentList") && !jsonObject.isNull("articleContentList")) {
            JSONArray arr = jsonObject.getJSONArray("articleContentList");
            if (arr != null) {
                list = new ArrayList<Entity>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = arr.getJSONObject(i);
                    NoteContent content = new NoteContent(pageIndex, item);
                    if (articleNoteContent != null) {
                        content.setIsVar(articleNoteContent.getIsVar());
                    }
                    content.setAuthor(_author);
                    list.add(content);
                }
            }
        }
        // The article body goes in at index 0 ahead of all other entries. A page-1 result that
        // reported 0 pages is raised to 1 so that it shows.
        if (mainNoteContent != null) {
            if (list == null) {
                list = new ArrayList<Entity>();
            }
            mainNoteContent.setMainCotent(true);
            list.add(0, mainNoteContent);
            if (pageIndex == 1 && pageCount == 0) {
                pageCount = 1;
            }
        }
        // Fixed default bases are used only when the JSON gave empty or missing picture bases.
        if (TextUtils.isEmpty(smallPictureUrlBase)) {
            smallPictureUrlBase = "http://img3.images.example/p/s/";
        }
        if (TextUtils.isEmpty(middlePictureUrlBase)) {
            middlePictureUrlBase = "http://img3.images.example/p/m/";
        }

        // Entries that are not objects are skipped. A missing or empty "sVideo" leaves the field
        // as it was.
        JSONArray aryVideoInfo = jsonObject.optJSONArray("sVideo");
        if (aryVideoInfo != null && aryVideoInfo.length() > 0) {
            mVideoInfoList = new ArrayList<VideoInfo>();
            for (int i = 0; i < aryVideoInfo.length(); i++) {
                JSONObject object = aryVideoInfo.optJSONObject(i);
                if (object != null) {
                    VideoInfo videoInfo = new VideoInfo(object);
                    mVideoInfoList.add(videoInfo);
                }
            }
        }
        //增加支付的标识
        if (null != list) {
            // Runs after the list is final, so it covers the article body and article content
            // entries as well. Each paid reply maps its reply id to categoryId-id-replyId; for
            // example "12", 345 and 6 give "12-345-6". A repeated reply id overwrites the earlier
            // mark, and marks left from an earlier parse are not cleared.
            for (int i = 0; i < list.size(); i++) {
                NoteContent item = (NoteContent) list.get(i);
                if (item.getReplyPayment() > 0) {
                    String flag = categoryId + "-" + _id + "-" + item.getReplyId();
                    mPayMerMarkList.put(item.getReplyId(), flag);
                }
            }
        }

        // Like-reply entries use the NoteContent constructor without a page index. Null items are
        // skipped.
        if (jsonObject.has("likeReplyList") && !jsonObject.isNull("likeReplyList")) {
            JSONArray likeReplyArray = jsonObject.getJSONArray("likeReplyList");
            if (likeReplyArray != null) {
                likeReplyList = new ArrayList<Entity>();
                for (int i = 0; i < likeReplyArray.length(); i++) {
                    JSONObject item = likeReplyArray.getJSONObject(i);
                    if (null != item) {
                        NoteContent content = new NoteContent(item);
                        likeReplyList.add(content);
                    }
                }
            }
        }
    }

    /**
     * Leaves every field at its default except the payment-mark map, which is already created
     * where it is declared.
     */
    public NoteContentList() {
    }

    /**
     * Carries a page index into construction so the page-1 rules in parse can apply even when the
     * JSON does not state the page.
     */
    public static class NoteContentListCreator implements JsonCreator.EntityJsonCreator {

        private final int pageIndex;

        public NoteContentListCreator(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new NoteContentList(pageIndex, jsonObject);
        }

    }

    /**
     * Reached only through ENTITY_CREATOR, with pageIndex still 0 when parse starts.
     */
    private NoteContentList(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

    private NoteContentList(int pageIndex, JSONObject jsonObject) throws JSONException {
        // Must be set before parse, because parse reads pageIndex to build entries and to decide
        // on the article main entry.
        this.pageIndex = pageIndex;
        parse(jsonObject);
    }

    @Override
    public void toJson(JSONObject out) throws JSONException {
        out.put("pageCount", pageCount);
        out.put("title", _title);
        out.put("originTitle", _originTitle);
        out.put("id", _id);
        out.put("replyTime", replyTime);
        out.put("composeTime", composeTime);
        out.put("clickCount", _clickcount);
        out.put("authorId", _authorId);
        out.put("categoryId", categoryId);
        out.put("categoryName", categoryName);
        out.put("replyCount", _replycount);
        out.put("wendaReplyCount", _wendaReplyCount);
        out.put("isAnchor", _isAnchor);
        out.put("pageIndex", pageIndex);
        out.put("authorReplyTime", authorReplyTime);
        out.put("authorReplyCount", authorReplyCount);
        out.put("authorImageCount", authorImageCount);
        out.put("allowReply", allowReply);
        out.put("media", media);
        out.put("grade", grade);
        out.put("itemType", itemType);
        out.put("url", url);
        out.put("mobileUrl", mobileUrl);
        out.put("smallPic", smallPictureUrlBase);
        out.put("mobilePic", middlePictureUrlBase);
        out.put("subItem", subItem);
        out.put("kind", noteType);
        out.put("hasLikeReply", hasLikeReply);

        // Nests the URL under key "1", the only key parse reads from the "videoUrl" object.
        if (videoUrl != null) {
            JSONObject item = new JSONObject();
            item.put("1", videoUrl);
            out.put("videoUrl", item);
        }
        // Left out when empty, so parse falls back to "writerName" or "userName", or keeps the
        // field as it is.
        if (!TextUtils.isEmpty(_author)) {
            out.put("author", _author);
        }
        if (list != null && list.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                ((NoteContent) list.get(i)).toJson(jsonObject);
                array.put(i, jsonObject);
            }
            out.put("list", array);
        }
        // The reward list is written only alongside a non-empty entry list.
        if (mRewarderList != null && list != null && list.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            mRewarderList.toJson(jsonObject);
            out.put("lzhShang", jsonObject);
        }
        if (extend != null) {
            JSONObject jsonObject = new JSONObject();
            extend.toJson(jsonObject);
            out.put("extend", jsonObject);
        }

        if (mVideoInfoList != null) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < mVideoInfoList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                mVideoInfoList.get(i).toJson(jsonObject);
                array.put(i, jsonObject);
            }
            out.put("sVideo", array);
        }

        // Writes a nested object for "mediaJson". parse reads it back with optString, which gives
        // the object's JSON text, then parses that text and takes vote id 0 from "voteIds".
        if (_voteId > 0) {
            JSONObject item = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(0, _voteId);
            item.put("voteIds", array);
            out.put("mediaJson", item);
        }
        // Entries go through NoteContent.toJson in list order. A null or empty list writes no key.
        if (likeReplyList != null && likeReplyList.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < likeReplyList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                ((NoteContent) likeReplyList.get(i)).toJson(jsonObject);
                array.put(i, jsonObject);
            }
            out.put("likeReplyList", array);
        }
    }

    @Override
    public String toString() {
        return "NoteContentList{" +
                "_title='" + _title + '\'' +
                ", _originTitle='" + _originTitle + '\'' +
                ", _id=" + _id +
                ", categoryId='" + categoryId + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", _author='" + _author + '\'' +
                ", _authorId=" + _authorId +
                ", pageCount=" + pageCount +
                ", pageIndex=" + pageIndex +
                ", composeTime='" + composeTime + '\'' +
                ", replyTime='" + replyTime + '\'' +
                ", authorReplyTime='" + authorReplyTime + '\'' +
                ", authorReplyCount=" + authorReplyCount +
                ", authorImageCount=" + authorImageCount +
                ", allowReply=" + allowReply +
                ", _replycount=" + _replycount +
                ", _wendaReplyCount=" + _wendaReplyCount +
                ", _clickcount=" + _clickcount +
                ", _isAnchor=" + _isAnchor +
                ", _voteId=" + _voteId +
                ", subItem='" + subItem + '\'' +
                ", tags=" + Arrays.toString(tags) +
                ", media=" + media +
                ", grade='" + grade + '\'' +
                ", itemType='" + itemType + '\'' +
                ", url='" + url + '\'' +
                ", mobileUrl='" + mobileUrl + '\'' +
                ", middlePictureUrlBase='" + middlePictureUrlBase + '\'' +
                ", smallPictureUrlBase='" + smallPictureUrlBase + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", forwardURL='" + forwardURL + '\'' +
                ", crowdFunding='" + crowdFunding + '\'' +
                ", ad='" + ad + '\'' +
                ", extend=" + extend +
                ", hongbaoList=" + hongbaoList +
                ", mRewarderList=" + mRewarderList +
                ", mVideoInfoList=" + mVideoInfoList +
                ", mFoldCount=" + mFoldCount +
                ", mPayMerMarkList=" + mPayMerMarkList +
                ", noteType='" + noteType + '\'' +
                ", isReward=" + isReward +
                ", rewardState=" + rewardState +
                ", rewardUserName='" + rewardUserName + '\'' +
                ", rewardTime=" + rewardTime +
                ", reward=" + reward +
                ", orderId='" + orderId + '\'' +
                ", likeReplyList=" + likeReplyList +
                ", hasLikeReply=" + hasLikeReply +
                ", lotteryId=" + lotteryId +
                '}';
    }
}
