/*
 * Holds three verification attributes as strings: the type, the description and the b-type code.
 * parse reads them with optString, so a missing key yields "" rather than an exception, even
 * though parse and the constructor declare JSONException.
 */
package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户认证业务对象
 * 
 */
public final class UserVerify extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * #0无认证,1个人认证.2机构，3 个人魅力会员 ; "vd":"天涯杂谈版主", //认证描述 "btype":"0" //1为手机认证
     */

    private String vtype;
    private String vd;
    private String btype;

    public String getBtype() {
        return btype;
    }

    public String getVd() {
        return vd;
    }

    public String getVtype() {
        return vtype;
    }

    public void setBtype(String btype) {
        this.btype = btype;
    }

    public void setVd(String vd) {
        this.vd = vd;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public UserVerify() {
    }

    /**
     * The codes stay strings, so callers compare text such as "1", not ints.
     */
    private void parse(JSONObject obj) throws JSONException {
        vtype = obj.optString("vtype");
        vd = obj.optString("vd");
        btype = obj.optString("btype");
    }

    public UserVerify(JSONObject obj) throws JSONException {
        parse(obj);
    }
}
