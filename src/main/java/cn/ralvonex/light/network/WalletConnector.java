/*
 * Builds HTTP requests for the fan-ranking, reward-prompt, wallet and coin-recharge endpoints and
 * passes them to TyClientDataUtils, returning its ClientRecvObject unchanged. The two fan and
 * reward calls start from the service URL in ConfigurationFactory and send no cookie. The wallet
 * calls start from the wallet_api_url string resource, and the recharge call from
 * recharge_api_url, followed by "api/call.do?method=" and a method name. Each wallet and recharge
 * call passes the user's cookie, or null when no user is given. The methods hold no state and can
 * be called in any order.
 */
package cn.ralvonex.light.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.RewardResultBo;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.BankCardInfoBo;
import cn.ralvonex.light.bo.BigFanBo;
import cn.ralvonex.light.bo.RewardNotificationBo;
import cn.ralvonex.light.bo.WalletUserInfo;
import cn.ralvonex.light.util.AESEncoder;
import cn.ralvonex.network.TyClientDataUtils;

import java.util.HashMap;
import java.util.Map;

/**
*
* 金币网络请求类
*
 */
public class WalletConnector {

    /**
     * These two paths are appended to the service URL. The first ends with "?" so that
     * getBigFanList can append its query parameters straight after it.
     */
    private static final String GET_BIGFAN_LIST = "/daShang/getBigFansByPage?";         //大郎列表.
    private static final String GET_REWARD_NOTIFICAION = "/daShang/getLargeShang";      //大郎推荐按钮.
    /**
     * These method names are appended after "method=", so each must be a bare name with no leading
     * "&" or "?".
     */
    private static final String GET_WALLET_USER_INFO = "wallet.secure.self.getSetupInfo"; //获取用户钱包信息.
    private static final String GET_BALANCE = "wallet.api.baseInfo";                    //获取钱包余额.
    private static final String SEND_MOBILE_CODE = "wallet.secure.mobile.sendMobileCode"; //发送短信验证码.
    private static final String CHECK_WALLET_PW = "wallet.secure.base.hasSetWalletPassword"; //检验是否设置钱包密码.
    private static final String SETTING_PW = "wallet.secure.self.setAccountPwdAndEmail"; //设置钱包密码.
    private static final String TIANYABEAN_RECHARGE = "paygame.dtoAction.toDepositForMG"; //金币充值
    private static final String GET_BANKCARD = "wallet.allscore.getBindBankCardsByAndroid"; //获取绑定的银行卡
    private static final String MODIFY_PW = "wallet.secure.base.modifyPwd";//修改钱包密码
    private static final String RESET_PW_BY_EMAIL = "wallet.secure.base.reSetPassword";//通过邮箱重置钱包密码
    private static final String RESET_PW_BY_MOBILE = "wallet.secure.base.reSetPasswordByMobileCode";//通过手机验证码重置钱包密码
    private static final String SET_NO_PW_FLAG = "wallet.secure.self.modifyPersonalSetting";//设置开启关闭免密支付

    /**
     * These are the two payType values for rechargeRalvonexBean. Only the SDK value adds
     * paySubType to the request.
     */
    public static final int TIANYABEAN_RECHARGE_PAYTYPE_TYB = 50;
    public static final int TIANYABEAN_RECHARGE_PAYTYPE_SDK = 70;

    /**
     * 获取大粉list.
     */
    public static ClientRecvObject getBigFanList(Context context, String merNum, int merType, int pageNo) {
        String url = ConfigurationFactory.getSetting(context).getServiceUrl();
        StringBuilder uriBuilder = new StringBuilder(url);
        uriBuilder.append(GET_BIGFAN_LIST);
        // The page size is fixed at 20. For example, pageNo=2, merNum="abc" and merType=3 produce
        // "...getBigFansByPage?pageSize=20&pageNo=2&merNum=abc-3". merNum and merType are joined
        // with "-" and are not URL-encoded.
        String params = "pageSize=" + 20 + "&" + "pageNo=" + pageNo;
        uriBuilder.append(params);
        uriBuilder.append("&merNum=" + merNum + "-" + merType);

        // The cookie argument is null, so this list request goes out without the user's cookie.
        return TyClientDataUtils.getEntityList(context, uriBuilder.toString(), null, BigFanBo.ENTITY_CREATOR);
    }

    /**
     * 获取打赏按钮.
     */
    public static ClientRecvObject getRewardNotification(Context context) {
        String url = ConfigurationFactory.getSetting(context).getServiceUrl();
        StringBuilder uriBuilder = new StringBuilder(url);
        uriBuilder.append(GET_REWARD_NOTIFICAION);
        // getServerData is used here instead of getEntityList, and the response is parsed into a
        // single RewardNotificationBo through its creator.
        return TyClientDataUtils.getServerData(context, uriBuilder.toString(), null, RewardNotificationBo.ENTITY_CREATOR);
    }

