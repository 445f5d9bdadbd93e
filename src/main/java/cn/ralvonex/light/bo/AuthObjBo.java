/*
 * Holds a user's authorization record: a type, a description, two ID-card image strings, a close
 * reason, a QQ number, a status and a right flag. parse accepts either of two key names for the
 * type and for the description, and fills strings with optString. toJson writes only six fields,
 * leaving out status, userRight, mobile and tyNOType, so a toJson result parsed again yields
 * status 0 and userRight -1. mobile and tyNOType change only through setters.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthObjBo extends Entity implements JsonParsable {


    public static final long serialVersionUID = 1L;
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new AuthObjBo(jsonObject);
        }
    };
    /**
     * String type codes; nothing in this class compares them with typeId.
     */
    public static final String TYPE_COMMON =  "2";
    public static final String TYPE_BUSINESS =  "3";
    public static final String TYPE_LIVE =  "1";
    public static final String TYPE_ONCE_OPEN =  "4";

    /**
     * Values for userRight; -1, the field's start value, is neither.
     */
    public static final int HAS_RIGHT_YES = 1;
    public static final int HAS_RIGHT_NO = 0;

    /**
     * Values for status, numbered from 1. parse can also produce 0, and the field starts at -1.
     */
    public static final int STATUS_YES = 1;
    public static final int STATUS_NO = 2;
    public static final int STATUS_AUTHING = 3;
    public static final int STATUS_OLDUSER = 4;
    public static final int STATUS_BLACKLIST = 5;
    
    /**
     * typeId starts at 0, and status and userRight start at -1. parse replaces status with 0
     * when its key is missing, because optInt defaults to 0, and keeps userRight at -1 then.
     */
    private int    typeId=0;
    private String mark;
    private String idCardFrontImg;
    private String idCardBackImg;
    private String closeRightReason;
    private int    userRight =-1;//-1 没获取到后台权限
    private String qq;
    private String mobile;
    private String tyNOType;
    private int    status    =-1;

    public String getCloseRightReason() {
        return closeRightReason;
    }

    public String getIdCardBackImg() {
        return idCardBackImg;
    }

    public String getIdCardFrontImg() {
        return idCardFrontImg;
    }

    public String getMark() {
        return mark;
    }

    public String getMobile() {
        return mobile;
    }

    public String getQq() {
        return qq;
    }

    public int getStatus() {
        return status;
    }

    public String getTyNOType() {
        return tyNOType;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getUserRight() {
        return userRight;
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        // typeId wins over zhiboTypeId when both exist, and with neither key typeId keeps its
        // value. has is true for a key holding JSON null, and optInt then gives 0. Example:
        // {"zhiboTypeId":3} sets typeId to 3.
        if(jsonObject.has("typeId")){
        	  typeId = jsonObject.optInt("typeId");	
        }else if(jsonObject.has("zhiboTypeId")){
        	  typeId = jsonObject.optInt("zhiboTypeId");	
        }

        
      // mark uses the same fallback: mark first, then ralvonexNoDesc. With neither key, mark is left
      // unchanged.
      if(jsonObject.has("mark")){
    	   mark = jsonObject.optString("mark");
      }else if(jsonObject.has("ralvonexNoDesc")){
    	  mark = jsonObject.optString("ralvonexNoDesc");  
      }
        // optString returns an empty string for a missing key, so these four fields are never null
        // after parse.
        idCardFrontImg = jsonObject.optString("idCardFrontImg");
        idCardBackImg = jsonObject.optString("idCardBackImg");
        closeRightReason = jsonObject.optString("closeRightReason");
        qq = jsonObject.optString("qq");
        // After parse, a status of 0 can mean the key was missing; it matches no STATUS
        // constant. A missing userRight stays -1.
        status = jsonObject.optInt("status");
        userRight = jsonObject.optInt("userRight", -1);
    }


    public void setCloseRightReason(String closeRightReason) {
        this.closeRightReason = closeRightReason;
    }

    public void setIdCardBackImg(String idCardBackImg) {
        this.idCardBackImg = idCardBackImg;
    }

    public void setIdCardFrontImg(String idCardFrontImg) {
        this.idCardFrontImg = idCardFrontImg;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTyNOType(String tyNOType) {
        this.tyNOType = tyNOType;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setUserRight(int userRight) {
        this.userRight = userRight;
    }

    /**
     * Writes six fields. put with a null value removes the key, so unset strings are left out.
     */
    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("typeId", typeId);
        jsonObject.put("mark", mark);
        jsonObject.put("idCardFrontImg", idCardFrontImg);
        jsonObject.put("idCardBackImg", idCardBackImg);
        jsonObject.put("closeRightReason", closeRightReason);
        jsonObject.put("qq", qq);
    }

    public AuthObjBo() {
    }

    public AuthObjBo(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

    /**
     * Returns the same serialVersionUID constant as the field.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
