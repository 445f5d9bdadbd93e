/*
 * Builds requests for the user-account server endpoints and hands them to TyClientDataUtils, which
 * returns a ClientRecvObject. The endpoints cover registration, SMS and image codes, several login
 * flows, the blacklist, online status, profile updates and mobile-identity binding. Each method
 * reads a base URL from ConfigurationFactory settings: getServiceUrl for plain paths,
 * getHttpsServiceUrl for the "ssl/" paths. It appends an endpoint path and query text, optionally
 * fills a form map, and picks a response parser. Session state travels as the cookie of a passed
 * User, and sid-carrying calls go through the AboutSid helpers. Short overloads delegate with an
 * empty sid, and some login calls write a password back into the returned User.
 */
package cn.ralvonex.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.BindMobileBo;
import cn.ralvonex.bo.BriefUserInfo;
import cn.ralvonex.bo.CityBo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.FastRegisterUser;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.MainAccountBo;
import cn.ralvonex.bo.MobileMainUidBo;
import cn.ralvonex.bo.Register;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserAccount;
import cn.ralvonex.bo.UserBlackRelation;
import cn.ralvonex.bo.UserFootprint;
import cn.ralvonex.bo.UserInfoBo;
import cn.ralvonex.bo.UserRegCode;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.log.Log;
import cn.ralvonex.user.UserEncryptUtil;
import cn.ralvonex.util.CompressEncrypt;
import cn.ralvonex.util.MD5Util;
import cn.ralvonex.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserConnector {

    /**
     * Tag for the Log.v calls that print the login URL in fastLogin and loginEncrypt.
     */
    private static final String TAG = "UserConnector";

    /**
     * Paths are relative to the base URL from settings. Paths that end in "?" are followed
     * directly by the first parameter name. Paths without one either get "?" appended by their
     * method or are sent with no query at all.
     */
    private static final String USER_ISREG = "userStand/isReg";
    private static final String USER_REGCODE = "userStand/createMobileValidateCode?";

    private static final String USER_REG_CHECKPICTURECODE = "proxy/validateCode/checkValidateCode?";
    private static final String USER_REG_PICTURECODE = "proxy/validateCode/createWirelessValidateCode?";
    private static final String USER_REGNEW = "userStand/register?";
    private static final String USER_ACTIVE = "userStand/active";
    private static final String USER_LOGOUT = "userStand/logout?";
    private static final String USER_USERINFO_BYID = "userStand/userInfo";
    private static final String USER_IS_ONLINEEX = "userStand/isOnlineEx";
    private static final String USER_USERINFO_BYNAME = "userStand/userName";
    private static final String USER_ADD_BLACK = "proxy/qing/addBlack?";
    private static final String USER_DELETE_BLACK = "proxy/qing/deleteBlack?";
    private static final String LOGIN_REGISTER_FOOTPRINT = "userStand/getCurrentTime?";
    // 获取主用户结果
    private static final String USER_GET_MOBILE_MAIN_UID = "proxy/mobileIdentity/getMobileMainUid?";
    // 通过手机号码获取所使用id列表
    private static final String USER_GET_USER_BY_MOBILE = "proxy/mobileIdentity/getUsersByMobile?";
    // 设置主用户id
    private static final String USER_SET_MOBILE_MAIN_UID = "proxy/mobileIdentity/setMobileMainUid?";
    // 校验本地的验证码
    private static final String USER_VERIFY_MOBILE_VALIDATE_CODE = "proxy/mobileIdentity/verifyMobileValidateCode?";
    // 判断用户是否在黑名单
    private static final String USER_IN_BLACK = "proxy/qing/isBlack?";
    // 判断是否快速注册用户
    private static final String USER_IS_FAST_REGISTER = "proxy/user/easyRegUser?";
    // 修改快速注册用户名
    private static final String USER_CHANGE_FAST_REGISTER_NAME = "proxy/user/userReName?";

    private static final String USER_CITY = "focusStand/regCity";

    private static final String USER_ACTIVEEMAIL = "userStand/activeEmail";

    private static final String USER_GETSUGGESTNAME = "userStand/getSuggestUserName";
    private static final String USER_HTTPS_LOGIN = "ssl/login.do";
    private static final String USER_HTTPS_LOGINOPEN = "ssl/thirdLogin.do";

    private static final String USER_UPDATE = "userStand/updateUserInfo";

    private static final String USER_ISACTIVE = "userStand/isActiveUser";

    private static final String CHECK_USERMOBILE = "userStand/isMobileBinded";
    private static final String USER_HASAVATAR = "headerImg/selectMulti";

    private static final String USER_ISONLINE = "userStand/isOnline?";

    private static final String USER_ISMOBILEBINDED = "userStand/isMobileBinded";

    private static final boolean sIsUseHttps = true;

    // 主账号激活
    public static ClientRecvObject active(Context ctx, int userid, String username, String mobileno) {
        // Even though this is a POST, every value goes into the query string. The form map stays
        // empty.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        url.append(USER_ACTIVE);
        // The digest input is the username, the numeric id, the mobile number and
        // UserEncryptUtil's check string, joined with no separators in that order. For "amy", 42
        // and "555" the hashed text is "amy42555" followed by the check string. The digest uses
        // the raw username, while the query below carries its URL-encoded form.
        String checkStr = MD5Util.MD5(username + userid + mobileno + UserEncryptUtil.getUserCheckString());
        Map<String, String> form = new HashMap<String, String>();
        url.append("?userName=").append(Utils.encodeURL(username));
        url.append("&userId=").append(userid);
        // The mobile number is appended without URL encoding.
        url.append("&mobileNo=").append(mobileno);
        url.append("&cstr=").append(checkStr);
        // The response is parsed with Register.ENTITY_CREATOR. No cookie is sent.
        return TyClientDataUtils.postDataFromServer(ctx, url.toString(), null, form,
                Register.ENTITY_CREATOR);
    }

    // 通过邮箱激活
    public static ClientRecvObject activeEmail(Context ctx, int userid, String username,
            String email) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        url.append(USER_ACTIVEEMAIL);
        // Same digest scheme as active, with the email in place of the mobile number. The email is
        // appended unencoded below, so its characters reach the query as given.
        String checkStr = MD5Util.MD5(username + userid + email + UserEncryptUtil.getUserCheckString());
        Map<String, String> form = new HashMap<String, String>();
        url.append("?userName=").append(Utils.encodeURL(username));
        url.append("&userId=").append(userid);
        url.append("&email=").append(email);
        url.append("&cstr=").append(checkStr);
        return TyClientDataUtils.postDataFromServer(ctx, url.toString(), null, form,
                Register.ENTITY_CREATOR);
    }

    // 添加到黑名单
    public static ClientRecvObject addUserToBlack(Context ctx, int blackUserId, User loginUser) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        // The id follows the "?" that ends USER_ADD_BLACK directly.
        url.append(USER_ADD_BLACK).append("blackUserId=").append(blackUserId);

        // A null loginUser sends the request with no cookie. Passing a null parser leaves only the
        // status in the returned object.
        String cookie = loginUser == null ? null : loginUser.getCookie();
        return TyClientDataUtils.getServerData(ctx, url.toString(), cookie, null);
    }

    // 修改用户昵称
    public static ClientRecvObject changeFastRegisterUserName(Context ctx, User loginUser,
            String newName) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        // The new name is URL-encoded, so spaces or non-ASCII names survive the query string.
        url.append(USER_CHANGE_FAST_REGISTER_NAME).append("newName=")
                .append(Utils.encodeURL(newName));
        // loginUser is dereferenced unconditionally here, so it must be non-null.
        ClientRecvObject object = TyClientDataUtils.getServerData(ctx, url.toString(),
                loginUser.getCookie(), User.ENTITY_CREATOR);
        // On success, the returned User's name and cookie are copied into the caller's loginUser
        // in place. A field that comes back empty keeps its old value, so the session object is
        // only ever updated, never blanked.
        if (object != null && object.isSuccess()) {
            Object obj = object.getClientData();
            if (obj != null && (obj instanceof User)) {
                User user = (User) obj;
                if (!TextUtils.isEmpty(user.getUserName())) {
                    loginUser.setUserName(user.getUserName());
                }
                if (!TextUtils.isEmpty(user.getCookie())) {
                    loginUser.setCookie(user.getCookie());
                }
            }
        }
        return object;
    }

    // 检测用户名会否可用
    public static ClientRecvObject checkName(Context ctx, String username) {
        // An empty sid makes the three-argument checkName leave out its "&sid=" parameter.
        return checkName(ctx, username, "");
    }

    // 检测图形验证码是否正确
    public static ClientRecvObject checkPictureCode(Context ctx, String code, String vkey) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        url.append(USER_REG_CHECKPICTURECODE);
        // Code and key are appended without URL encoding. No parser is passed, so only the result
        // status is available.
        url.append("code=").append(code);
        url.append("&key=").append(vkey);

        return TyClientDataUtils.getServerData(ctx, url.toString(), null, null);
    }

    // 检测用户是否绑定了手机
    public static ClientRecvObject checkUserMobile(Context ctx, User loginUser,
            JsonCreator.EntityJsonCreator jsonCreator) {
        // The caller chooses how the response is parsed. loginUser must be non-null because its
        // cookie is read directly.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        url.append(CHECK_USERMOBILE);
        return TyClientDataUtils.getServerData(ctx, url.toString(), loginUser.getCookie(),
                jsonCreator);
    }

    // 快速登录
    public static ClientRecvObject fastLogin(Context ctx, String userName, String password,
            User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx)
                .getHttpsServiceUrl());
        url.append(USER_HTTPS_LOGIN);
        // With no name given, the stored credentials of user are reused. Its password is sent
        // exactly as stored, without the CompressEncrypt decryption that login applies.
        if (TextUtils.isEmpty(userName) && user != null) {
            userName = user.getUserName();
            password = user.getPassword();
        }
        Map<String, String> form = new HashMap<String, String>();
        // Only non-empty values become form fields. The password is posted under "dPassword", the
        // same field loginEncrypt uses.
        if (!TextUtils.isEmpty(userName)) {
            form.put("userName", userName);
        }
        if (!TextUtils.isEmpty(password)) {
            form.put("dPassword", password);
        }
        // The saved login key and cookie are attached only when no password was passed or the
        // passed one equals the stored one. For example, a newly typed password "b" against stored
        // "a" sends neither, and neither does "" against "a", because "" is not null.
        if (user != null) {
            String oldPassword = user.getPassword();
            if (password == null || oldPassword != null && oldPassword.equals(password)) {
                String loginKey = user.getLoginKey();
                if (!TextUtils.isEmpty(loginKey)) {
                    form.put("key", loginKey);
                }
                form.put("loginCookie", user.getCookie());
            }
        }
        Log.v(TAG, url.toString());

        // Uses postDataForLogin rather than the sid-aware helper that login and loginEncrypt use.
        ClientRecvObject result = TyClientDataUtils.postDataForLogin(ctx, url.toString(), null,
                form, User.ENTITY_CREATOR);
        // On success, the password that was sent is stored on the returned User. A later call with
        // an empty name can then resend it through the user branch above. The client data is cast
        // to User without a type check.
        if (!TextUtils.isEmpty(password) && result != null && result.isSuccess()) {
            // 在返回的用户对象中放入密码
            User resultUser = (User) result.getClientData();
            resultUser.setPassword(password);
        }
        return result;
    }

    // 快速登录https
    public static ClientRecvObject fastLoginOpenHttps(final Context ctx, String oauth,
            final long expire, final String openid, String platform) {
        StringBuilder c = new StringBuilder(ConfigurationFactory.getSetting(ctx)
                .getHttpsServiceUrl());
        c.append(USER_HTTPS_LOGINOPEN);
        Map<String, String> forms = new HashMap<String, String>();

        // Token, openid and platform are appended unencoded. The form map is sent empty.
        c.append("?accessToken=");
        c.append(oauth);

        c.append("&expiresIn=");
        // expire is an absolute time in epoch milliseconds, while the server receives seconds
        // remaining. Integer division truncates, so an expiry 90,500 ms away gives 90.
        long expiresInSec = (expire - System.currentTimeMillis()) / 1000L;
        c.append(expiresInSec);

        c.append("&openId=");
        c.append(openid);

        c.append("&appId=");
        c.append(platform);

        return TyClientDataUtils.postDataForLogin(ctx, c.toString(), null, forms,
                User.ENTITY_CREATOR);
    }

    // 快速注册
    public static ClientRecvObject fastRegister(final Context ctx, String mobile, String code,
            String pwd, String vkey, String vcode, String sid) {
        // An empty userName means no "userName" field is sent, and true makes
        // regWithOptionalParams send quick=1.
        return regWithOptionalParams(ctx, "", pwd, mobile, code, vcode, vkey, "MobileEasyReg", sid,
                true);
    }

    // 获取城市编号
    public static ClientRecvObject getCity(final Context ctx) {
        StringBuilder c = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        c.append(USER_CITY);

        // Sent without a cookie and parsed with CityBo.ENTITY_CREATOR.
        return TyClientDataUtils.getServerData(ctx, c.toString(), null, CityBo.ENTITY_CREATOR);
    }

    /**
     * Looks up the main uid for a mobile number. The number is appended unencoded, and loginUser
     * must be non-null for its cookie. Parsed with MobileMainUidBo.ENTITY_CREATOR.
     */
    public static ClientRecvObject getMobileMainUid(final Context ctx, String mobile,
            final User loginUser) {
        StringBuilder c = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        c.append(USER_GET_MOBILE_MAIN_UID);
        c.append("mobile=");
        c.append(mobile);
        return TyClientDataUtils.getServerData(ctx, c.toString(), loginUser.getCookie(),
                MobileMainUidBo.ENTITY_CREATOR);
    }

    // 获取手机验证码
    public static ClientRecvObject getRegCode(Context ctx, String mobile, String user) {
        // Delegates with an empty sid, so the four-argument getRegCode adds no "&sid=".
        return getRegCode(ctx, mobile, user, "");
    }

    /**
     * The sid is URL-encoded and sent as "__sid", the name every ssl/ endpoint here uses, while
     * plain-service calls use "sid". No parser is passed.
     */
    public static ClientRecvObject getRegCodeEx(Context ctx, String mobile, String sid) {
        StringBuilder c = new StringBuilder(ConfigurationFactory.getSetting(ctx)
                .getHttpsServiceUrl());
        c.append("ssl/sendSMSCode.do?");
        c.append("mobile=");
        c.append(mobile);
        if (!TextUtils.isEmpty(sid)) {
            String encode = Utils.encodeURL(sid);
            c.append("&__sid=");
            c.append(encode);
        }

        return TyClientDataUtils.getServerDataAboutSid(ctx, c.toString(), null, null);
    }

    // 快速注册时获取短信验证码
    public static ClientRecvObject getRegCodeExQuick(Context ctx, String mobile, String sid) {
        // Builds exactly the same request as getRegCodeEx: same endpoint, same parameters, same
        // helper.
        StringBuilder c = new StringBuilder(ConfigurationFactory.getSetting(ctx)
                .getHttpsServiceUrl());
        c.append("ssl/sendSMSCode.do?");
        c.append("mobile=");
        c.append(mobile);
        if (!TextUtils.isEmpty(sid)) {
            String encode = Utils.encodeURL(sid);
            c.append("&__sid=");
            c.append(encode);
        }

        return TyClientDataUtils.getServerDataAboutSid(ctx, c.toString(), null, null);
    }

    // 获取图片验证码
    public static ClientRecvObject getRegPictureCode(Context ctx) {
        // The empty sid leaves the image-code URL ending in "?" with no parameters.
        return getRegPictureCode(ctx, "");
    }

    // download verify code file when add friend
    public static ClientRecvObject getRegPictureCodeAddFriend(Context ctx) {
        // Unlike getRegPictureCode, this uses the plain service base and the
        // createWirelessValidateCode path, yet parses with the same UserRegCode.ENTITY_CREATOR.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        url.append(USER_REG_PICTURECODE);
        url.append("String=").append("android").append("&appId");
        return TyClientDataUtils.getServerData(ctx, url.toString(), null,
                UserRegCode.ENTITY_CREATOR);

    }

    // 获取推荐的用户名
    public static ClientRecvObject getSuggestName(Context ctx, String username) {
        // Delegates with an empty sid, so no "&sid=" is appended.
        return getSuggestName(ctx, username, "");
    }

    // 获取绑定了该手机号码的id
    public static ClientRecvObject getUserAccountByMobileNumber(final Context ctx, String mobile,
            final User loginUser) {
        StringBuilder c = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        c.append(USER_GET_USER_BY_MOBILE);
        c.append("mobile=");
        c.append(mobile);
        // Uses getEntityList instead of getServerData, so each account in the response goes
        // through UserAccount.ENTITY_CREATOR. loginUser must be non-null.
        return TyClientDataUtils.getEntityList(ctx, c.toString(), loginUser.getCookie(),
                UserAccount.ENTITY_CREATOR);
    }

    // 获取用户信息
    public static ClientRecvObject getUserInfo(Context ctx, int userid) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        // Looks up by numeric id without a cookie, unlike the name-based getUserInfo overload,
        // which requires a logged-in user.
        url.append(USER_USERINFO_BYID).append("?userId=").append(userid);
        return TyClientDataUtils.getServerData(ctx, url.toString(), null, UserInfoBo.ENTITY_CREATOR);
    }

    // 获取系统时间
    public static ClientRecvObject getUuid(final Context ctx, String uuid) {
        StringBuilder c = new StringBuilder(ConfigurationFactory.getSetting(ctx)
                .getHttpsServiceUrl());
        // The uuid goes out unencoded as parameter "t". The response is parsed with
        // UserFootprint.ENTITY_CREATOR.
        c.append("ssl/systime.do?");
        c.append("t=");
        c.append(uuid);
        return TyClientDataUtils.getServerDataAboutSid(ctx, c.toString(), UserFootprint.ENTITY_CREATOR, null);
    }

    // 身份登录
    public static ClientRecvObject identityLogin(Context ctx, String mobile, String code, String sid) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx)
                .getHttpsServiceUrl());
        url.append("ssl/identityLogin.do");
        Map<String, String> forms = new HashMap<String, String>();
        // Empty values are left out rather than sent blank. The sid is both posted as "__sid" and
        // handed to the helper as its last argument.
        if (!TextUtils.isEmpty(mobile)) {
            forms.put("mobile", mobile);
        }
        if (!TextUtils.isEmpty(code)) {
            forms.put("code", code);
        }
        if (!TextUtils.isEmpty(sid)) {
            forms.put("__sid", sid);
        }
        return TyClientDataUtils.postDataFromServerAboutSid(ctx, url.toString(),
                null, forms, User.ENTITY_CREATOR, sid);
    }

    // identity用户名登录
    public static ClientRecvObject identityNameLogin(Context ctx, String mobile, String key,
            String token, String userName, String sid) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx)
                .getHttpsServiceUrl());
        url.append("ssl/identityNameLogin.do");
        Map<String, String> forms = new HashMap<String, String>();
        // The local names map to different server fields: key becomes "validateKey" and token
        // becomes "mobileToken". Empty values are skipped.
        if (!TextUtils.isEmpty(mobile)) {
            forms.put("mobile", mobile);
        }
        if (!TextUtils.isEmpty(key)) {
            forms.put("validateKey", key);
        }
        if (!TextUtils.isEmpty(token)) {
            forms.put("mobileToken", token);
        }
        if (!TextUtils.isEmpty(userName)) {
            forms.put("userName", userName);
        }
        if (!TextUtils.isEmpty(sid)) {
            forms.put("__sid", sid);
        }
        return TyClientDataUtils.postDataFromServerAboutSid(ctx, url.toString(),
                null, forms, User.ENTITY_CREATOR, sid);
    }

    // identity请求验证码
    public static ClientRecvObject identitySms(Context ctx, String mobile) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx)
                .getHttpsServiceUrl());
        // The mobile number is appended unencoded. No sid or parser is passed.
        url.append("ssl/identitySms.do?");
        url.append("mobile=").append(mobile);
        return TyClientDataUtils.getServerDataAboutSid(ctx, url.toString(), null, null);
    }

    // 判断用户时候激活
    public static ClientRecvObject isActive(Context ctx, int userid) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        url.append(USER_ISACTIVE).append("?userId=").append(userid);
        // Uses the three-argument getServerData, which takes no cookie. null is passed as its
        // parser.
        return TyClientDataUtils.getServerData(ctx, url.toString(), null);
    }

    // 检测手机时候绑定
    public static ClientRecvObject isBindPhone(Context ctx, User loginUser) {
        // Hits the same path as checkUserMobile but tolerates a null loginUser and always parses
        // with BindMobileBo.ENTITY_CREATOR.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        url.append(USER_ISMOBILEBINDED);
        String cookie = loginUser == null ? null : loginUser.getCookie();
        return TyClientDataUtils.getServerData(ctx, url.toString(), cookie,
                BindMobileBo.ENTITY_CREATOR);

    }

    public static ClientRecvObject isFastRegisterUser(Context ctx, String userID, String userName) {
        // Returns null, not an error object, when neither identifier is given, so callers must
        // null-check the result.
        if (TextUtils.isEmpty(userID) && TextUtils.isEmpty(userName)) {
            return null;
        }
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        url.append(USER_IS_FAST_REGISTER);
        // The id takes precedence. When both are present only "userId=" is sent, and the name is
        // used, URL-encoded, only when the id is empty.
        if (!TextUtils.isEmpty(userID)) {
            url.append("userId=");
            url.append(userID);
        } else {
            url.append("userName=");
            url.append(Utils.encodeURL(userName));
        }
        return TyClientDataUtils.getServerData(ctx, url.toString(), FastRegisterUser.ENTITY_CREATOR);
    }

    // 判断某一用户是否在黑名单
    public static ClientRecvObject isUserInBlack(Context ctx, int blackUserId, User loginUser) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        // The parameter named blackUserId is sent as "userId". The response is parsed into
        // UserBlackRelation.
        url.append(USER_IN_BLACK).append("userId=").append(blackUserId);

        String cookie = loginUser == null ? null : loginUser.getCookie();
        return TyClientDataUtils.getServerData(ctx, url.toString(), cookie,
                UserBlackRelation.ENTITY_CREATOR);
    }

    // 判断用户是否在线
    public static ClientRecvObject isUserOnline(Context ctx, int userid, User loginUser) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        url.append(USER_ISONLINE).append("userId=").append(userid);

        String cookie = loginUser == null ? null : loginUser.getCookie();
        // getServerDataEx gets SimpleStringParse plus the key "isOnline", the same pattern
        // getSuggestName uses with "suggestUserName".
        return TyClientDataUtils.getServerDataEx(ctx, url.toString(), cookie,
                SimpleStringParse.ENTITY_CREATOR, "isOnline");
    }

    // 判断用户是否在线扩展
    public static ClientRecvObject isUserOnlineEx(Context ctx, User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        url.append(USER_IS_ONLINEEX);

        // No user id is sent; the request carries only the cookie of user, which must be non-null.
        return TyClientDataUtils.getServerDataEx(ctx, url.toString(), user.getCookie(),
                SimpleStringParse.ENTITY_CREATOR, "isOnline");
    }

    // 登录
    public static ClientRecvObject login(Context ctx, String username, String password, String code,
            String vkey, User loginUser) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx)
                .getHttpsServiceUrl());
        url.append(USER_HTTPS_LOGIN);
        if (TextUtils.isEmpty(username) && loginUser != null) {
            username = loginUser.getUserName();
            // Stored passwords are kept in CompressEncrypt hex form (see the success path below),
            // so they are decrypted back to plain text before sending.
            password = CompressEncrypt.decrypthexstring(loginUser.getPassword());
        }
        Map<String, String> forms = new HashMap<String, String>();
        if (!TextUtils.isEmpty(username)) {
            forms.put("userName", username);
        }
        if (!TextUtils.isEmpty(password)) {
            // Posted under the field "password", while loginEncrypt and fastLogin post under
            // "dPassword".
            forms.put("password", password);
        }
        // The image-code pair is added only when non-empty, so the four-argument login overload,
        // which passes "", sends neither.
        if (!TextUtils.isEmpty(code)) {
            forms.put("vcode", code);
        }
        if (!TextUtils.isEmpty(vkey)) {
            forms.put("vkey", vkey);
        }
        if (loginUser != null) {
            // The stored password is decrypted before comparison, because the incoming password is
            // plain text. The key/cookie rule is the same as in fastLogin.
            String oldPassword = CompressEncrypt.decrypthexstring(loginUser.getPassword());
            if (password == null
                    || (oldPassword != null && oldPassword.equals(password))) {
                String loginKey = loginUser.getLoginKey();
                if (!TextUtils.isEmpty(loginKey)) {
                    forms.put("key", loginKey);
                }
                forms.put("loginCookie", loginUser.getCookie());
            }
        }

        // The sid-aware helper receives a null sid, so no session id is attached.
        ClientRecvObject result = TyClientDataUtils.postDataFromServerAboutSid(ctx,
                url.toString(), null, forms, User.ENTITY_CREATOR, null);
        if (!TextUtils.isEmpty(password) && result != null && result.isSuccess()) {
            // 在返回的用户对象中放入加密后的密码
            User resultUser = (User) result.getClientData();
            // The plain password is re-encrypted before being kept, which lets the empty-username
            // branch above decrypt it on the next call.
            resultUser.setPassword(CompressEncrypt.encrypthexstring(password));
        }

        return result;

    }
    
    /**
     * Same flow as login except that the stored password is used and compared as-is, posted as
     * "dPassword", and written back unchanged on success. A User filled by login holds the
     * hex-encrypted text, which this method would send verbatim.
     */
    public static ClientRecvObject loginEncrypt(Context ctx, String username, String password, String code,
            String vkey, User loginUser) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx)
                .getHttpsServiceUrl());
        url.append(USER_HTTPS_LOGIN);
        if (TextUtils.isEmpty(username) && loginUser != null) {
            username = loginUser.getUserName();
            password = loginUser.getPassword();
        }
        Map<String, String> form = new HashMap<String, String>();
        if (!TextUtils.isEmpty(username)) {
            form.put("userName", username);
        }
        if (!TextUtils.isEmpty(password)) {
            form.put("dPassword", password);
        }
        if (!TextUtils.isEmpty(code)) {
            form.put("vcode", code);
        }
        if (!TextUtils.isEmpty(vkey)) {
            form.put("vkey", vkey);
        }
        if (loginUser != null) {
            String oldPassword = loginUser.getPassword();
            if (password == null
                    || (oldPassword != null && oldPassword.equals(password))) {
                String loginKey = loginUser.getLoginKey();
                if (!TextUtils.isEmpty(loginKey)) {
                    form.put("key", loginKey);
                }
                form.put("loginCookie", loginUser.getCookie());
            }
        }
        // Only the URL is logged; the form with the credentials is not.
        Log.v(TAG, url.toString());

        ClientRecvObject result = TyClientDataUtils.postDataFromServerAboutSid(ctx,
                url.toString(), null, form, User.ENTITY_CREATOR, null);
        if (!TextUtils.isEmpty(password) && result != null && result.isSuccess()) {
            // 在返回的用户对象中放入密码
            User resultUser = (User) result.getClientData();
            resultUser.setPassword(password);
        }
        return result;

    }

    // 三方登录
    public static ClientRecvObject loginOpenHttps(Context ctx, String accessToken,
            final long expireTime, String str, String nickName) {
        StringBuilder c = new StringBuilder(ConfigurationFactory.getSetting(ctx)
                .getHttpsServiceUrl());
        // Builds the same query as fastLoginOpenHttps. Here str is sent as "openId" and nickName
        // as "appId", and the request goes through the sid-aware helper with a null sid.
        c.append(USER_HTTPS_LOGINOPEN);
        Map<String, String> forms = new HashMap<String, String>();
        c.append("?accessToken=");
        c.append(accessToken);
        c.append("&expiresIn=");
        // Converts the absolute millisecond expiry to whole seconds remaining from now.
        long expiresIn = (expireTime - System.currentTimeMillis()) / 1000L;
        c.append(expiresIn);
        c.append("&openId=");
        c.append(str);
        c.append("&appId=");
        c.append(nickName);
        return TyClientDataUtils.postDataFromServerAboutSid(ctx, c.toString(), null, forms,
                User.ENTITY_CREATOR, null);

    }

    // 注销
    public static ClientRecvObject logout(Context ctx, User loginUser) {
        // Delegates with an empty sid. The three-argument logout never reads its sid.
        return logout(ctx, loginUser, "");
    }

    // 注册
    public static ClientRecvObject regNew(Context ctx, String userName, String password,
            String mobile, String code, String vcode, String vkey, String sid) {
        // false makes regWithOptionalParams send quick=0. A non-empty userName is included as a
        // form field.
        return regWithOptionalParams(ctx, userName, password, mobile, code, vcode, vkey,
                "MobileAdmitReg", sid, false);
    }

    private static ClientRecvObject regWithOptionalParams(Context ctx, String userName,
            String passWord, String mobile, String code, String vcode, String vkey, String regMode,
            String sid, boolean isQuick) {
        StringBuilder c = new StringBuilder(ConfigurationFactory.getSetting(ctx)
                .getHttpsServiceUrl());

        Map<String, String> forms = new HashMap<String, String>();

        // The register endpoint takes no query string; every value goes in the form.
        c = c.append("ssl/register.do");
        // Only the user name is optional. Password, mobile and code are put even when null or
        // empty.
        if (!TextUtils.isEmpty(userName)) {
            forms.put("userName", userName);
        }
        forms.put("password", passWord);
        forms.put("mobile", mobile);
        forms.put("code", code);

        // Sends the quick flag as the string "1" or "0".
        forms.put("quick", (isQuick ? 1 : 0) + "");

        // vkey 为空时不传图形验证码
        if (vkey != null) {
            forms.put("vcode", vcode);
            forms.put("vkey", vkey);
        }
        if (!TextUtils.isEmpty(sid)) {
            // As in the identity logins, the sid is posted as "__sid" and also passed to the
            // helper.
            forms.put("__sid", sid);
        }

        return TyClientDataUtils.postDataFromServerAboutSid(ctx, c.toString(), null, forms,
                User.ENTITY_CREATOR, sid);
    }

    // 从黑名单移除
    public static ClientRecvObject removeUserFromBlack(Context ctx, int deleteBlackId,
            User loginUser) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        // A single id is sent under the plural name "blackUserIds". No parser is passed.
        url.append(USER_DELETE_BLACK).append("blackUserIds=").append(deleteBlackId);

        String cookie = loginUser == null ? null : loginUser.getCookie();
        return TyClientDataUtils.getServerData(ctx, url.toString(), cookie, null);
    }

    /**
     * Sets the main uid for the logged-in user's mobile. userId is appended unencoded, loginUser
     * must be non-null, and the result is parsed with MainAccountBo.ENTITY_CREATOR.
     */
    public static ClientRecvObject setMobileMainUid(final Context ctx, String userId,
            final User loginUser) {
        StringBuilder c = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        c.append(USER_SET_MOBILE_MAIN_UID);
        c.append("userId=");
        c.append(userId);
        return TyClientDataUtils.getServerData(ctx, c.toString(), loginUser.getCookie(),
                MainAccountBo.ENTITY_CREATOR);
    }

    // 更新用户信息
    public static ClientRecvObject updateUserInfo(Context ctx, RalvonexUserBo me, User loginUser) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        url.append(USER_UPDATE);
        // 密钥

        String ms = MD5Util.MD5(me.getSex() + me.getBirthday() + me.getProvince() + me.getCity()
                + me.getAboutMe() + UserEncryptUtil.getUserCheckString());

        Map<String, String> forms = new HashMap<String, String>();
        forms.put("sex", me.getSex());
        forms.put("birthday", me.getBirthday());
        forms.put("province", me.getProvince());
        forms.put("city", me.getCity());
        // The about-me text is posted under the field name "describe".
        forms.put("describe", me.getAboutMe());
        forms.put("cstr", ms);

        // loginUser must be non-null for its cookie. With a null parser only the status comes
        // back.
        return TyClientDataUtils.postDataFromServer(ctx, url.toString(), loginUser.getCookie(),
                forms, null);
    }

    public static ClientRecvObject verifySMSValidateCode(Context ctx, String mobile,
            String validateCode) {
        // Delegates with an empty sid, so no "&sid=" is added.
        return verifySMSValidateCode(ctx, mobile, validateCode, "");
    }

    public static ClientRecvObject checkName(Context ctx, String username, String sid) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        url.append(USER_ISREG);

        url.append("?userName=");
        // The name is URL-encoded, but the sid below is appended raw under "sid", unlike the
        // encoded "__sid" of the ssl/ calls.
        String encode = Utils.encodeURL(username);
        url.append(encode);
        if (!TextUtils.isEmpty(sid)) {
            url.append("&sid=");
            url.append(sid);
        }

        return TyClientDataUtils.getServerData(ctx, url.toString(), null);
    }

    public static ClientRecvObject getRegCode(Context ctx, String mobile, String user, String sid) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        url.append(USER_REGCODE);

        // 密钥
        String nomob = mobile + user;
        // The hash input is the raw mobile number and user name plus the check string. For mobile
        // "555" and user "amy" it hashes "555amy" followed by the check string, while the query
        // carries the encoded user name.
        String cstr = MD5Util.MD5(nomob + UserEncryptUtil.getUserCheckString());

        url.append("mobileNo=");
        url.append(mobile);
        url.append("&userName=");
        String encode = Utils.encodeURL(user);
        url.append(encode);
        url.append("&cstr=");
        url.append(cstr);
        if (!TextUtils.isEmpty(sid)) {
            url.append("&sid=");
            url.append(sid);
        }

        // No cookie or parser is passed, so only the status is available.
        return TyClientDataUtils.getServerData(ctx, url.toString(), null);
    }

    public static ClientRecvObject getRegPictureCode(Context ctx, String sid) {

        StringBuilder c = new StringBuilder(ConfigurationFactory.getSetting(ctx)
                .getHttpsServiceUrl());
        c.append("ssl/imageCode.do?");
        // The sid is the first parameter, so no "&" precedes it. Without a sid the URL ends in a
        // bare "?".
        if (!TextUtils.isEmpty(sid)) {
            String encode = Utils.encodeURL(sid);
            c.append("__sid=");
            c.append(encode);
        }

        // Parsed with UserRegCode.ENTITY_CREATOR through the sid-aware GET helper.
        return TyClientDataUtils.getServerDataAboutSid(ctx, c.toString(),
                UserRegCode.ENTITY_CREATOR, null);
    }

    public static ClientRecvObject getSuggestName(Context ctx, String username, String sid) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        url.append(USER_GETSUGGESTNAME);
        url.append("?userName=");
        String encode = Utils.encodeURL(username);
        url.append(encode);
        if (!TextUtils.isEmpty(sid)) {
            url.append("&sid=");
            url.append(sid);
        }

        // Extracts the "suggestUserName" value through SimpleStringParse.
        return TyClientDataUtils.getServerDataEx(ctx, url.toString(), null,
                SimpleStringParse.ENTITY_CREATOR, "suggestUserName");
    }

    public static ClientRecvObject logout(Context ctx, User loginUser, String sid) {
        StringBuilder c = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        c.append(USER_LOGOUT);
        // With a null loginUser the URL ends in "userId=" with no value and the request carries no
        // cookie. The sid parameter is not used.
        c.append("userId=");
        if (loginUser != null) {
            c.append(loginUser.getLoginId());
        }

        String cookie = loginUser == null ? null : loginUser.getCookie();
        // Posted with a null form and a null parser, so only success or failure is reported.
        return TyClientDataUtils.postDataFromServer(ctx, c.toString(),
                cookie, null, null);
    }

    public static ClientRecvObject verifySMSValidateCode(Context ctx, String mobile,
            String validateCode, String sid) {
        StringBuilder c = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        c.append(USER_VERIFY_MOBILE_VALIDATE_CODE);
        // Mobile, code and sid are appended unencoded. The sid is named "sid", not "__sid".
        c.append("mobile=");
        c.append(mobile);
        c.append("&validateCode=");
        c.append(validateCode);
        if (!TextUtils.isEmpty(sid)) {
            c.append("&sid=");
            c.append(sid);
        }

        return TyClientDataUtils.getServerData(ctx, c.toString(), null);
    }

    public static ClientRecvObject getUserInfo(Context ctx, String userName,
            User loginUser) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        url.append(USER_USERINFO_BYNAME).append("?userName=").append(Utils.encodeURL(userName));

        // loginUser must be non-null. userName is URL-encoded before it is appended.
        return TyClientDataUtils.getServerData(ctx, url
                .toString(), loginUser.getCookie(), BriefUserInfo.ENTITY_CREATOR);
    }

    public static ClientRecvObject fastLoginOpenHttps(Context ctx, User user) {
        // Unpacks the stored SSO fields: getSsoUserId becomes the openId, getSsoType the appId,
        // and getExpiresTime the absolute expiry in milliseconds. user must be non-null.
        return fastLoginOpenHttps(ctx, user.getAccessToken(), user.getExpiresTime(), user
                .getSsoUserId(), user.getSsoType());

    }

    public static ClientRecvObject loginOpenHttps(Context ctx, User currentUser) {
        // Same unpacking as the User overload of fastLoginOpenHttps, but routed through the
        // sid-aware login post.
        return loginOpenHttps(ctx, currentUser.getAccessToken(), currentUser.getExpiresTime(),
                currentUser.getSsoUserId(), currentUser.getSsoType());

    }

    // 收集值为 1 的用户 id
    private static JsonCreator<List<String>> userIdListJsonCreator = new JsonCreator<List<String>>() {
        @Override
        public List<String> createFromJSONObject(JSONObject jsonObject) throws JSONException {
            // names() returns null for an object with no keys, so the guard below yields an empty
            // list instead of failing.
            JSONArray jsonArray = jsonObject.names();
            List<String> userList = new ArrayList<String>();

            if (jsonArray != null && jsonArray.length() > 0) {
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    // Keeps only keys whose integer value is exactly 1. For {"12":1,"34":0} the
                    // list is ["12"]. A value that cannot be read as an int makes getInt throw
                    // JSONException.
                    if (jsonObject.getInt(jsonArray.getString(i)) == 1) {
                        userList.add(jsonArray.getString(i));
                    }
                }
            }

            return userList;
        }
    };

    public static ClientRecvObject checkAvatarExists(Context ctx, List<String> userlist) {
        // Returns the shared clientRecvObjectParamError without any request when the list is null
        // or empty.
        if (userlist == null || userlist.size() == 0) {
            return ClientRecvObject.clientRecvObjectParamError;
        }
        StringBuilder c = new StringBuilder(ConfigurationFactory.getSetting(ctx).getServiceUrl());
        c.append(USER_HASAVATAR);

        c.append("?userIds=");

        // Joins the ids with commas, so ["5","9"] becomes "userIds=5,9". The response is reduced
        // by userIdListJsonCreator to the ids the server marked with 1.
        for (int i = 0; i < userlist.size(); i++) {
            if (i > 0) {
                c.append(",");
            }
            c.append(userlist.get(i));
        }
        return TyClientDataUtils
                .getServerData(ctx, c.toString(), null, userIdListJsonCreator);
    }

    public static ClientRecvObject getRegCode(Context ctx,String mobile) {
        // Despite sharing its name with the other getRegCode overloads, this goes to the https
        // sendSMSCode endpoint through getRegCodeEx, not to createMobileValidateCode.
        return getRegCodeEx(ctx, mobile, "");
    }

    public static ClientRecvObject login(Context ctx, String username, String password, User loginUser) {
        // Routes to loginEncrypt, not to the six-argument login, so the password is posted as
        // "dPassword" and stored unencrypted on success. The empty code and key send no image-code
        // fields.
        return loginEncrypt(ctx, username, password, "", "", loginUser);
    }

}
