/*
 * Parses the payee of a tribe tip from JSON into two strings, with a getter and setter for each.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.JSONUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部落打赏的收款方：收款人名称与商户号
 */
public class DashangBo extends Entity {

    private static final long serialVersionUID = 1L;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new DashangBo(json);
        }
    };

    /**
     * The field keeps the JSON key name getName, so its accessors come out as getGetName and
     * setGetName.
     */
    private String getName;
    private String merNum;

    public DashangBo() {
    }

    public DashangBo(JSONObject json) throws JSONException {
        // Both keys are read through JSONUtil with an empty string passed as the default; a
        // DashangBo from the no-arg constructor holds null in both fields instead.
        getName = JSONUtil.getString(json, "getName", "");
        merNum = JSONUtil.getString(json, "merNum", "");
    }

    public String getGetName() {
        return getName;
    }

    public void setGetName(String getName) {
        this.getName = getName;
    }

    public String getMerNum() {
        return merNum;
    }

    public void setMerNum(String merNum) {
        this.merNum = merNum;
    }
}
