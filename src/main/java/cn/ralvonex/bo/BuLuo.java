/*
 * Holds one tribe-style forum module on top of ForumModule: membership and role, location, counts,
 * icon, category and a moderator list. Instances are filled from JSON by parse, which
 * ENTITY_CREATOR reaches through the private constructor, or copied field by field from another
 * instance with copyFromMicroBbs. Sorting puts the most recently updated first. Equality depends
 * only on the id inherited from the base class. updateTime, ownerUserId, permissionStatus, chiefId
 * and isMember are never read from JSON, so they hold values only when a setter or
 * copyFromMicroBbs assigns them.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import cn.ralvonex.util.JSONUtil;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuLuo extends ForumModule {

    /**
     * Orders by updateTime, newest first: with times 200 and 100 the first compares as -1 and so
     * sorts ahead. Equal times give 0. A null argument or one that is not a BuLuo is handed to the
     * base class ordering.
     */
    @Override
    public int compareTo(Object obj) {
        if (obj == null || !(obj instanceof BuLuo)) {
            return super.compareTo(obj);
        }
        BuLuo moduleStation = (BuLuo) obj;
        if (this.getUpdateTime() != moduleStation.getUpdateTime()) {
            return this.getUpdateTime() > moduleStation.getUpdateTime() ? -1 : 1;
        } else {
            return 0;
        }
    }

    /**
     * super.copy must run first so the base fields are set before the fields declared here are
     * overwritten. The same managerList object ends up shared by both instances, so changing one
     * list changes the other. permissionStatus, updateTime, moduleType, ownerUserId and
     * updateCountSwitch are not copied and keep this instance's own values.
     */
    public void copyFromMicroBbs(BuLuo source) {
        super.copy(source);
        chiefName = source.chiefName;
        desc = source.desc;
        createTime = source.createTime;
        sortName = source.sortName;
        sortCode = source.sortCode;
        memberCount = source.memberCount;
        position = source.position;
        permission = source.permission;
        iconImageUrl = source.iconImageUrl;
        longitude = source.longitude;
        latitude = source.latitude;
        articleCount = source.articleCount;
        replyCount = source.replyCount;
        isMember = source.isMember;
        userState = source.userState;
        unReadCount = source.unReadCount;
        chiefId = source.chiefId;
        categoryId = source.categoryId;
        managerList = source.managerList;
    }

    /**
     * The same reference is always equal. Otherwise two objects match only if both are BuLuo and
     * their non-null ids are equal, so an object whose id is null equals nothing except itself.
     */
    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }

        String targetId = this.getId();
        if (targetId == null) {
            return false;
        }

        if (anObject instanceof BuLuo) {
            BuLuo otherToy = (BuLuo) anObject;
            return targetId.equals(otherToy.getId());
        }
        return false;
    }

    /**
     * 会员状态
     */
    public static final int USERSTATE_MEMBER = 0;
    /**
     * 族长
     */
    public static final int USERSTATE_CHIEF = 1;
    /**
     * 版主
     */
    public static final int USERSTATE_MODERATOR = 2;

    /**
     * Values stored in permission. parse uses PERMISSION_OPEN when the JSON has no "permission"
     * key.
     */
    public final static int PERMISSION_OPEN = 1;
    public final static int PERMISSION_HALFOPEN = 2;
    public final static int PERMISSION_SERECT = 3;

    /**
     * Initial value of permission in a default-constructed object, which parse and setPermission
     * later overwrite.
     */
    public static final int INVALID_PERMISSION = -99;

    public static final int USERSTATE_CREATOR = 4;

    /**
     * Builds each instance through the private constructor, so parse always runs. BuLuoList uses
     * this to turn every element of its array into a BuLuo.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject json) throws JSONException {
            return new BuLuo(json);
        }
    };

    private static final long serialVersionUID = 1L;

    /**
     * 主办人名称
     */
    private String chiefName;
    /**
     * 描述
     */
    private String desc;
    /**
     * 创建日期
     */
    private String createTime;
    /**
     * 分类
     */
    private String sortName;
    private String sortCode;
    /**
     * 会员数
     */
    private int memberCount;
    /**
     * 居住地
     */
    private String position;
    /**
     * 权限
     */
    private int permission = INVALID_PERMISSION;
    /**
     * 图标地址
     */
    private String iconImageUrl;
    /**
     * 经度
     */
    private double longitude;
    /**
     * 纬度
     */
    private double latitude;
    /**
     * 文章数
     */
    private int articleCount;
    /**
     * 评论数
     */
    private int replyCount;
    /**
     * 是否是会员
     */
    private boolean isMember;
    /**
     * Read from "userState" with a default of 0, which equals USERSTATE_MEMBER.
     */
    private int userState;
    private int unReadCount;
    /**
     * 族长id
     */
    private int chiefId;
    /**
     * 所属类别
     */
    private int categoryId;

    /**
     * 权限
     */
    private String permissionStatus;
    /**
     * 更新时间
     */
    private long updateTime;
    /**
     * Converted from the JSON "type" string by ModuleTypeEnum.from, with an empty string when the
     * key is absent.
     */
    private ModuleTypeEnum moduleType;
    /**
     * 版主列表
     */
    private List<ModuleManager> managerList;
    /**
     * Only setOwnerUserId assigns this. Neither parse nor copyFromMicroBbs touches it.
     */
    private int ownerUserId;
    /**
     * 更新数字开关
     */
    private int updateCountSwitch;

    public int getArticleCount() {
        return articleCount;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getChiefId() {
        return chiefId;
    }

    public String getChiefName() {
        return chiefName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public List<ModuleManager> getManagerList() {
        return managerList;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public ModuleTypeEnum getModuleType() {
        return moduleType;
    }

    public int getOwnerUserId() {
        return ownerUserId;
    }

    @Override
    public int getPermission() {
        return permission;
    }

    public String getPermissionStatus() {
        return permissionStatus;
    }

    public String getPosition() {
        return position;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public String getSortCode() {
        return sortCode;
    }

    public String getSortName() {
        return sortName;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public int getUpdateCountSwitch() {
        return updateCountSwitch;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getUserState() {
        return userState;
    }

    public boolean isMember() {
        return isMember;
    }

    /**
     * The base class parses first, and then each field here is read with a default, so a missing
     * key resets that field rather than keeping its old value. The icon URL and managerList are
     * the exceptions and are left unchanged when their keys are absent.
     */
    @Override
    public void parse(@NonNull JSONObject json) throws JSONException {
        super.parse(json);
        desc = JSONUtil.getString(json, "desc", "");
        // "&nbsp;" becomes a plain space before the text is also passed to setDescribe, so both
        // copies match.
        if (!TextUtils.isEmpty(desc)) {
            desc = desc.replace("&nbsp;", " ");
        }
        chiefName = JSONUtil.getString(json, "firstModeratorsName", "");
        replyCount = JSONUtil.getInt(json, "replyCount", 0);
        memberCount = JSONUtil.getInt(json, "member", 0);
        articleCount = JSONUtil.getInt(json, "articleCount", 0);
        // The epoch number is stored as its decimal string, so a missing key gives "0" and never
        // null or an empty string.
        createTime = JSONUtil.getLong(json, "createTime", 0) + "";
        position = JSONUtil.getString(json, "position", "");
        permission = JSONUtil.getInt(json, "permission", PERMISSION_OPEN);
        // The first key present wins, even if its value is empty: iconImageUrl, then imageUrl,
        // then pic. If none of the three is present, iconImageUrl keeps whatever it held before.
        if (json.has("iconImageUrl")) {
            iconImageUrl = JSONUtil.getString(json, "iconImageUrl", "");
        } else if (json.has("imageUrl")) {
            iconImageUrl = JSONUtil.getString(json, "imageUrl", "");
        } else if (json.has("pic")) {
            iconImageUrl = json.getString("pic");
        }
        longitude = JSONUtil.getDouble(json, "longitude", 0.0);
        latitude = JSONUtil.getDouble(json, "latitude", 0.0);
        sortName = JSONUtil.getString(json, "categoryName", "");
        sortCode = JSONUtil.getString(json, "sortCode", "");
        userState = JSONUtil.getInt(json, "userState", 0);
        unReadCount = JSONUtil.getInt(json, "unReadCount", 0);
        moduleType = ModuleTypeEnum.from(JSONUtil.getString(json, "type", ""));
        this.categoryId = JSONUtil.getInt(json, "categoryId", 0);
        this.updateCountSwitch = JSONUtil.getInt(json, "updateCountSwitch", 0);
        // Receives desc after the &nbsp; replacement, and an empty string when the key was absent.
        super.setDescribe(desc);

        // isNull is true both when the key is absent and when it holds JSON null, and in both
        // cases managerList is left untouched. A value that is not an array makes getJSONArray
        // throw JSONException.
        if (!json.isNull("banzhuList")) {
            JSONArray bzListjsonArray = json.getJSONArray("banzhuList");
            if (bzListjsonArray != null) {
                managerList = new ArrayList<>();
                for (int i = 0; i < bzListjsonArray.length(); i++) {
                    final JSONObject jsonObject = bzListjsonArray.getJSONObject(i);
                    // Each element must be a JSON object and is parsed by ModuleManager's own
                    // factory. The list is rebuilt from scratch, so entries from an earlier parse
                    // are dropped.
                    ModuleManager manager = (ModuleManager) ModuleManager.ENTITY_CREATOR.createFromJSONObject(jsonObject);
                    managerList.add(manager);
                }
            }
        }
    }

    public void setArticleCount(int articleCount) {
        this.articleCount = articleCount;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setChiefId(int chiefId) {
        this.chiefId = chiefId;
    }

    public void setChiefName(String chiefName) {
        this.chiefName = chiefName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMember(boolean isMember) {
        this.isMember = isMember;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setModuleType(ModuleTypeEnum moduleType) {
        this.moduleType = moduleType;
    }

    public void setOwnerUserId(int ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    @Override
    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setPermissionStatus(String permissionStatus) {
        this.permissionStatus = permissionStatus;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public void setUpdateCountSwitch(int updateCountSwitch) {
        this.updateCountSwitch = updateCountSwitch;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    /**
     * Leaves permission at INVALID_PERMISSION and every other field at its Java default until a
     * setter, parse or copyFromMicroBbs assigns it.
     */
    public BuLuo() {
    }

    private BuLuo(JSONObject json) throws JSONException {
        parse(json);
    }

}
