/*
 * Builds request URLs for the Tyb wallet endpoints and hands them, with the user's cookie, to
 * TyClientDataUtils, which performs the request and parses the reply with the given entity
 * creator. Read calls put their parameters in the query string and use getServerData, or
 * getEntityList for paged lists. Opening an account posts a form through postDataFromServer. Base
 * addresses come from string resources. Path constants that end in "?" let the first parameter
 * follow without a separator.
 */
package cn.ralvonex.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.R;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.TybDepositBo;
import cn.ralvonex.bo.TybDetailBo;
import cn.ralvonex.bo.TybPresentDetailBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.util.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class TybConnector {
    private static final String TAG = "TybConnector";
    /**
     * 服务器API根地址，下面的Url都在此服务器下
     */
    public static final String SERVICE_URL = "http://wireless.forum.example/v/";
    /**
     * This is a relative path, appended to the crowd_info_url string resource by getCrowdInfo.
     */
    public static final String CROWDINFO_URL = "api/getRecentProjectCount";
    /**
     * 开通贝帐户
     */
    private static final String TYB_OPEN_ACCOUNT = "account/openAccountApp.do";

    /**
     * 存入资金(充值)
     */
    private static final String TYB_DEPOSIT = "proxy/coinWallet/toDeposit?";
    /**
     * 获取贝账户详情
     */
    private static final String GET_TYB_ACCOUNT_INFO = "proxy/coinWallet/getTybAccountInfo?";
    /**
     * 贝交易管理接口
     */
    private static final String GET_TYB_TRADE_DETAIL = "proxy/coinWallet/tybDetail?";
    /**
     * 贝赠送交易管理接口
     */
    private static final String GET_TYB_PRESENT_DETAIL = "proxy/coinWallet/tybDetailForOther?";

    /**
     * Alipay shortcut that sends the same request as depositGeneral, with the Alipay channel
     * string resource as subPayType.
     */
    public static ClientRecvObject depositFromAlipay(Context context, User user, int userId, String userName,
                                                     int money) {
        return depositGeneral(context, user, userId, userName, money, context.getString(R.string.wallet_payment_channel_alipay));
    }

    /**
     * payType is always the wallet_payment_channel resource and subPayType is the given channel.
     * For example, userId 42 and money 100 give
     * ...toDeposit?receiveUserId=42&receiveUserName=<encoded>&depositTyb=100&payType=...&subPayType=....
     * Only userName is URL-encoded. user must be non-null because its cookie is read directly.
     */
    public static ClientRecvObject depositGeneral(Context context, User user, int userId, String userName, int money,
                                                  String channelType) {
        String reportChannel = context.getString(R.string.wallet_payment_channel);
        StringBuilder urlBuilder = new StringBuilder(context.getString(R.string.tyb_server_url));
        urlBuilder.append(TYB_DEPOSIT);
        urlBuilder.append("receiveUserId=").append(userId);
        urlBuilder.append("&receiveUserName=").append(Utils.encodeURL(userName));
        urlBuilder.append("&depositTyb=").append(money);
        urlBuilder.append("&payType=").append(reportChannel);
        urlBuilder.append("&subPayType=").append(channelType);
        String url = urlBuilder.toString();
        String cookie = user.getCookie();
        return TyClientDataUtils.getServerData(context, url, cookie, TybDepositBo.ENTITY_CREATOR);
    }

    //获得左下角众筹信息
    public static ClientRecvObject getCrowdInfo(Context context, User user) {
        StringBuilder urlBuilder = new StringBuilder(context.getString(R.string.crowd_info_url) + CROWDINFO_URL);
        // A null user sends the request without a cookie. The reply is parsed with the
        // account-info creator.
        String cookie = (user == null) ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context,
                urlBuilder.toString(), cookie, TybAccountInfoBo.ENTITY_CREATOR);
    }

    /**
     * 该处返回贝账户信息
     *
     * @param context     上下文
     * @param loginedUser 登陆后的用户
     * @return 返回获得的服务端数据
     */
    public static ClientRecvObject getTybAccountInfo(Context context, User loginedUser) {
        StringBuilder urlBuilder = new StringBuilder(context.getString(R.string.tyb_server_url));
        urlBuilder.append(GET_TYB_ACCOUNT_INFO);
        // Follows the same null-user rule as getCrowdInfo. The URL is tyb_server_url plus the
        // path, with no parameters.
        String cookie = (loginedUser == null) ? null : loginedUser.getCookie();
        return TyClientDataUtils.getServerData(context,
                urlBuilder.toString(), cookie, TybAccountInfoBo.ENTITY_CREATOR);
    }

    /**
     * 获取所有贝交易记录
     *
     * @param context       上下文
     * @param orderId       订单号
     * @param startDate     开始时间
     * @param endDate       结束时间
     * @param dealType      1:充值、2:提取，其他值不作为查询条件
     * @param pageNo        页号
     * @param pageSize      单页的条数
     * @param loginedUser   已经登陆的用户对象
     * @return 返回获得的服务端数据列表
     */
    public static ClientRecvObject getTybTradeDetail(Context context, String orderId, String startDate, String endDate,
                                                     int dealType, int pageNo, int pageSize, User loginedUser) {
        // pageNo and pageSize are always sent; orderId, the date range and dealType are added only
        // when usable. Values are appended without URL encoding, and loginedUser must be non-null.
        StringBuilder urlBuilder = new StringBuilder(context.getString(R.string.tyb_server_url));
        urlBuilder.append(GET_TYB_TRADE_DETAIL);
        urlBuilder.append("pageNo=").append(pageNo);
        urlBuilder.append("&pageSize=").append(pageSize);

        if (!TextUtils.isEmpty(orderId)) {
            urlBuilder.append("&orderId=").append(orderId);
        }

        // The range is sent only when both ends are non-empty. A single date on its own is
        // dropped, not sent half-open.
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            urlBuilder.append("&startTime=").append(startDate);
            urlBuilder.append("&endTime=").append(endDate);
        }

        // Only 1 (deposit) and 2 (withdrawal) filter by type. For example, 0 or 3 omits the
        // parameter, so the query is not narrowed by type.
        if (dealType == 1 || dealType == 2) {
            urlBuilder.append("&dealType=").append(dealType);
        }

        return TyClientDataUtils.getEntityList(context, urlBuilder.toString(),
                loginedUser.getCookie(), TybDetailBo.ENTITY_CREATOR);
    }

    /**
     * 获取贝赠送记录
     */
    public static ClientRecvObject getTybPresentDetail(Context context, String orderId, String startDate,
                                                       String endDate, int dealType, int pageNo, int pageSize,
                                                       User loginedUser) {
        // Uses the same query rules as getTybTradeDetail, against the present-detail endpoint, and
        // parses the reply with the present-detail creator.
        StringBuilder urlBuilder = new StringBuilder(context.getString(R.string.tyb_server_url));
        urlBuilder.append(GET_TYB_PRESENT_DETAIL);
        urlBuilder.append("pageNo=").append(pageNo);
        urlBuilder.append("&pageSize=").append(pageSize);

        if (!TextUtils.isEmpty(orderId)) {
            urlBuilder.append("&orderId=").append(orderId);
        }

        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            urlBuilder.append("&startTime=").append(startDate);
            urlBuilder.append("&endTime=").append(endDate);
        }

        if (dealType == 1 || dealType == 2) {
            urlBuilder.append("&dealType=").append(dealType);
        }

        return TyClientDataUtils.getEntityList(context, urlBuilder.toString(),
                loginedUser.getCookie(), TybPresentDetailBo.ENTITY_CREATOR);
    }

    /**
     * 开通贝账户
     *
     * @param context  Android上下文
     * @param user     登陆用户对象
     * @param payPwd   充值密码
     * @param email    邮件
     * @param validCode     校验码
     * @param validCodeKey   校验码KEY
     * @return 返回开户的结果，参数不全时为null
     */
    public static ClientRecvObject openAccount(Context context, User user, String payPwd, String email,
                                               String validCode, String validCodeKey) {
        // Returns null without making any request when the user is missing or any field is empty,
        // so callers must treat null as "not sent".
        if (user == null) {
            return null;
        }
        if (TextUtils.isEmpty(payPwd) || TextUtils.isEmpty(email) || TextUtils.isEmpty(validCode)
                || TextUtils.isEmpty(validCodeKey)) {
            return null;
        }
        // Unlike the other calls in this class, the base here is the tyb_account_url resource.
        String urlToConnect = context.getString(R.string.tyb_account_url) + TYB_OPEN_ACCOUNT;
        // A LinkedHashMap keeps the fields in insertion order. This map is what postDataFromServer
        // sends along with the user's cookie.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("payPwd", payPwd);
        params.put("email", email);
        params.put("validCode", validCode);
        params.put("validCodeKey", validCodeKey);
        StringBuilder paramBuilder = new StringBuilder();
        for (String key : params.keySet()) {
            if (paramBuilder.length() > 0) {
                paramBuilder.append("&");
            }
            paramBuilder.append(key);
            paramBuilder.append("=");
            paramBuilder.append(params.get(key));
        }
        String cookie = user.getCookie();
        return TyClientDataUtils.postDataFromServer(context, urlToConnect, cookie, params, null);
    }
}
