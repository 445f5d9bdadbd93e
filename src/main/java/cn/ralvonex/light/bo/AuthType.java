/*
 * Holds one certification tag record (id, tag name, code, group id, per-level value and platform
 * number) and converts it to and from org.json objects. ENTITY_CREATOR and the JSONObject
 * constructor both go through parse, which reads each key through JSONUtil, passing -1 as the
 * fallback for int fields and an empty string for text fields. toJson writes the same six key
 * names that parse reads.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证标签list
 *
 */
public class AuthType extends Entity implements JsonParsable {

    public static final long serialVersionUID = 1L;

    private int id;

    //认证标签名
    private String typeName;

    //认证标识（编码）
    private String mark;

    //认证分组ID
    private int groupId;

    //n级认证时，第n级关联值
    private String typeValue;

    //适用平台编号
    private int platType;

    /**
     * Factory for generic JSON-to-entity code. It only delegates to the parsing constructor, so
     * any JSONException from parse reaches the caller.
     */
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new AuthType(jsonObject);
        }
    };

    public int getGroupId() {
        return groupId;
    }

    public int getId() {
        return id;
    }

    public String getMark() {
        return mark;
    }

    public int getPlatType() {
        return platType;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeValue() {
        return typeValue;
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        // The int fallbacks are -1 rather than 0, so a record missing "id", "groupId" or
        // "platType" reports -1 from the matching getter.
        this.id =  JSONUtil.getInt(jsonObject, "id", -1);
        this.typeName = JSONUtil.getString(jsonObject, "typeName", "");
        this.mark = JSONUtil.getString(jsonObject, "mark", "");
        this.groupId = JSONUtil.getInt(jsonObject, "groupId", -1);
        this.typeValue = JSONUtil.getString(jsonObject, "typeValue", "");
        this.platType = JSONUtil.getInt(jsonObject, "platType", -1);
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setPlatType(int platType) {
        this.platType = platType;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }

    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        // Writes the raw field values with no defaulting. An instance from the no-arg constructor
        // therefore emits 0 for the ints and hands null strings to put.
        jsonObject.put("id", this.id);
        jsonObject.put("typeName", this.typeName);
        jsonObject.put("mark", this.mark);
        jsonObject.put("groupId", this.groupId);
        jsonObject.put("typeValue", this.typeValue);
        jsonObject.put("platType", this.platType);
    }


    /**
     * Leaves every field at its Java default (0 or null), unlike parse, which uses -1 and empty
     * strings.
     */
    public AuthType() {

    }

    public AuthType(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

}
