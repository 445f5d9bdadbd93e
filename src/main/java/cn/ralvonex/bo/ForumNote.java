/*
 * Holds one forum post, built from server JSON by one of three creators that pick between two
 * parsers. parse reads the general format: it first runs the base class parse, then tries several
 * spellings for the same fields. parseBulu reads the group format: it takes basic fields from
 * superParse and uses articleId with groupId or itemId as identity. Both parsers decode the media
 * bit mask into four has* flags. equals, hashCode and compareTo key on _categoryId and _noteId,
 * and toJson writes a subset of the fields under key names that parse reads.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;
import android.util.Log;

import cn.ralvonex.util.HtmlUtils;
import cn.ralvonex.util.JSONUtil;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子的实体类
 *
 */
public class ForumNote extends CommonNoteBase implements IImageSupportable {
    public static final String FORUMNOTE_DUANSHIPIN = "短视频";// 短视频类型
    /**
     * isArticle compares this value against both noteType and subItem.
     */
    public static final String FORUMNOTE_ARTICLE = "文章";//文章
    /**
     * isTushuo compares this value against both noteType and subItem.
     */
    public static final String FORUMNOTE_TUSHUO = "图说"; // 图说
    public static final String FORUMNOTE_VIDEOTYPE_VISION = "vision";
    public static final String TYPE_HOT = "热帖"; // 热帖
    public static final String TYPE_HOT_WENDA = "问答"; // 问答
    public static final String TYPE_PUBLISH = "连载"; // 连载
    public static final String FORUM_NOTE_CATEGORYID_STOCKS = "stocks"; // 股票

    private static final String TAG = ForumNote.class.getSimpleName();
    /**
     * Values for playState; parse resets playState to STOP_STATE each time it runs.
     */
    public static int PLAY_STATE = 1;  //播放
    public static int STOP_STATE = 0;  //停止
    /**
     * 普通帖子
     **/
    private ArrayList<GeniusInfo> geniusInfoList;
    /**
     * Filled only by parse, from the same picList array and picUrl field as imageList, but as a
     * separate list object; parseBulu leaves it untouched.
     */
    private List<String> picList; // 存放帖子里图片

    /**
     * 视频帖子
     **/
    private ArrayList<VideoInfo> videoInfoList;
    /**
     * Starts empty; parse appends ids from mediaJson without clearing the list, so calling parse
     * twice on one object adds the same ids again.
     */
    private List<String> voteIds = new ArrayList<String>();

    /**
     * One of the two identity keys for equals, hashCode and compareTo. parse takes it from noteId,
     * then noteid, then id; parseBulu takes it from articleId.
     */
    protected int _noteId; // 主题ID
    private int nextId;
    protected String categoryName; // 论坛名称
    private String draftBoxId; // 草稿箱id
    private int userId; //发帖人Id
    /**
     * parse fills this from the id key. The same key can also supply _noteId when both noteId
     * spellings are missing or 0.
     */
    private int id; // 帖子id
    private String userName; //发帖人id名称
    /**
     * Bit mask; both parsers decode bits 0, 2, 3 and 10 into hasPicture, hasTv, hasVote and
     * hasVoice.
     */
    private int media; // 帖子内容媒体
    private String subItem; //帖子类型

    /**
     * Read only from the kind key inside extend, and compared in isArticle and isTushuo.
     */
    private String noteType;

    private String pictureUrl; // 帖子图片URL

    /**
     * True only when extend is an object whose isZc is true.
     */
    private boolean crowdFunding;// 是否是众筹帖子

    private String digest; // 帖子内容的摘要

    private String content; // 帖子内容

    private String lastUpdateTime;

    /**
     * Integer read from isTop; isStickFlag below is a separate boolean that only its setter
     * changes.
     */
    protected int isTop; // 是否置顶

    private boolean isStickFlag; // 是否置顶

    private boolean isNormalNoteFlag;

    private boolean isRecommend; // 是否加分

    private int replyId; //回复的id

    private String pageValue;

    private Entity responder; // 回复人

    private String hotType;

    private boolean hasPicture; // 是否有图片

    private boolean hasTv;  // 是否有视频

    private boolean hasVote; // 是否有投票

    private boolean hasVoice;

    private List<String> imageList;

    private List<String> imageMList;

    private String reward;

    /**
     * Raw JSON text from extend.post_reward; parse converts it to an object to fill reward and
     * state.
     */
    private String post_reward;

    private int state;

    // 是否允许回复
    private boolean allowReply;

    /**
     * compareTo has a case only for "_replytime". Any other value, this default included, leaves
     * the category order in place.
     */
    private String sortKey = "_categoryId";// 默认排序关键字

    /**
     * The other identity key; when it is null, hashCode returns 0 and equals falls back to
     * comparing note id and title.
     */
    protected String _categoryId;

    protected int _replyUserId;

    protected int _replycount;

    protected int _clickcount;

    protected String _composetime; // 创建时间

    protected String _replytime; // 最后回复时间

