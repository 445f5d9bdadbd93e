/*
 * Holds one forum section, read from server JSON or filled through setters. The static
 * ENTITY_CREATOR hands a JSONObject to the private constructor, which calls parse. parse accepts
 * several alternative key names for the same field, so differently shaped payloads fill the same
 * class. copy overlays another module's identity and display fields onto this one. equals and
 * hashCode both depend only on id, so hash-based collections treat modules with the same id as one
 * section.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import cn.ralvonex.parse.ParseBase;
import cn.ralvonex.util.JSONUtil;

import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版块
 */
public class ForumModule extends ParseBase {
    private static final long serialVersionUID = -2678714892044591353L;
    /**
     * 历史浏览版块类型标识
     */
    private int historyType;
    /**
     * 历史浏览版块来源
     */
    private String source;
    /**
     * 是否已经收藏　Y：收藏　N：取消收藏
     */
    private String collectType = "N";

    /**
     * id alone decides equals and hashCode, and copy keeps it when the source id is null or empty.
     */
    private String id;
    /**
     * 版块名称
     */
    private String name;
    /**
     * 版块图标资源id
     */
    private int iconResId;
    /**
     * 频道名称
     */
    private String channelName;
    /**
     * 是否是微论坛类型
     */
    private boolean microbbsType;
    /**
     * 关注名称
     */
    private String focusName;
    /**
     * 版块说明
     */
    private String describe;
    /**
     * 频道ＩＤ
     */
    private int channelId;
    /**
     * 回复数
     */
    private int _replyCount;
    /**
     * 成员
     */
    private int _memberCount;
    /**
     * 发帖数
     */
    private int _articleCount;
    /**
     * 是否已经增加过收藏
     */
    private boolean isAdd;

    private int permission;

    private String iconImageUrl;

    /**
     * Stays null unless the payload has a "type" key, or setType or copy assigns it.
     */
    private ModuleTypeEnum type;

    /**
     * 空实例化
     */
    public ForumModule() {

    }

