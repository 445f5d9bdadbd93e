/*
 * Maps a flat JSON account record onto plain fields for the company profile, WeChat details, user
 * counters and the creating user. The JSON constructor and ENTITY_CREATOR both lead into parse,
 * which reads every field with lenient opt lookups, so a missing key takes a fixed fallback
 * instead of throwing. Setters and getters then read and overwrite those fields freely, and a
 * later parse call replaces all of them at once. Company keys use a company_ prefix with mixed
 * casing, while the remaining keys are camelCase.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class RalvonexAccountInfoBo extends Entity {

    /**
     * Builds an instance by calling the public JSON constructor, so it behaves the same as new
     * RalvonexAccountInfoBo(data).
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {

        @Override
        public Entity createFromJSONObject(JSONObject data) throws JSONException {
            return new RalvonexAccountInfoBo(data);
        }
    };
    /**
     * 账号Id
     */
    private int id;
    /**
     * 状态
     */
    private int status;
    /**
     * 公司Id
     */
    private int companyId;
    /**
     * 公司Logo
     */
    private String companyLogo;
    /**
     * 公司联系人手机号
     */
    private String companyMobilePhone;
    /**
     * 公司摘要
     */
    private String companySummary;
    /**
     * 营业执照
     */
    private String companyLicense;
    /**
     * 营业执照logo
     */
    private String companyLicenseLogo;
    /**
     * 工商营业执照
     */
    private String companyPic;
    /**
     * 公司地址
     */
    private String companyAddress;
    /**
     * 公司电话
     */
    private String companyTelephone;
    /**
     * 公司QQ
     */
    private String companyQQ;
    /**
     * 公司网址
     */
    private String companyWebSite;
    /**
     * 微信号
     */
    private String companyWeChat;
    /**
     * 微信名称
     */
    private String companyWeChatName;
    /**
     * 微信摘要
     */
    private String companyWeChatSummary;
    /**
     * 微信logo
     */
    private String companyWeChatLogo;
    /**
     * 微信二维码
     */
    private String companyWeChatQRcode;
    /**
     * 微信所有者
     */
    private String companyWeChatUser;
    /**
     * 企业简称
     */
    private String companySortName;
    /**
     * 企业名称
     */
    private String companyName;
    /**
     * 行业Id
     */
    private int industryId;
    /**
     * 被订阅数
     */
    private int subscribeNum;
    /**
     * Unlike the other String fields, this one and industrys fall back to null, not the empty
     * string, when parse finds no key.
     */
    private String industryName;
    private String industrys;
    /**
     * 备注
     */
    private String memo;
    /**
     * 审核标记
     */
    private String auditMark;
    /**
     * 审核状态
     */
    private int isCheck;
    /**
     * 其他公司Id
     */
    private int otherCompanyId;
    //天涯用户ID
    private int userId;
    // 公司用户昵称
    private String userName;
    // 作品数量
    private int worksNum;
    //关注数
    private int followCount;
    //粉丝数
    private int fansCount;
    //等级
    private int rankLevel;
    //收赏
    private int receiveShang;
    //送赏
    private int sendShang;
    //创建账号的天涯用户ID与昵称
    private int createTyUserId;
    /**
     * Paired with createTyUserId; parse reads it from the createTyUserName key and defaults to the
     * empty string.
     */
    private String createTyUserName;

    /**
     * Leaves every field at its Java default, so status and isCheck start at 0 here but at 1 after
     * parsing an object that lacks those keys, and Strings start null rather than empty.
     */
    public RalvonexAccountInfoBo() {
    }

    /**
     * Getters return whatever parse or a setter last stored; none of them trims or converts the
     * value.
     */
    public String getAuditMark() {
        return auditMark;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyLicense() {
        return companyLicense;
    }

    public String getCompanyLicenseLogo() {
        return companyLicenseLogo;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public String getCompanyMobilePhone() {
        return companyMobilePhone;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyPic() {
        return companyPic;
    }

    public String getCompanyQQ() {
        return companyQQ;
    }

    public String getCompanySortName() {
        return companySortName;
    }

    public String getCompanySummary() {
        return companySummary;
    }

    public String getCompanyTelephone() {
        return companyTelephone;
    }

    public String getCompanyWeChat() {
        return companyWeChat;
    }

    public String getCompanyWeChatLogo() {
        return companyWeChatLogo;
    }

    public String getCompanyWeChatName() {
        return companyWeChatName;
    }

    public String getCompanyWeChatQRcode() {
        return companyWeChatQRcode;
    }

    public String getCompanyWeChatSummary() {
        return companyWeChatSummary;
    }

    public String getCompanyWeChatUser() {
        return companyWeChatUser;
    }

    public String getCompanyWebSite() {
        return companyWebSite;
    }

    public int getCreateTyUserId() {
        return createTyUserId;
    }

    public String getCreateTyUserName() {
        return createTyUserName;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getId() {
        return id;
    }

    public int getIndustryId() {
        return industryId;
    }

    /**
     * May return null after parse when the industryName key was absent, unlike most String getters
     * here.
     */
    public String getIndustryName() {
        return industryName;
    }

    public String getIndustrys() {
        return industrys;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public String getMemo() {
        return memo;
    }

    public int getOtherCompanyId() {
        return otherCompanyId;
    }

    public int getRankLevel() {
        return rankLevel;
    }

    public int getReceiveShang() {
        return receiveShang;
    }

    public int getSendShang() {
        return sendShang;
    }

    public int getStatus() {
        return status;
    }

    public int getSubscribeNum() {
        return subscribeNum;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getWorksNum() {
        return worksNum;
    }

    /**
     * Each lookup uses opt with an explicit fallback: optInt returns the fallback when the key is
     * absent or its value is not numeric, and accepts a numeric string, while optString returns
     * the fallback when the key is absent. For example, parsing {"id": "7", "company_name": "A"}
     * gives id 7, companyName A, status 1, isCheck 1, industryName null, memo the empty string and
     * every counter 0.
     */
    public void parse(JSONObject data) throws JSONException {
        // id falls back to 0, so a record without an id cannot be told apart from one whose id is
        // 0.
        id = data.optInt("id", 0);
        // Status falls back to 1, not 0, when the key is absent; isCheck does the same, and every
        // other int falls back to 0.
        status = data.optInt("status", 1);
        // Keys from here to company_name are matched case-sensitively, so company_WeChat and
        // company_wechat are different keys and a casing mismatch quietly yields the empty string.
        companyId = data.optInt("company_id", 0);
        companyLogo = data.optString("company_logo", "");
        // company_mobilePhone and company_webSite keep an inner capital letter, unlike most other
        // company_ keys.
        companyMobilePhone = data.optString("company_mobilePhone", "");
        companySummary = data.optString("company_summary", "");
        companyLicense = data.optString("company_license", "");
        companyLicenseLogo = data.optString("company_license_logo", "");
        companyPic = data.optString("company_pic", "");
        companyAddress = data.optString("company_address", "");
        companyTelephone = data.optString("company_telephone", "");
        companyQQ = data.optString("company_qq", "");
        companyWebSite = data.optString("company_webSite", "");
        // The WeChat group mixes separators: company_WeChatName has none, while
        // company_WeChat_summary, _logo, _QRcode and _user use underscores, so each key must be
        // copied exactly.
        companyWeChat = data.optString("company_WeChat", "");
        companyWeChatName = data.optString("company_WeChatName", "");
        companyWeChatSummary = data.optString("company_WeChat_summary", "");
        companyWeChatLogo = data.optString("company_WeChat_logo", "");
        companyWeChatQRcode = data.optString("company_WeChat_QRcode", "");
        companyWeChatUser = data.optString("company_WeChat_user", "");
        companySortName = data.optString("company_sortName", "");
        companyName = data.optString("company_name", "");
        // Key style switches to camelCase without the company_ prefix from this line onward.
        industryId = data.optInt("industryId", 0);
        subscribeNum = data.optInt("subscribeNum", 0);
        industryName = data.optString("industryName", null);
        industrys = data.optString("industrys", null);
        memo = data.optString("memo", "");
        auditMark = data.optString("auditMark", "");
        isCheck = data.optInt("isCheck", 1);
        otherCompanyId = data.optInt("otherCompanyId", 0);
        // The counters below are stored as read with no range check, so zero or negative values
        // from the JSON pass through unchanged.
        userId = data.optInt("userId", 0);
        // userName falls back to the empty string, so an absent name and an empty name look the
        // same after parsing.
        userName = data.optString("userName", "");
        worksNum = data.optInt("worksNum", 0);
        followCount = data.optInt("followCount", 0);
        fansCount = data.optInt("fansCount", 0);
        rankLevel = data.optInt("rankLevel", 0);
        receiveShang = data.optInt("receiveShang", 0);
        sendShang = data.optInt("sendShang", 0);
        // createTyUserId and createTyUserName are read independently, so one can be present while
        // the other falls back to 0 or the empty string.
        createTyUserId = data.optInt("createTyUserId", 0);
        createTyUserName = data.optString("createTyUserName", "");
    }

    /**
     * Setters assign the given value without validation, including null for String fields, and any
     * later parse call overwrites them.
     */
    public void setAuditMark(String value) {
        this.auditMark = value;
    }

    public void setCompanyAddress(String value) {
        this.companyAddress = value;
    }

    public void setCompanyId(int value) {
        this.companyId = value;
    }

    public void setCompanyLicense(String value) {
        this.companyLicense = value;
    }

    public void setCompanyLicenseLogo(String value) {
        this.companyLicenseLogo = value;
    }

    public void setCompanyLogo(String value) {
        this.companyLogo = value;
    }

    public void setCompanyMobilePhone(String value) {
        this.companyMobilePhone = value;
    }

    public void setCompanyName(String value) {
        this.companyName = value;
    }

    public void setCompanyPic(String value) {
        this.companyPic = value;
    }

    public void setCompanyQQ(String value) {
        this.companyQQ = value;
    }

    public void setCompanySortName(String value) {
        this.companySortName = value;
    }

    public void setCompanySummary(String value) {
        this.companySummary = value;
    }

    public void setCompanyTelephone(String value) {
        this.companyTelephone = value;
    }

    public void setCompanyWeChat(String value) {
        this.companyWeChat = value;
    }

    public void setCompanyWeChatLogo(String value) {
        this.companyWeChatLogo = value;
    }

    public void setCompanyWeChatName(String value) {
        this.companyWeChatName = value;
    }

    public void setCompanyWeChatQRcode(String value) {
        this.companyWeChatQRcode = value;
    }

    public void setCompanyWeChatSummary(String value) {
        this.companyWeChatSummary = value;
    }

    public void setCompanyWeChatUser(String value) {
        this.companyWeChatUser = value;
    }

    public void setCompanyWebSite(String value) {
        this.companyWebSite = value;
    }

    public void setCreateTyUserId(int value) {
        this.createTyUserId = value;
    }

    public void setCreateTyUserName(String value) {
        this.createTyUserName = value;
    }

    public void setFansCount(int value) {
        this.fansCount = value;
    }

    public void setFollowCount(int value) {
        this.followCount = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setIndustryId(int value) {
        this.industryId = value;
    }

    public void setIndustryName(String value) {
        this.industryName = value;
    }

    public void setIndustrys(String value) {
        this.industrys = value;
    }

    public void setIsCheck(int value) {
        this.isCheck = value;
    }

    public void setMemo(String value) {
        this.memo = value;
    }

    public void setOtherCompanyId(int value) {
        this.otherCompanyId = value;
    }

    public void setRankLevel(int value) {
        this.rankLevel = value;
    }

    public void setReceiveShang(int value) {
        this.receiveShang = value;
    }

    public void setSendShang(int value) {
        this.sendShang = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void setSubscribeNum(int value) {
        this.subscribeNum = value;
    }

    public void setUserId(int value) {
        this.userId = value;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public void setWorksNum(int value) {
        this.worksNum = value;
    }

    /**
     * Runs parse on the given object; the opt lookups parse uses do not throw on a missing key, so
     * an absent field never aborts construction.
     */
    public RalvonexAccountInfoBo(JSONObject data) throws JSONException {
        parse(data);
    }
}