    protected String _publishTime; // 发布时间

    protected String _replyContent; // 最后回复内容

    protected String _replyUserName; // 最后回复人用户名字

    private String url; // 跳转的url
    
    private String userTrueName;

    private String forwardURL; // 转发的URL

    private String articleLink;

    private String sourceLink;

    private int spreadArtId;

    private String spreadItem;

    private int userReward;

    private String videoType;

    private int upCount;

    private String articleSummary;

    private int isVas;

    /**
     * isZuanNote returns true only when this equals 1.
     */
    private int isZuan = 0;

    private String picUrl;

    private String grade;
    private int type;// 帖子类型
    private int commentId;// 回复ID
    private String commentContent;// 回复内容
    private int commentCount;// 回复数量
    private String postType;
    private int floor;
    private String voiceId;

    private int voiceTime;

    private int markResId;

    private int markFloorId;

    private int updateFloorId;

    private int rankLevel;

    private String tempName;
    /**
     * Stays -1 until parse meets a floorNum key or setFloorNumber is called, so -1 means no floor
     * number was read.
     */
    private int floorNumber = -1;

    private boolean needtoCheckNote;
    
    /**
     * Compared with PLAY_STATE and STOP_STATE; parse resets it to STOP_STATE.
     */
    private int playState;

    private String currentNotePageId;
    
    private boolean isActivity = false;

    /**
     * Chooses the parser per object: an appId equal to "groups" goes to parseBulu, and anything
     * else, including a missing appId, goes to parse.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            // appId为groups的按parseBulu解析
            if (jsonObject.has("appId") && TextUtils.equals("groups", jsonObject.optString("appId"))) {
                return new ForumNote(jsonObject, true);
            }

            return new ForumNote(jsonObject);

        }
    };

    /**
     * Always uses parseBulu, whatever appId holds.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_BULU_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new ForumNote(jsonObject, true);

        }
    };

    /**
     * Always uses parse, even for objects whose appId is "groups".
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_FIELD_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new ForumNote(jsonObject);

        }
    };

    /**
     * Creates a note filled by parse; any JSONException it throws escapes to the creator.
     */
    private ForumNote(JSONObject jsonObj) throws JSONException {
        parse(jsonObj);
    }

    /**
     * Creates a note filled by parseBulu rather than parse.
     */
    private ForumNote(JSONObject jsonObj, boolean isFromBulu) throws JSONException {
        parseBulu(jsonObj);
    }

    /**
     * Empty note: fields keep their declared defaults, such as floorNumber -1, sortKey
     * "_categoryId" and an empty voteIds list.
     */
    public ForumNote() {

    }

    /**
     * The category id is assigned after parse, so it replaces any categoryId, categoryid or item
     * value found in the JSON.
     */
    public ForumNote(String categoryId, JSONObject jsonObj) throws JSONException {
        parse(jsonObj);
        this._categoryId = categoryId;
    }