    /**
     * Only id and name are set here; collectType stays "N" and every count stays 0.
     */
    public ForumModule(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The creator returns the module typed as Entity; ForumModuleList casts it back to
     * ForumModule.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject jo) throws JSONException {
            ForumModule forumModule = new ForumModule(jo);
            return forumModule;
        }

    };

    /**
     * 模块构建
     * 
     * @param jo
     * @throws JSONException
     */
    private ForumModule(JSONObject jo) throws JSONException {
        parse(jo);
    }

    /**
     * Overwrites name, type, history, source, collect, icon resource, channel name, microbbs and
     * focus fields from module. Counts, describe, permission, iconImageUrl, channelId and isAdd
     * are left unchanged. A null module throws NullPointerException at the first field access.
     */
    public void copy(ForumModule module) {
        // Guarding id this way keeps the current identity when the source id is "" or null.
        if (!TextUtils.isEmpty(module.id)) {
            this.id = module.id;
        }
        this.name = module.name;
        this.type = module.type;
        this.historyType = module.historyType;
        this.source = module.source;
        this.collectType = module.collectType;
        this.iconResId = module.iconResId;
        this.channelName = module.channelName;
        this.microbbsType = module.microbbsType;
        this.focusName = module.focusName;
    }

    /**
     * A module with a null id equals only itself, even when compared with another module whose id
     * is also null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (id == null) {
            return false;
        }

        if (o instanceof ForumModule) {
            ForumModule one = (ForumModule) o;
            return id.equals(one.id);
        }
        return false;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getCollectType() {
        return collectType;
    }

    public String getDescribe() {
        return describe;
    }

    /***
     * 专注名称
     * 
     * @return
     */
    public String getFocusName() {
        return focusName;
    }

    /**
     * 历史浏览版块类型标识
     * 
     * @return
     */
    public int getHistoryType() {
        return historyType;
    }

    /**
     * 版块图标资源
     * 
     * @return
     */
    public String getIconImageUrl() {
        return iconImageUrl;
    }

    /**
     * 应用图标资源
     * 
     * @return
     */
    public int getIconResId() {
        return iconResId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPermission() {
        return permission;
    }

    public String getSource() {
        return source;
    }

    public ModuleTypeEnum getType() {
        return type;
    }

    public int get_articleCount() {
        return _articleCount;
    }

    public int get_memberCount() {
        return _memberCount;
    }

    public int get_replyCount() {
        return _replyCount;
    }

    @Override
    public int hashCode() {
        // Returning 0 for a null id stays consistent with equals, which matches null-id modules
        // only by identity.
        if (id == null) {
            return 0;
        }
        return id.hashCode();
    }

    public boolean isAdd() {
        return isAdd;
    }

    public boolean isMicrobbsType() {
        return microbbsType;
    }

    /**
     * Fields whose keys are absent keep their current values, because parse never clears them;
     * only the three counts are always assigned. In each group the first key present wins.
     */
    @Override
    public void parse(@NonNull JSONObject jo) throws JSONException {
        // For {"id":"7","categoryId":"9"}, id becomes "7" because "id" is checked before
        // "categoryId".
        if (jo.has("itemId")) {
            id = jo.getString("itemId");
        } else if (jo.has("id")) {
            id = jo.getString("id");
        } else if (jo.has("categoryId")) {
            id = jo.getString("categoryId");
        }
        if (jo.has("itemName")) {
            name = jo.getString("itemName");
        } else if (jo.has("name")) {
            name = jo.getString("name");
        } else if (jo.has("categoryName")) {
            name = jo.getString("categoryName");
        } else if (jo.has("n")) {
            name = jo.getString("n");
        }
        if (jo.has("type")) {
            type = ModuleTypeEnum.from(jo.getString("type"));
        }
        // With no focusName key, categoryName fills focusName, so it can set both name and
        // focusName.
        if (jo.has("focusName")) {
            focusName = jo.getString("focusName");
        } else if (jo.has("categoryName")) {
            focusName = jo.getString("categoryName");
        }
        if (jo.has("iconImageUrl")) {
            iconImageUrl = jo.getString("iconImageUrl");
        } else if (jo.has("pic")) {
            iconImageUrl = jo.getString("pic");
        }

        // The camelCase key is preferred; otherwise the snake_case key is read with 0 as fallback.
        // A payload with neither key therefore resets the count to 0. The member fallback key is
        // "member_counter", not "member_count".
        if (jo.has("replyCount")) {
            _replyCount = JSONUtil.getInt(jo, "replyCount", 0);
        } else {
            _replyCount = JSONUtil.getInt(jo, "reply_count", 0);
        }
        if (jo.has("memberCount")) {
            _memberCount = JSONUtil.getInt(jo, "memberCount", 0);
        } else {
            _memberCount = JSONUtil.getInt(jo, "member_counter", 0);
        }
        if (jo.has("articleCount")) {
            _articleCount = JSONUtil.getInt(jo, "articleCount", 0);
        } else {
            _articleCount = JSONUtil.getInt(jo, "article_count", 0);
        }
        if (jo.has("isAdd")) {
            // True only when the value read as an int equals 1; 0 or 2 gives false.
            isAdd = 1 == JSONUtil.getInt(jo, "isAdd", 0);
        }
        if (jo.has("describe")) {
            describe = JSONUtil.getString(jo, "describe", "");
        }
        // Both checks run in order, so when a payload carries both "describe" and "desc", "desc"
        // wins.
        if (jo.has("desc")) {
            describe = JSONUtil.getString(jo, "desc", "");
        }
        // 1 is passed as the fallback; when the key is absent, permission keeps its previous
        // value, which is 0 for a new instance.
        if (jo.has("permission")) {
            permission = JSONUtil.getInt(jo, "permission", 1);
        }
    }

    /**
     * 是否已经增加
     * 
     * @param isAdd
     */
    public void setAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setCollectType(String collectType) {
        this.collectType = collectType;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setFocusName(String focusName) {
        this.focusName = focusName;
    }

    public void setHistoryType(int historyType) {
        this.historyType = historyType;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMicrobbsType(boolean microbbsType) {
        this.microbbsType = microbbsType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setType(ModuleTypeEnum type) {
        this.type = type;
    }

    public void set_articleCount(int _articleCount) {
        this._articleCount = _articleCount;
    }

    public void set_memberCount(int _memberCount) {
        this._memberCount = _memberCount;
    }

    public void set_replyCount(int _replyCount) {
        this._replyCount = _replyCount;
    }

}
