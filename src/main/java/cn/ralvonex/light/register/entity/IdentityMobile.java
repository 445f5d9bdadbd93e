/*
 * Holds a mobile number and a type string read from JSON, and declares KEY with three type
 * strings: open, update and validate. ENTITY_CREATOR builds instances through the constructor,
 * which never throws.
 */
package cn.ralvonex.light.register.entity;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityMobile extends Entity implements JsonParsable {

    public static final String KEY = "mobile_binding_type";
    public static final String TYPE_OPEN = "open";
    public static final String TYPE_UPDATE = "update";
    public static final String TYPE_VALIDATE = "validate";

    private String mobile;
    private String type;

    public IdentityMobile(JSONObject jo) {
        // A JSONException is printed and swallowed here, so the object is still returned with
        // whatever fields were read before the failure, and ENTITY_CREATOR never sees the
        // exception.
        try {
            parse(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getMobile() {
        return mobile;
    }

    public String getType() {
        return type;
    }

    @Override
    public void parse(JSONObject inJsonObject) throws JSONException {
        if (inJsonObject.has("type")) {
            this.type = inJsonObject.getString("type");
        }
        if (inJsonObject.has("mobile")) {
            this.mobile = inJsonObject.getString("mobile");
        }
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void toJson(JSONObject outJsonObject) throws JSONException {
        // Both keys are always put, but with org.json a null value removes the key, so a field
        // that was never read is simply absent from the output.
        outJsonObject.put("type", type);
        outJsonObject.put("mobile", mobile);
    }

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject inJSONObject)
                throws JSONException {
            return new IdentityMobile(inJSONObject);
        }
    };

}
