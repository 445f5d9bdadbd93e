/*
 * Holds a member's card in a private group: identity, contact details, address, remark, the
 * group's categoryId and relationship values. A card can be filled three ways: from JSON, by
 * copying another card, or by copying a ModuleManager. Copying a ModuleManager overwrites only the
 * identity, group and relationship fields. payType, friend, special and follow have no setters, so
 * after construction only the two copy methods change them.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ModuleManager;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私密部落的成员名片：真实姓名、性别、联系方式、地址与备注
 */
public class SecretMicrobbsUserCard extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new SecretMicrobbsUserCard(json);
        }
    };

    private int userId;
    private String userName;
    private String userTrueName;
    private int sex;
    private String mobile;
    private String phone;
    private String email;
    private String qq;
    private String address;
    private String remark;
    private String categoryId;
    private int payType;
    /**
     * friend, special and follow are stored as the numbers read from JSON; this class does not
     * interpret them.
     */
    private int friend;
    private int special;
    private int follow;

    public SecretMicrobbsUserCard() {
    }

    /**
     * Every key is optional: strings default to "" and numbers to 0, so an empty object gives a
     * card with userId 0.
     */
    public SecretMicrobbsUserCard(JSONObject json) throws JSONException {
        userId = JSONUtil.getInt(json, "userId", 0);
        userName = JSONUtil.getString(json, "userName", "");
        userTrueName = JSONUtil.getString(json, "userTrueName", "");
        sex = JSONUtil.getInt(json, "sex", 0);
        mobile = JSONUtil.getString(json, "mobile", "");
        phone = JSONUtil.getString(json, "phone", "");
        email = JSONUtil.getString(json, "email", "");
        qq = JSONUtil.getString(json, "qq", "");
        address = JSONUtil.getString(json, "address", "");
        remark = JSONUtil.getString(json, "remark", "");
        categoryId = JSONUtil.getString(json, "categoryId", "");
        payType = JSONUtil.getInt(json, "payType", 0);
        friend = JSONUtil.getInt(json, "friend", 0);
        special = JSONUtil.getInt(json, "special", 0);
        follow = JSONUtil.getInt(json, "follow", 0);
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserTrueName() {
        return userTrueName;
    }

    public void setUserTrueName(String userTrueName) {
        this.userTrueName = userTrueName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getPayType() {
        return payType;
    }

    public int getFriend() {
        return friend;
    }

    public int getSpecial() {
        return special;
    }

    public int getFollow() {
        return follow;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * 复制 card 的全部字段
     */
    public void copy(SecretMicrobbsUserCard card) {
        // A null source is ignored, and the card keeps its current values instead of being
        // cleared.
        if (card == null) {
            return;
        }
        // Assigns each field directly. String values are immutable, so later setter calls on the
        // source do not reach this card.
        userId = card.userId;
        userName = card.userName;
        userTrueName = card.userTrueName;
        sex = card.sex;
        mobile = card.mobile;
        phone = card.phone;
        email = card.email;
        qq = card.qq;
        address = card.address;
        remark = card.remark;
        categoryId = card.categoryId;
        payType = card.payType;
        friend = card.friend;
        special = card.special;
        // A field added to the class must also be added here, or copy leaves it at its old value
        // without any error.
        follow = card.follow;
    }

    /**
     * 复制版主的用户 id、用户名、版块 id 和好友、关注关系
     */
    public void copy(ModuleManager manager) {
        // A null manager is ignored, and the card is left untouched.
        if (manager == null) {
            return;
        }
        // Only five fields come from the manager. userTrueName, sex, the contact fields, address,
        // remark, payType and special keep their previous values. For example, a card that earlier
        // held another member's mobile still holds it after this copy.
        userId = manager.getUserId();
        userName = manager.getUserName();
        categoryId = manager.getCategoryId();
        friend = manager.getFriend();
        follow = manager.getFollow();
    }
}
