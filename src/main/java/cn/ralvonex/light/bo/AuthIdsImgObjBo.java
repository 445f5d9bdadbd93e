/*
 * Holds three image strings for an identity-card check, one per field, and maps them to and from
 * JSON keys of the same names. parse fills each field with an empty string when its key is
 * missing, so no field is null after parse. The empty and three-argument constructors can leave
 * them null.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthIdsImgObjBo extends Entity implements JsonParsable {
    public static final long serialVersionUID = 1L;
    public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new AuthIdsImgObjBo(jsonObject);
        }
    };
    private String idCardImgZm;
    private String idCardImgFm;
    private String idCardImgSz;

    public String getIdCardImgFm() {
        return idCardImgFm;
    }

    public String getIdCardImgSz() {
        return idCardImgSz;
    }

    public String getIdCardImgZm() {
        return idCardImgZm;
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        // The fallback "" is passed to JSONUtil, so a missing key is read as an empty string, not
        // null.
        idCardImgZm = JSONUtil.getString(jsonObject, "idCardImgZm", "");
        idCardImgFm = JSONUtil.getString(jsonObject, "idCardImgFm", "");
        idCardImgSz = JSONUtil.getString(jsonObject, "idCardImgSz", "");
    }

    public void setIdCardImgFm(String imgFm) {
        idCardImgFm = imgFm;
    }

    public void setIdCardImgSz(String imgSz) {
        idCardImgSz = imgSz;
    }

    public void setIdCardImgZm(String imgZm) {
        idCardImgZm = imgZm;
    }

    /**
     * Writes the three keys. org.json's put drops a key whose value is null, so a field that was
     * never set is left out.
     */
    @Override
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("idCardImgZm", idCardImgZm);
        jsonObject.put("idCardImgFm", idCardImgFm);
        jsonObject.put("idCardImgSz", idCardImgSz);
    }

    public AuthIdsImgObjBo() {

    }

    /**
     * Stores the given strings as they are, null included, without any check.
     */
    public AuthIdsImgObjBo(String imgZm, String imgFm, String imgSz) {
        idCardImgZm = imgZm;
        idCardImgFm = imgFm;
        idCardImgSz = imgSz;
    }

    /**
     * Public and throwing: a JSONException from parse reaches the caller.
     */
    public AuthIdsImgObjBo(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }
}
