/*
 * Describes an expert who can be invited to answer, read from the expertName, expertId, price and
 * remark keys. The JSON constructor uses org.json opt methods, so missing keys give an empty
 * string or 0 instead of throwing. isInvited is never read from JSON and changes only through
 * setInvited. The FLAG_ constants name the values of flag.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请回答用户
 *
 */
public class Responder extends Entity {
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new Responder(json);
        }
    };
    // 专家名字
    private String name;
    // 专家id
    private int id;
    /**
     * Carries the state coded by the FLAG_ constants; it is 0 when the key is absent.
     */
    private int flag;
    // 专家邀请费用
    private int inviteFee;
    // 专家描述
    private String desc;
    private String tagName;
    // 是否是已经邀请的
    private boolean isInvited;

    // 0无人邀请 1被邀请中 2已被回答
    public static final int FLAG_NO_INVITED = 0;
    public static final int FLAG_INVITED = 1;
    public static final int FLAG_RESPONDED = 2;

    public Responder(JSONObject json) {
        name = json.optString("expertName");
        id = json.optInt("expertId");
        flag = json.optInt("flag");
        // optInt truncates a fractional price, e.g. 9.5 becomes inviteFee 9.
        inviteFee = json.optInt("price");
        desc = json.optString("remark");
        tagName = json.optString("tagName");
    }

    public String getDesc() {
        return desc;
    }

    public int getFlag() {
        return flag;
    }

    public int getId() {
        return id;
    }

    public int getInviteFee() {
        return inviteFee;
    }

    public String getName() {
        return name;
    }

    public String getTagName() {
        return tagName;
    }

    public boolean isInvited() {
        return isInvited;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInviteFee(int inviteFee) {
        this.inviteFee = inviteFee;
    }

    public void setInvited(boolean isInvited) {
        this.isInvited = isInvited;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public Responder() {

    }
}