    /**
     * 获取钱包用户信息.
     */
    public static ClientRecvObject getWalletUserIfo(Context context, User user) {
        // Every wallet request shares this base of the wallet_api_url resource plus
        // "api/call.do?method=". The method constant must be appended straight after it.
        StringBuilder uriBuilder = new StringBuilder(context.getString(R.string.wallet_api_url) + "api/call.do?method=");
        uriBuilder.append(GET_WALLET_USER_INFO);
        // When user is null, the cookie stays null and the request is still sent. The outcome then
        // depends on how the server treats a request with no session.
        String aheadCookie = null;
        if (user != null) {
            aheadCookie = user.getCookie();
        }

        return TyClientDataUtils.getServerData(context, uriBuilder.toString(), aheadCookie, WalletUserInfo.ENTITY_CREATOR);
    }

    /**
     * 获取余额
     */
    public static ClientRecvObject getBalance(Context context, User user) {
        StringBuilder uriBuilder = new StringBuilder(context.getString(R.string.wallet_api_url) + "api/call.do?method=");
        uriBuilder.append(GET_BALANCE);
        // selType asks for the "allscoreBalance" value, and the same key is passed to
        // getServerDataEx. The two strings have to change together.
        uriBuilder.append("&selType=allscoreBalance");

        String aheadCookie = null;
        if (user != null) {
            aheadCookie = user.getCookie();
        }
        return TyClientDataUtils.getServerDataEx(context, uriBuilder.toString(), aheadCookie, SimpleStringParse.ENTITY_CREATOR,
                "allscoreBalance");
    }

    /**
     * 获取绑定的银行卡list
     */
    public static ClientRecvObject getWalletBankCardList(Context context, User user) {
        StringBuilder uriBuilder = new StringBuilder(context.getString(R.string.wallet_api_url) + "api/call.do?method=");
        uriBuilder.append(GET_BANKCARD);
        // cardAttr is sent with an empty value. The result is parsed as a list of BankCardInfoBo.
        uriBuilder.append("&cardAttr=");

        String aheadCookie = null;
        if (user != null) {
            aheadCookie = user.getCookie();
        }

        return TyClientDataUtils.getEntityList(context, uriBuilder.toString(), aheadCookie, BankCardInfoBo.ENTITY_CREATOR);
    }

    /**
     * 短信验证码.
     */
    public static ClientRecvObject sendMobileCode(Context context, User user) {
        StringBuilder uriBuilder = new StringBuilder(context.getString(R.string.wallet_api_url) + "api/call.do?method=");
        uriBuilder.append(SEND_MOBILE_CODE);
        String aheadCookie = null;
        if (user != null) {
            aheadCookie = user.getCookie();
        }

        // A null creator is passed here, so no entity type is requested for the response body.
        return TyClientDataUtils.getEntityList(context, uriBuilder.toString(), aheadCookie, null);
    }

    /**
     * 设置钱包密码.
     */
    public static ClientRecvObject setAccountPwdAndEmail(Context context, User user, String tybEmail, String payPwd, String mobileCode) {
        StringBuilder uriBuilder = new StringBuilder(context.getString(R.string.wallet_api_url) + "api/call.do?method=");
        uriBuilder.append(SETTING_PW);
        // mobileCode, tybEmail and a fixed pwdType=0 travel in the query string, while payPwd
        // travels in the POST body map built below. None of these values is URL-encoded.
        uriBuilder.append("&mobileCode=" + mobileCode);
        Map<String, String> params = new HashMap<String, String>();
        params.put("payPwd", payPwd);
        uriBuilder.append("&tybEmail=" + tybEmail);
        uriBuilder.append("&pwdType=" + 0);

        String aheadCookie = null;
        if (user != null) {
            aheadCookie = user.getCookie();
        }

        return TyClientDataUtils.postEntityList(context, uriBuilder.toString(), aheadCookie, params, null);
    }

    /**
     * 修改钱包密码.
     */
    public static ClientRecvObject reSetPassword(Context context, User user, String password, String newpassword) {
        StringBuilder uriBuilder = new StringBuilder(context.getString(R.string.wallet_api_url) + "api/call.do?method=");
        uriBuilder.append(MODIFY_PW);
        // Both passwords go only in the POST body, and the URL carries just the method name.
        Map<String, String> params = new HashMap<String, String>();
        params.put("oldpassword", password);
        params.put("newpassword", newpassword);

        String aheadCookie = null;
        if (user != null) {
            aheadCookie = user.getCookie();
        }
        return TyClientDataUtils.postEntityList(context, uriBuilder.toString(), aheadCookie, params, null);
    }

