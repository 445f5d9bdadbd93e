/*
 * Holds a reply from the verify-code calls: a mobile token, a validate key and a list of user
 * strings. parse fills only those three fields from JSON, while countryCode, mobile and sId change
 * only through their setters. toJson writes back the same three fields and leaves out any that are
 * empty.
 */
package cn.ralvonex.light.register.entity;

import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdUser extends Entity implements JsonParsable {

    private String countryCode;
    private String mobile;
    private String mobileToken;
    private String validateKey;
    private List<String> users;
    private String sId;

    public ResetPwdUser(JSONObject jo) throws JSONException {
        parse(jo);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobileToken() {
        return mobileToken;
    }

    public List<String> getUsers() {
        return users;
    }

    public String getValidateKey() {
        return validateKey;
    }

    public String getsId() {
        return sId;
    }

    @Override
    public void parse(JSONObject inJsonObject) throws JSONException {

        if (inJsonObject.has("mobileToken")) {
            // has is checked before each read, so an absent key leaves the field null, and
            // optString does not throw when the key is present.
            setMobileToken(inJsonObject.optString("mobileToken"));
        }
        if (inJsonObject.has("validateKey")) {
            setValidateKey(inJsonObject.optString("validateKey"));
        }
        if (inJsonObject.has("users")) {
            JSONArray userJsonAry = inJsonObject.optJSONArray("users");
            // users is set only for a non-empty array. A missing, empty or non-array value leaves
            // it null, not an empty list.
            if (userJsonAry != null && userJsonAry.length() > 0) {
                List<String> tmpUserItems = new ArrayList<>(userJsonAry.length());
                for (int i = 0; i < userJsonAry.length(); i++) {
                    // getString turns elements that are not strings, such as numbers, into their
                    // text form.
                    tmpUserItems.add( userJsonAry.getString(i));
                }
                setUsers(tmpUserItems);
            }
        }
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobileToken(String mobileToken) {
        this.mobileToken = mobileToken;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public void setValidateKey(String validateKey) {
        this.validateKey = validateKey;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    @Override
    public void toJson(JSONObject outJsonObject) throws JSONException {
        if (!TextUtils.isEmpty(mobileToken))
            outJsonObject.put("mobileToken", mobileToken);
        if (!TextUtils.isEmpty(validateKey))
            outJsonObject.put("validateKey", validateKey);
        // A null or empty list writes no users key, mirroring parse, which never produces an empty
        // list.
        if(users != null && users.size() > 0){
            JSONArray array = new JSONArray();
            for(String item:users){
                array.put(item);
            }
            outJsonObject.put("users",array);
        }
    }

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject inJSONObject)
                throws JSONException {
            // identityVerifyCode and verifyCode in the repository both use this creator.
            return new ResetPwdUser(inJSONObject);
        }
    };
}
