package cn.ralvonex.bo;

import org.json.JSONException;
import org.json.JSONObject;

public class TyAccountBo extends Entity {
    private static final long serialVersionUID = 1L;
    /** 用户id */
    private int userId;
    /** 公司id */
    private int companyId;
    /** 公司名字 */
    private String name;

    /** 企业标识 **/
    private String logo;

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject json) throws JSONException {
            return new TyAccountBo(json);
        }
    };

    public TyAccountBo() {
        super();
    }

    /**
     * The JSON key names differ from the field names: ty_id becomes userId, and the company_* keys
     * fill companyId, name and logo. All four are required, and any missing key throws
     * JSONException and aborts construction.
     */
    private void parse(JSONObject obj) throws JSONException {
        this.userId = obj.getInt("ty_id");
        this.companyId = obj.getInt("company_id");
        this.name = obj.getString("company_name");
        this.logo = obj.getString("company_logo");
    }

    /**
     * @return 返回 companyId
     */
    public int getCompanyId() {
        // This is per-account, unlike the static companyId shared across RalvonexUserBo instances.
        return companyId;
    }

    /**
     * @return 返回 logo
     */
    public String getLogo() {
        return logo;
    }

    /**
     * @return 返回 name
     */
    public String getName() {
        return name;
    }

    /**
     * @return 返回 userId
     */
    public int getUserId() {
        return userId;
    }

    /**
     * @param companyId
     *            要设置的 companyId
     */
    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    /**
     * @param logo
     *            要设置的 logo
     */
    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * @param name
     *            要设置的 name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param userId
     *            要设置的 userId
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Parses the same way as ENTITY_CREATOR, and like it, fails on any missing key.
     */
    public TyAccountBo(JSONObject obj) throws JSONException {
        parse(obj);
    }
}