    /**
     * 重置钱包密码 by email
     */
    public static ClientRecvObject reSetPasswordByEmail(Context context, User user, String newpassword, String confirmedPassword, String code) {
        StringBuilder uriBuilder = new StringBuilder(context.getString(R.string.wallet_api_url) + "api/call.do?method=");
        uriBuilder.append(RESET_PW_BY_EMAIL);
        // The verification code is sent under the query name "credit".
        uriBuilder.append("&credit=" + code);
        Map<String, String> params = new HashMap<String, String>();
        // The value posted as "newpassword" is confirmedPassword.
        params.put("newpassword", confirmedPassword);

        String aheadCookie = null;
        if (user != null) {
            aheadCookie = user.getCookie();
        }
        return TyClientDataUtils.postEntityList(context, uriBuilder.toString(), aheadCookie, params, null);
    }

    /**
     * 重置钱包密码 by 短信验证码
     */
    public static ClientRecvObject reSetPasswordByMobileCode(Context context, User user, String newpassword, String code) {
        StringBuilder uriBuilder = new StringBuilder(context.getString(R.string.wallet_api_url) + "api/call.do?method=");
        uriBuilder.append(RESET_PW_BY_MOBILE);
        // The SMS code goes in the query string as mobileCode, and the new password goes in the
        // POST body.
        uriBuilder.append("&mobileCode=" + code);
        Map<String, String> params = new HashMap<String, String>();
        params.put("newpassword", newpassword);

        String aheadCookie = null;
        if (user != null) {
            aheadCookie = user.getCookie();
        }
        return TyClientDataUtils.postEntityList(context, uriBuilder.toString(), aheadCookie, params, null);
    }

    /**
     * 金币充值.
     *
     * @param amount    充值金额.
     * @param payCode   充值渠道.
     */
    public static ClientRecvObject rechargeRalvonexBean(Context context, User user, String amount, int payType, String payCode, String password) {
        // This call uses the recharge_api_url resource as its base instead of the wallet URL.
        StringBuilder uriBuilder = new StringBuilder(context.getString(R.string.recharge_api_url) + "api/call.do?method=");
        uriBuilder.append(TIANYABEAN_RECHARGE);
        //游戏id
        uriBuilder.append("&gameId=imifun");
        //分区id
        uriBuilder.append("&areaCode=s1");
        //充值金额
        uriBuilder.append("&orderAmount=" + amount);
        //自己提交订单
        uriBuilder.append("&buyFlag=oneself");
        //充值方式
        uriBuilder.append("&payType=" + payType);

        // paySubType is added only when payType is 70. With 50 or any other value, payCode is not
        // sent.
        if (payType == TIANYABEAN_RECHARGE_PAYTYPE_SDK) {
            uriBuilder.append("&paySubType=" + payCode);
        }

        // A null or empty password adds no password parameter. Otherwise the password is
        // AES-encoded with the reward_tianyabean_code resource as the key, and the encoded text is
        // appended without URL-encoding.
        if (!TextUtils.isEmpty(password)) {
            String new_pass = AESEncoder.AES(context.getResources().getString(R.string.reward_tianyabean_code), password);
            uriBuilder.append("&password=" + new_pass);
        }

        String aheadCookie = null;
        if (user != null) {
            aheadCookie = user.getCookie();
        }

        // This request is a GET even though it carries a password, and the reply is parsed into a
        // RewardResultBo.
        return TyClientDataUtils.getServerData(context, uriBuilder.toString(), aheadCookie, RewardResultBo.ENTITY_CREATOR);
    }

    /**
     * 设置 开启或关闭 免密支付
     */
    public static ClientRecvObject setNoPwFlag(Context context, User user, String password, boolean isset) {
        StringBuilder uriBuilder = new StringBuilder(context.getString(R.string.wallet_api_url) + "api/call.do?method=");
        uriBuilder.append(SET_NO_PW_FLAG);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pwd", password);
        // isset=true sends pwdType=1 and false sends pwdType=0. The password itself is posted in
        // the body as "pwd".
        if (isset) {
            uriBuilder.append("&pwdType=" + 1);
        } else {
            uriBuilder.append("&pwdType=" + 0);
        }

        String aheadCookie = null;
        if (user != null) {
            aheadCookie = user.getCookie();
        }
        return TyClientDataUtils.postEntityList(context, uriBuilder.toString(), aheadCookie, params, null);
    }
}