    /**
     * Stays consistent with equals: notes equal by category and id share the sum, and notes
     * without a category all hash to 0. For example, category "a" (hash 97) with note id 5 gives
     * 102.
     */
    @Override
    public int hashCode() {
        if (_categoryId != null) {
            return _categoryId.hashCode() + _noteId; // 用两个ID的和作为HashCode
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof ForumNote)) {
            return false;
        }
        ForumNote secondNote = (ForumNote) o;
        if (secondNote._categoryId != null && this._categoryId != null) {
            if (this._categoryId.equals(secondNote._categoryId) && _noteId == secondNote._noteId) {
                return true;
            } else {
                return false;
            }
        } else if (_categoryId == null && secondNote._categoryId == null && _noteId == secondNote._noteId
                && TextUtils.equals(_title, secondNote._title)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 获取音频ID
     * 
     * @return
     */
    public String getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    /**
     * 获取音频时长
     * 
     * @return
     */
    public int getVoiceTime() {
        return voiceTime;
    }

    /**
     * True when either noteType or subItem matches, so a type from extend.kind or from subItem is
     * enough.
     */
    public boolean isArticle() { // 如果是文章的话
        return FORUMNOTE_ARTICLE.equals(noteType) || FORUMNOTE_ARTICLE.equals(subItem);
    }

    public boolean isTushuo() { // 如果是图说的话
        return FORUMNOTE_TUSHUO.equals(noteType) || FORUMNOTE_TUSHUO.equals(subItem);
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public List<String> getVoteIds() {
        return voteIds;
    }

    public void setVoteIds(List<String> voteIds) {
        this.voteIds = voteIds;
    }

    public int getMedia() {
        return media;
    }

    public void setMedia(int media) {
        this.media = media;
    }

    public String getHotType() {
        return hotType;
    }

    public void setHotType(String hotType) {
        this.hotType = hotType;
    }

    /**
     * 解析json数据
     */
    @Override
    public void parse(@NonNull JSONObject response) throws JSONException {
        // Base fields are read first; the steps below then fill ForumNote's own fields from the
        // same object.
        super.parse(response);
        isZuan = response.optInt("isZuan", 0);
        // Tries categoryId, then categoryid, then item; the result stays null if all three are
        // missing.
        this._categoryId = response.optString("categoryId", null);
        if (this._categoryId == null) {
            this._categoryId = response.optString("categoryid", null);
        }
        if (_categoryId == null) {
            this._categoryId = response.optString("item", null);
        }
        // Falls back from noteId to noteid when the first is absent or 0.
        this._noteId = response.optInt("noteId", 0);
        if (this._noteId == 0) {
            this._noteId = response.optInt("noteid", 0);
        }
        // Last fallback: the id key is read as a string and parsed, so {"id": 42} gives 42. A
        // non-numeric value makes Integer.parseInt throw NumberFormatException, which aborts
        // parse.
        if (_noteId == 0 && response.has("id")) {
            String id = response.getString("id");
            if (!TextUtils.isEmpty(id)) {
                _noteId = Integer.parseInt(id);
            }
        }
        // Sets the player state to stopped whenever the note is parsed.
        playState = STOP_STATE;//初始化播放状态为停止
        // Each of these has-guarded fields keeps its earlier value when the key is missing, which
        // matters when parse runs again on an existing object.
        if (response.has("replyUserId")) {
            _replyUserId = response.optInt("replyUserId");
        }
        if (response.has("replyUserName")) {
            _replyUserName = response.optString("replyUserName");
        }
        if (response.has("replyContent")) {
            _replyContent = response.optString("replyContent");
        }
        if (response.has("isTop")) {
            isTop = response.optInt("isTop", 0);
        }
        if (response.has("publishTime")) {
            _publishTime = response.optString("publishTime");
        }
        if (response.has("articleLink")) {
            articleLink = response.optString("articleLink");
        }
        if (response.has("sourceLink")) {
            sourceLink = response.optString("sourceLink");
        }
        if (response.has("userName")) {
            userName = response.optString("userName");
        }
        if (response.has("articleSummary")) {
            articleSummary = response.optString("articleSummary");
        }
        if (response.has("userId")) {
            userId = response.optInt("userId");
        }
        if (response.has("picUrl")) {
            picUrl = response.optString("picUrl");
        }
        // Cleared first so that a missing key leaves null rather than a stale value; composetime
        // wins over createTime when both exist.
        _composetime = null;
        if (response.has("composetime")) {
            _composetime = JSONUtil.getString(response, "composetime", "");
        } else if (response.has("createTime")) {
            _composetime = JSONUtil.getString(response, "createTime", "");
        }
        // Only the first 19 characters are kept; a 23-character value loses its last 4.
        if (!TextUtils.isEmpty(_composetime) && _composetime.length() > 19) {
            _composetime = _composetime.substring(0, 19);
        }
        // Same reset, key preference and 19-character cut as the compose time, using replytime
        // before replyTime.
        _replytime = null;
        if (response.has("replytime")) {
            _replytime = JSONUtil.getString(response, "replytime", "");
        } else if (response.has("replyTime")) {
            _replytime = JSONUtil.getString(response, "replyTime", "");
        }
        // Without floorNum the field keeps its earlier value, -1 on a new note.
        if (response.has("floorNum")) {
            floorNumber = JSONUtil.getInt(response, "floorNum", 0);
        }
        if (!TextUtils.isEmpty(_replytime) && _replytime.length() > 19) {
            _replytime = _replytime.substring(0, 19);
        }
        // digest and pictureUrl are set to null when their keys are missing; content gets the same
        // result through optString.
        if (response.has("digest")) {
            digest = response.getString("digest");
        } else {
            digest = null;
        }
        content = response.optString("content", null);

        if (response.has("pic")) {
            pictureUrl = response.getString("pic");
        } else {
            pictureUrl = null;
        }

        // mediaJson holds JSON text, not an object. Text that does not parse, or a voteIds value
        // that is not an array, throws JSONException out of parse.
        if (response.has("mediaJson")) {
            String mediaJson = response.optString("mediaJson");
            if (!TextUtils.isEmpty(mediaJson)) {
                JSONObject jsonObject = new JSONObject(mediaJson);
                if (jsonObject.has("voteIds")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("voteIds");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String voteId = jsonArray.getString(i);
                            voteIds.add(voteId);
                        }
                    }
                }
            }
        }

        // 转发时候的，转发的Extend
        if (response.has("extend")) {
            // extend is read here as a nested object. parseBulu's setUserReward instead reads it
            // as a string and strips backslashes before parsing.
            JSONObject extendJsonObject = response.optJSONObject("extend");
            this.forwardURL = JSONUtil.getString(extendJsonObject, "forwardURL", "");
            this.spreadArtId = JSONUtil.getInt(extendJsonObject, "spread_artid", 0);
            this.spreadItem = JSONUtil.getString(extendJsonObject, "spread_item", "");
            this.userReward = JSONUtil.getInt(extendJsonObject, "user_reward", 0);
            // 视频内容
            this.videoType = JSONUtil.getString(extendJsonObject, "sVideoType", "");
            this.draftBoxId = JSONUtil.getString(extendJsonObject, "draftBoxId", "");
            // 是否是众筹
            this.crowdFunding = extendJsonObject != null && extendJsonObject.optBoolean("isZc", false);
            
            // Unlike the JSONUtil calls above, these reads check for a null extend object, so they
            // are skipped when extend is not an object.
            if (extendJsonObject != null && extendJsonObject.has("voiceId")) {
                this.voiceId = JSONUtil.getString(extendJsonObject, "voiceId", null);
            }
            if (extendJsonObject != null && extendJsonObject.has("voiceTime")) {
                this.voiceTime = JSONUtil.getInt(extendJsonObject, "voiceTime", 0);
            }
            if (extendJsonObject != null && extendJsonObject.has("kind")) {
                this.noteType = JSONUtil.getString(extendJsonObject, "kind", null);
            }
            if (extendJsonObject != null && extendJsonObject.has("post_reward")) {
                this.post_reward = JSONUtil.getString(extendJsonObject, "post_reward", null);
                // post_reward is itself JSON text; reward and state change only when their keys
                // are present in it.
                JSONObject rewardObject = new JSONObject(post_reward);
                if (rewardObject.has("reward")) {
                    this.reward = JSONUtil.getString(rewardObject, "reward", "");
                }
                if (rewardObject.has("state")) {
                    this.state = JSONUtil.getInt(rewardObject, "state", 0);
                }
            }
        } else {
            // Without extend, only the forward, spread, video and voice fields are reset.
            // userReward, draftBoxId, crowdFunding, noteType, reward and state keep their earlier
            // values.
            this.forwardURL = null;
            this.spreadArtId = 0;
            this.spreadItem = null;

            this.videoType = null;
            this.voiceId = null;
            this.voiceTime = 0;
        }
        // Uses link when url is absent.
        this.url = response.optString("url", null);
        if (this.url == null) {
            this.url = response.optString("link", null);
        }

        this.nextId = JSONUtil.getInt(response, "nextId", 0);
        this._replycount = JSONUtil.getInt(response, "replyCount", 0);
        this._clickcount = JSONUtil.getInt(response, "clickCount", 0);
        this.categoryName = JSONUtil.getString(response, "categoryName", "");
        this.grade = JSONUtil.getString(response, "grade", "");
        // pageNo defaults to the string "0", and categoryName and grade default to the empty
        // string.
        this.pageValue = JSONUtil.getString(response, "pageNo", "0");
        this.media = JSONUtil.getInt(response, "media", 0);
        this.rankLevel = JSONUtil.getInt(response, "rankLevel", 0);
        if (response.has("upCount")) {
            this.upCount = JSONUtil.getInt(response, "upCount", 0);
        }
        if (response.has("lastUpdateTime")) {
            this.lastUpdateTime = JSONUtil.getString(response, "lastUpdateTime", "");
        }
        // 按media的二进制位解析媒体类型
        if (media == 0) {
            // A zero mask clears all four flags explicitly.
            hasPicture = false;
            hasTv = false;
            hasVote = false;
            hasVoice = false;
        } else {
            // The loop walks the binary string from its last character, so i == binaryLength is
            // bit 0, binaryLength-2 is bit 2, binaryLength-3 is bit 3 and binaryLength-10 is bit
            // 10. For example, 13 gives "1101": picture, TV and vote are set, and voice needs bit
            // 10 (1024). This branch only sets flags to true; a flag that is already true stays
            // true.
            String binaryStr = Integer.toBinaryString(media);
            int binaryLength = binaryStr.length();
            for (int i = binaryLength; i > 0; i--) {
                char ch = binaryStr.charAt(i - 1);
                if (i == binaryLength && ch == '1') {
                    hasPicture = true;
                }
                if (i == binaryLength - 2 && ch == '1') {
                    hasTv = true;
                }
                if (i == binaryLength - 3 && ch == '1') {
                    hasVote = true;
                }
                if (i == binaryLength - 10 && ch == '1') {
                    hasVoice = true;
                }
            }
        }

        this.geniusInfoList = RalvonexUserBo.getGeniusInfoList(response);
        this.setIsVas(JSONUtil.getInt(response, "isVas", 0));

        // imageList gets each picList entry's picUrl and imageMList gets its picMUrl, index by
        // index. Both stay null when picList is missing.
        List<String> ims = getImageListFromObject(response);
        imageList = ims;
        List<String> imms = getMImageListFromObject(response);
        imageMList = imms;

        // A second call on the same picList, so picList holds the same URLs as imageList in a
        // separate list.
        List<String> pics = getImageListFromObject(response);
        picList = pics;

        // videoInfoList is replaced only when sVideo is an array; otherwise it keeps its earlier
        // value.
        JSONArray arrVideoInfos = response.optJSONArray("sVideo");
        if (arrVideoInfos != null) {
            videoInfoList = new ArrayList<VideoInfo>();
            for (int i = 0; i < arrVideoInfos.length(); i++) {
                JSONObject videoObject = arrVideoInfos.optJSONObject(i);
                // Elements that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (videoObject != null) {
                    VideoInfo videoInfo = new VideoInfo(videoObject);
                    videoInfoList.add(videoInfo);
                }
            }

        }
        this.hotType = JSONUtil.getString(response, "hotType", "");
        this.subItem = JSONUtil.getString(response, "subItem", "");
        // The same type key fills both the int type and the string postType.
        if (response.has("type")) {
            this.type = JSONUtil.getInt(response, "type", 0);
            this.postType = JSONUtil.getString(response, "type", "");
        }
        if (response.has("commentCount")) {
            this.commentCount = JSONUtil.getInt(response, "commentCount", 0);
        }
        if (response.has("commentId")) {
            this.commentId = JSONUtil.getInt(response, "commentId", 0);
        }
        // id is read again here even when it already served as the note id fallback above.
        if (response.has("id")) {
            this.id = JSONUtil.getInt(response, "id", 0);
        }
        if (response.has("floor")) {
            this.floor = JSONUtil.getInt(response, "floor", 0);
        }
        if (response.has("replyId")) {
            this.replyId = JSONUtil.getInt(response, "replyId", 0);
        }
        // 没有图片列表时用单张图片补上
        if (!TextUtils.isEmpty(pictureUrl) && imageList == null) {
            // Without a picList, a non-empty pic becomes a one-element image list, so callers see
            // it through getImageList. imageMList below is filled the same way.
            imageList = new ArrayList<String>();
            imageList.add(pictureUrl);
        }
        if (!TextUtils.isEmpty(pictureUrl) && imageMList == null) {
            imageMList = new ArrayList<String>();
            imageMList.add(pictureUrl);
        }
        // Defaults to the empty string rather than null.
        this.commentContent = JSONUtil.getString(response, "commentContent", "");
    }

    /**
     * Returns null when picList is missing. optString gives an empty string for an entry without
     * picUrl, so the list can hold empty entries.
     */
    private List<String> getImageListFromObject(JSONObject entityReponse) {
        JSONArray arr;
        try {
            if (entityReponse.has("picList")) {
                arr = entityReponse.getJSONArray("picList");
                if (arr != null) {
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < arr.length(); i++) {
                        String url = arr.getJSONObject(i).optString("picUrl");
                        list.add(url);
                    }
                    return list;
                }
            }
        } catch (JSONException e) {
            // An element that is not an object throws inside the loop and ends here, so the method
            // returns null and any URLs collected so far are lost.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same walk as getImageListFromObject but reads picMUrl. A bad element throws JSONException to
     * the caller here, which aborts parse or parseBulu.
     */
    private List<String> getMImageListFromObject(JSONObject entityReponse) throws JSONException {
        if (entityReponse.has("picList")) {
            JSONArray arr = entityReponse.getJSONArray("picList");
            if (arr != null) {
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < arr.length(); i++) {
                    String url = arr.getJSONObject(i).optString("picMUrl");
                    list.add(url);
                }
                return list;
            }
        }
        return null;
    }

    /**
     * 解析标题、摘要和作者等基础字段
     */
    private void superParse(JSONObject response) throws JSONException {
        // parseBulu uses this in place of the base class parse. It sets title, summary, author and
        // user fields only.
        String title = response.optString("title", null);
        _originTitle = title;
        if (title != null) {
            // _originTitle keeps the raw text, and _title holds the same text passed through
            // HtmlUtils.filterHtml.
            _title = HtmlUtils.filterHtml(title);
        } else {
            _title = title;
        }
        _summary = response.optString("content", null);
        // The author id changes only for a non-empty writerId. A non-numeric value throws
        // NumberFormatException from Integer.parseInt.
        String writerId = response.optString("writerId", "");
        if (writerId.length() > 0) {
            _authorId = Integer.parseInt(writerId);
        }
        if (response.has("userId")) {
            userId = response.optInt("userId");
        }
        if (response.has("userName")) {
            userName = response.optString("userName");
        }
        _author = response.optString("writerName", null);
        userTrueName = response.optString("userTrueName", null);
    }

    /**
     * 解析bulu格式的帖子数据
     * 
     * @param response json对象
     * @throws JSONException ：JSON解析异常
     */
    public void parseBulu(JSONObject response) throws JSONException {
        // Unlike parse, this does not clear timestamps, digest or extend-derived fields first, so
        // absent keys keep earlier values. It also skips picList, sVideo, voteIds and the
        // pic-to-imageList fallback.
        superParse(response);
        if (response.has("articleLink")) {
            articleLink = response.optString("articleLink");
        }
        // The group API names the post articleId and its circle groupId (or itemId), as
        // LaibaContentList and ForumConnector's group calls do: the post is the note, the circle
        // the category.
        this._noteId = response.optInt("articleId", 0);
        // groupId wins over itemId; the category stays null if neither key is present.
        if (response.has("groupId")) {
            this._categoryId = response.optString("groupId", null);
        } else
            this._categoryId = response.optString("itemId", null);
        // The time is read as a long and stored as its decimal digits, so 1500 becomes "1500".
        if (response.has("createTime")) {
            this._composetime = "" + JSONUtil.getLong(response, "createTime", 0L);
        }
        // A long's decimal form has at most 19 digits, so this cut can shorten only a 20-character
        // negative value.
        if (!TextUtils.isEmpty(_composetime) && _composetime.length() > 19) {
            _composetime = _composetime.substring(0, 19);
        }
        if (response.has("replyTime")) {
            this._replytime = "" + JSONUtil.getLong(response, "replyTime", 0L);
            Log.d(TAG, "_replytime:" + _replytime);
        }
        if (!TextUtils.isEmpty(_replytime) && _replytime.length() > 19) {
            _replytime = _replytime.substring(0, 19);
        }

        if (response.has("pic")) {
            pictureUrl = response.getString("pic");
        } else {
            pictureUrl = null;
        }
        // Only url is read here; there is no fallback to link as in parse.
        this.url = response.optString("url", null);
        this._replycount = JSONUtil.getInt(response, "replyCount", 0);
        this._clickcount = JSONUtil.getInt(response, "clickCount", 0);
        this.grade = JSONUtil.getString(response, "grade", "");

        this.media = JSONUtil.getInt(response, "media", 0);
        if (media == 0) {
            hasPicture = false;
            hasTv = false;
            hasVote = false;
            hasVoice = false;
        } else {
            // Same bit decoding as in parse: bits 0, 2, 3 and 10 set picture, TV, vote and voice.
            String binaryStr = Integer.toBinaryString(media);
            int binaryLength = binaryStr.length();
            for (int i = binaryLength; i > 0; i--) {
                char ch = binaryStr.charAt(i - 1);
                if (i == binaryLength && ch == '1') {
                    hasPicture = true;
                }
                if (i == binaryLength - 2 && ch == '1') {
                    hasTv = true;
                }
                if (i == binaryLength - 3 && ch == '1') {
                    hasVote = true;
                }
                if (i == binaryLength - 10 && ch == '1') {
                    hasVoice = true;
                }
            }
        }
        // No pictureUrl fallback follows, so a group post with pic but no picList has a null
        // imageList.
        List<String> ims = getImageListFromObject(response);
        imageList = ims;

        List<String> imms = getMImageListFromObject(response);
        imageMList = imms;

        this.rankLevel = JSONUtil.getInt(response, "rankLevel", 0);

        geniusInfoList = RalvonexUserBo.getGeniusInfoList(response);

        // A vas value of 1 is what later makes isVIP return true.
        this.setIsVas(JSONUtil.getInt(response, "isVas", 0));

        // 解析赏帖
        setUserReward(response);
    }

    /**
     * A non-ForumNote sorts after this one. A null category on this note gives -1 before the other
     * side is checked, even when both categories are null.
     */
    @Override
    public int compareTo(Object another) {
        if (this == another) {
            return 0;
        }
        if (!(another instanceof ForumNote)) {
            return 1;
        }

        if (_categoryId == null) {
            return -1;
        }
        ForumNote other = (ForumNote) another;
        if (other._categoryId == null) {
            return 1;
        }
        // Category order is the default. With sortKey "_replytime" that result is replaced, so the
        // category plays no part in the order.
        int result = _categoryId.compareTo(other._categoryId);
        switch (sortKey) {
            case "_replytime":
                // A null reply time sorts after a non-null one: null against a value gives 1, and
                // null against null gives 0, which then falls to the note id tie-break.
                if (_replytime == null || other._replytime == null) {
                    result = _replytime == null ? (other._replytime == null ? 0 : 1) : -1;
                } else {
                    // Negated so that later strings come first. The comparison is by character, so
                    // "999" comes before "1000" because '9' is greater than '1'.
                    result = -_replytime.compareTo(other._replytime);
                }
                break;
        }
        // Equal keys with different note ids are ordered by note id, not 0. A sorted set or map
        // therefore keeps two distinct notes from the same category as separate entries.
        if (result == 0) {
            if (this._noteId == other._noteId) {
                return 0;
            }
            return this._noteId < other._noteId ? -1 : 1;
        }
        return result;
    }

    public String getCategoryId() {
        return _categoryId;
    }

    public int getClickCount() {
        return _clickcount;
    }

    public String getComposetime() {
        return _composetime;
    }

    public String getGrade() {
        return grade;
    }

    public int getId() {
        return id;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getNextId() {
        return nextId;
    }

    public void setNextId(int nextId) {
        this.nextId = nextId;
    }

    public int getNoteId() {
        return _noteId;
    }

    public String getPageValue() {
        return pageValue;
    }

    public int getRankLevel() {
        return rankLevel;
    }

    public int getReplyCount() {
        return _replycount;
    }

    public String getReplyContent() {
        return _replyContent;
    }

    public void setReplyContent(String replyContent) {
        this._replyContent = replyContent;
    }

    public int getReplyUserId() {
        return _replyUserId;
    }

    public String getReplyUserName() {
        return _replyUserName;
    }

    public String getReplytime() {
        return _replytime;
    }

    public Entity getResponder() {
        return responder;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getTempName() {
        return tempName;
    }

    /**
     * 赏贴金额
     * 
     * @return 获取赏贴金额
     */
    public String getReward() {
        return reward;
    }

    public int getState() {
        return state;
    }

    public int getUpCount() {
        return upCount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUpdateFloorId() {
        return updateFloorId;
    }

    public int getMarkResId() {
        return markResId;
    }

    public int getMarkFloorId() {
        return markFloorId;
    }

    /**
     * 用户赠币数
     * 
     * @return
     */
    public int getUserReward() {
        return userReward;
    }

    public void setUserReward(int userReward) {
        this.userReward = userReward;
    }

    /**
     * 从extend中解析赠币数量
     * 
     * @param response
     */
    private void setUserReward(JSONObject response) throws JSONException {
        // extend is taken as text; a missing key or empty text leaves userReward unchanged.
        if (response != null) {
            if (response.has("extend")) {
                String extend = response.getString("extend");
                if (TextUtils.isEmpty(extend)) {
                    return;
                }
                // All backslashes are removed before parsing, so escaped text such as
                // {\"user_reward\":3} becomes {"user_reward":3} and yields 3. Text that still
                // fails to parse throws JSONException.
                extend = extend.replace("\\", "");
                JSONObject extendJsonObject = new JSONObject(extend);
                userReward = extendJsonObject.optInt("user_reward", 0);
            }
        }
    }

    public List<String> getImageList() {
        return imageList;
    }

    public List<String> getImageMList() {
        return imageMList;
    }

    public List<String> getPicList() {
        return picList;
    }

    public ArrayList<GeniusInfo> getGeniusInfoList() {
        return geniusInfoList;
    }

    public void setGeniusInfoList(ArrayList<GeniusInfo> geniusInfoList) {
        this.geniusInfoList = geniusInfoList;
    }

    public boolean isHasPicture() {
        return hasPicture;
    }

    public boolean isHasTv() {
        return hasTv;
    }

    public boolean isHasVote() {
        return hasVote;
    }

    public boolean isHasVoice() {
        return hasVoice;
    }

    public boolean isStickFlag() {
        return isStickFlag;
    }

    /**
     * 用户是否为vip
     * 
     * @return
     */
    public boolean isVIP() {
        // Only the exact value 1 counts; 0, 2 and negative values all return false.
        if (isVas == 1) {
            return true;
        }
        return false;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    /**
     * 开关是否允许回复
     * 
     * @return
     */
    public boolean isAllowReply() {
        return allowReply;
    }

    public void setAllowReply(boolean allowReply) {
        this.allowReply = allowReply;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCategoryId(String categoryId) {
        this._categoryId = categoryId;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setSpreadArtid(int spreadArtId) {
        this.spreadArtId = spreadArtId;
    }

    public void setSpreadItem(String spreadItem) {
        this.spreadItem = spreadItem;
    }

    public void setClickCount(int clickCount) {
        this._clickcount = clickCount;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setPageValue(String pageValue) {
        this.pageValue = pageValue;
    }

    public void setRankLevel(int rankLevel) {
        this.rankLevel = rankLevel;
    }

    public void setReplyCount(int replyCount) {
        this._replycount = replyCount;
    }

    public void setReplyUserId(int replyUserId) {
        this._replyUserId = replyUserId;
    }

    public void setReplyUserName(String replyUserName) {
        this._replyUserName = replyUserName;
    }

    public void setReplytime(String replytime) {
        this._replytime = replytime;
    }

    public void setResponder(Entity responder) {
        this.responder = responder;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setComposetime(String composetime) {
        this._composetime = composetime;
    }

    public void setNoteId(int noteId) {
        this._noteId = noteId;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    public void setMarkResId(int markResId) {
        this.markResId = markResId;
    }

    public void setMarkFloorId(int markFloorId) {
        this.markFloorId = markFloorId;
    }

    public void setUpdateFloorId(int updateFloorId) {
        this.updateFloorId = updateFloorId;
    }

    public String getForwardURL() {
        return forwardURL;
    }

    public int getSpreadArtid() {
        return spreadArtId;
    }

    public String getSpreadItem() {
        return spreadItem;
    }

    public void setForwardURL(String forwardURL) {
        this.forwardURL = forwardURL;
    }

    public String getArticleLink() {
        return articleLink;
    }

    public void setArticleLink(String articleLink) {
        this.articleLink = articleLink;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getArticleSummary() {
        return articleSummary;
    }

    public void setArticleSummary(String articleSummary) {
        this.articleSummary = articleSummary;
    }

    public String getDraftBoxId() {
        return draftBoxId;
    }

    public void setDraftBoxId(String draftBoxId) {
        this.draftBoxId = draftBoxId;
    }

    public String getCurrentNotePageId() {
        return currentNotePageId;
    }

    public void setCurrentNotePageId(String currentNotePageId) {
        this.currentNotePageId = currentNotePageId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public boolean isCrowdFunding() {
        return crowdFunding;
    }

    public void setCrowdFunding(boolean crowdFunding) {
        this.crowdFunding = crowdFunding;
    }

    /**
     * True only for isZuan equal to 1; the default 0 gives false.
     */
    public boolean isZuanNote() {
        if (1 == isZuan) {
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<VideoInfo> getVideoInfoList() {
        return videoInfoList;
    }

    public void setVideoInfoList(ArrayList<VideoInfo> videoInfoList) {
        this.videoInfoList = videoInfoList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getSubItem() {
        return subItem;
    }

    public void setSubItem(String subItem) {
        this.subItem = subItem;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    /**
     * 获取楼层的序号
     */
    public int getFloorNumber() {
        // -1 when no floor number has been read or set.
        return floorNumber;
    }

    @Override
    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    public boolean isNeedtoCheckNote() {
        return needtoCheckNote;
    }

    public void setNeedtoCheckNote(boolean needtoCheckNote) {
        this.needtoCheckNote = needtoCheckNote;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNoteType() {
        return noteType;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public void setNormalNoteFlag(boolean isNormalNoteFlag) {
        this.isNormalNoteFlag = isNormalNoteFlag;
    }

    public String getUserTrueName() {
        return userTrueName;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public void setIsVas(int isVas) {
        this.isVas = isVas;
    }

    public void setStickFlag(boolean isStickFlag) {
        this.isStickFlag = isStickFlag;
    }

    public void setRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setHasPicture(boolean hasPicture) {
        this.hasPicture = hasPicture;
    }

    public void setHasTv(boolean hasTv) {
        this.hasTv = hasTv;
    }

    public void setHasVote(boolean hasVote) {
        this.hasVote = hasVote;
    }

    public void setHasVoice(boolean hasVoice) {
        this.hasVoice = hasVoice;
    }

    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }

    /**
     * Writes base fields first, then this note's own. The compose time goes under createTime and
     * the reply time under replyTime, which parse reads when composetime and replytime are absent.
     */
    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        super.toJson(jsonObject);
        // Written only when non-empty, so a note without a category reads back with a null
        // category unless item is present.
        if (!TextUtils.isEmpty(_categoryId)) {
            jsonObject.put("categoryId", _categoryId);
        }
        jsonObject.put("noteId", _noteId);
        if (_composetime != null) {
            jsonObject.put("createTime", _composetime);
        }
        if (_replytime != null) {
            jsonObject.put("replyTime", _replytime);
        }
        if (digest != null) {
            jsonObject.put("digest", digest);
        }
        if (content != null) {
            jsonObject.put("content", content);
        }
        if (pictureUrl != null) {
            jsonObject.put("pic", pictureUrl);
        }
        if (!TextUtils.isEmpty(_summary)) {
            jsonObject.put("summary", _summary);
        }
        // voiceTime is written only together with a non-null voiceId.
        if (voiceId != null) {
            jsonObject.put("voiceId", voiceId);
            jsonObject.put("voiceTime", voiceTime);
        }
        jsonObject.put("replyCount", _replycount);
        jsonObject.put("clickCount", _clickcount);
        // These are written even when null, and Android's JSONObject.put with a null value removes
        // the key instead of storing it.
        jsonObject.put("categoryName", categoryName);
        jsonObject.put("grade", grade);
        jsonObject.put("media", media);
        jsonObject.put("pageNo", pageValue);
        jsonObject.put("replyUserId", _replyUserId);
        jsonObject.put("replyUserName", _replyUserName);
        jsonObject.put("upCount", upCount);
        if (!TextUtils.isEmpty(lastUpdateTime)) {
            jsonObject.put("lastUpdateTime", lastUpdateTime);
        }
        // Rebuilds picList from imageList, one object per URL, so parse can read both lists back
        // from it.
        if (imageList != null && imageList.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            int count = 0;
            while (imageList != null && count < imageList.size()) {
                String imageUrl = imageList.get(count);
                JSONObject pic = new JSONObject();
                pic.put("picUrl", imageUrl);
                // picMUrl is paired by index only while imageMList is long enough; with 3 images
                // and 2 medium URLs, the third entry carries only picUrl.
                if (imageMList != null && imageMList.size() > count) {
                    pic.put("picMUrl", imageMList.get(count));
                }
                jsonArray.put(pic);
                count++;
            }
            jsonObject.put("picList", jsonArray);
        }
        if (!TextUtils.isEmpty(videoType)) {
            jsonObject.put("sVideoType", videoType);
        }
        if (!TextUtils.isEmpty(subItem)) {
            jsonObject.put("subItem", subItem);
        }
    }

    public boolean isActivity() {
        return isActivity;
    }

    public void setActivity(boolean isActivity) {
        this.isActivity = isActivity;
    }

}
