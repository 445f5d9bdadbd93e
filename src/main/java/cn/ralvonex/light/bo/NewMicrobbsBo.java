/*
 * Models one row of the follow page. A row is built from server JSON through the JSON constructor,
 * or locally from a NoticeBo or MarkBo through the from methods, or bare from an id and type. The
 * type field decides which is* predicate is true. For notice and mark rows, entity keeps the
 * source object. unreadFlag is derived from unreadedNumber whenever a row is parsed or built, but
 * the setters can later change either one alone. copy overwrites every field of this row with
 * another row's.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.MarkBo;
import cn.ralvonex.bo.NoticeBo;
import cn.ralvonex.light.util.FollowTyIdsUtils;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * “关注”页（部落/订阅动态）的一行。type：1 追踪的博客，4 提示，6 部落，8 天涯号订阅，9 回复提醒，
 * 10 主播，11 收藏更新，12 关注提示，1001 固定入口（站短、系统消息、论坛提醒、收藏……），3100 广告。
 * 提醒、收藏与关注提示的原始数据放在 entity 里。
 */
public class NewMicrobbsBo extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * Values stored in type; each is* predicate compares type against one of these.
     */
    public static final int TYPE_BLOG = 1;
    public static final int TYPE_TIPS = 4;
    public static final int TYPE_TRIBE = 6;
    public static final int TYPE_RALVONEX_ACCOUNT = 8;
    public static final int TYPE_REPLY_REMIND = 9;
    public static final int TYPE_EMCEE = 10;
    public static final int TYPE_MARK = 11;
    public static final int TYPE_FOLLOW_NOTICE = 12;
    public static final int TYPE_AD = 3100;

    /**
     * Named CREATOR rather than ENTITY_CREATOR; it wraps the JSON constructor so generic parsing
     * code can build rows.
     */
    public static final JsonCreator.EntityJsonCreator CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new NewMicrobbsBo(json);
        }
    };

    private String id;
    private String name;
    private int type;
    private int articleType;
    private int createUserId;
    private int liveStatus;
    private int uncleType;
    /**
     * Count of unread items. unreadFlag is set to count > 0 whenever a row is parsed or built from
     * a notice or mark.
     */
    private int unreadedNumber;
    private int permission;
    private long time;
    /**
     * deleteTime, deleted and failed are never read from JSON; they change only through their
     * setters or copy.
     */
    private long deleteTime;
    private boolean unreadFlag;
    private boolean deleted;
    private boolean failed;
    /**
     * Separate from TYPE_TIPS: isTips reads this flag and ignores type, so a row of any type can
     * be a tip.
     */
    private boolean tips;
    private String indexId;
    private String bbsItemId;
    private String bbsArticleId;
    private String latestContentTitle;
    private String iconResId;
    private Entity entity;
    /**
     * Transient, so the ad is dropped when the row is serialized and comes back null afterwards;
     * copy still passes it between live objects.
     */
    private transient CYAdvertisement cyAdvertisement;

    public NewMicrobbsBo() {
    }

    /**
     * Leaves every other field at its language default: strings null, numbers 0, flags false.
     * articleType is therefore 0 here but -1 from the JSON constructor.
     */
    public NewMicrobbsBo(String id, int type) {
        this.id = id;
        this.type = type;
    }

    public NewMicrobbsBo(JSONObject json) throws JSONException {
        id = JSONUtil.getString(json, "id", "");
        name = JSONUtil.getString(json, "name", "");
        type = JSONUtil.getInt(json, "type", 0);
        // -1 is passed as the default, so a row that falls back on it can be told apart from one
        // whose articleType is an explicit 0.
        articleType = JSONUtil.getInt(json, "articleType", -1);
        createUserId = JSONUtil.getInt(json, "createUserId", 0);
        liveStatus = JSONUtil.getInt(json, "liveStatus", 0);
        uncleType = JSONUtil.getInt(json, "uncleType", 0);
        unreadedNumber = JSONUtil.getInt(json, "unreadedNumber", 0);
        permission = JSONUtil.getInt(json, "permission", 0);
        time = JSONUtil.getLong(json, "time", 0);
        // Accepts boolean or numeric form: true, the string "true" or 1 set tips, and a missing
        // key leaves it false.
        tips = json.optBoolean("tips") || json.optInt("tips") == 1;
        indexId = JSONUtil.getString(json, "indexId", "");
        bbsItemId = JSONUtil.getString(json, "bbsItemId", "");
        bbsArticleId = JSONUtil.getString(json, "bbsArticleId", "");
        latestContentTitle = JSONUtil.getString(json, "latestContentTitle", "");
        // Example: unreadedNumber 3 gives unreadFlag true, while 0 or a negative count gives
        // false.
        unreadFlag = unreadedNumber > 0;
    }

    /**
     * 由关注提示生成一行
     */
    public void from(NoticeBo notice) {
        // Overwrites only the fields set here. Others from an earlier parse or copy, such as
        // indexId or iconResId, are kept.
        type = TYPE_FOLLOW_NOTICE;
        id = notice.getId();
        name = notice.getItemName();
        latestContentTitle = notice.getTitle();
        // A null creation date maps to time 0 instead of throwing.
        time = notice.getCreateTime() == null ? 0 : notice.getCreateTime().getTime();
        unreadedNumber = notice.getCount();
        unreadFlag = unreadedNumber > 0;
        // The notice itself is kept so callers can reach the fields that the row does not copy.
        entity = notice;
    }

    /**
     * 由收藏更新生成一行
     */
    public void from(MarkBo mark) {
        type = TYPE_MARK;
        id = mark.getId();
        // The mark title serves as both the row name and its latest content title.
        name = mark.getTitle();
        latestContentTitle = mark.getTitle();
        time = mark.getUpdateTime() == null ? 0 : mark.getUpdateTime().getTime();
        // Example: a mark with 2 updated replies gives unreadedNumber 2 and unreadFlag true.
        unreadedNumber = mark.getUpdateResCount();
        unreadFlag = unreadedNumber > 0;
        entity = mark;
    }

    /**
     * 复制 other 的全部内容
     */
    public void copy(NewMicrobbsBo other) {
        // Shallow: entity and cyAdvertisement end up as shared references, so changes made to them
        // through one row show in the other.
        id = other.id;
        name = other.name;
        type = other.type;
        articleType = other.articleType;
        createUserId = other.createUserId;
        liveStatus = other.liveStatus;
        uncleType = other.uncleType;
        unreadedNumber = other.unreadedNumber;
        permission = other.permission;
        time = other.time;
        deleteTime = other.deleteTime;
        unreadFlag = other.unreadFlag;
        deleted = other.deleted;
        failed = other.failed;
        tips = other.tips;
        indexId = other.indexId;
        bbsItemId = other.bbsItemId;
        bbsArticleId = other.bbsArticleId;
        latestContentTitle = other.latestContentTitle;
        iconResId = other.iconResId;
        entity = other.entity;
        cyAdvertisement = other.cyAdvertisement;
    }

    public boolean isBlog() {
        return type == TYPE_BLOG;
    }

    public boolean isTips() {
        return tips;
    }

    public boolean isTribe() {
        return type == TYPE_TRIBE;
    }

    public boolean isReplyRemind() {
        return type == TYPE_REPLY_REMIND;
    }

    public boolean isEme() {
        return type == TYPE_EMCEE;
    }

    public boolean isMark() {
        return type == TYPE_MARK;
    }

    public boolean isFollowNotice() {
        return type == TYPE_FOLLOW_NOTICE;
    }

    public boolean isAd() {
        return type == TYPE_AD;
    }

    /**
     * “精彩活动”天涯号
     */
    public boolean isJingCaiHuoDong() {
        // Only account rows with an id qualify; a null id or any other type returns false before
        // parsing.
        if (type != TYPE_RALVONEX_ACCOUNT || id == null) {
            return false;
        }
        try {
            // The string id is parsed to an int for FollowTyIdsUtils. A non-numeric id such as a1,
            // or one beyond int range, throws NumberFormatException, which is turned into false.
            return FollowTyIdsUtils.isJingCaiHuoDong(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getArticleType() {
        return articleType;
    }

    public void setArticleType(int articleType) {
        this.articleType = articleType;
    }

    public int getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public int getUncleType() {
        return uncleType;
    }

    public void setUncleType(int uncleType) {
        this.uncleType = uncleType;
    }

    public int getUnreadedNumber() {
        return unreadedNumber;
    }

    /**
     * Does not recompute unreadFlag, so after a direct call the flag and the count can disagree
     * unless setUnreadFlag is called too.
     */
    public void setUnreadedNumber(int unreadedNumber) {
        this.unreadedNumber = unreadedNumber;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public boolean isUnreadFlag() {
        return unreadFlag;
    }

    public void setUnreadFlag(boolean unreadFlag) {
        this.unreadFlag = unreadFlag;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public String getIndexId() {
        return indexId;
    }

    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }

    public String getBbsItemId() {
        return bbsItemId;
    }

    public void setBbsItemId(String bbsItemId) {
        this.bbsItemId = bbsItemId;
    }

    public String getBbsArticleId() {
        return bbsArticleId;
    }

    public void setBbsArticleId(String bbsArticleId) {
        this.bbsArticleId = bbsArticleId;
    }

    public String getLatestContentTitle() {
        return latestContentTitle;
    }

    public void setLatestContentTitle(String latestContentTitle) {
        this.latestContentTitle = latestContentTitle;
    }

    /**
     * 图标：drawable 资源 id 的十进制文字，或图片地址
     */
    public String getIconResId() {
        return iconResId;
    }

    public void setIconResId(String iconResId) {
        this.iconResId = iconResId;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public CYAdvertisement getCyAdvertisement() {
        return cyAdvertisement;
    }

    public void setCyAdvertisement(CYAdvertisement cyAdvertisement) {
        this.cyAdvertisement = cyAdvertisement;
    }
}
