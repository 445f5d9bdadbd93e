/*
 * Builds request URLs for diamond prices, balances, top-placement orders, deposits, transaction
 * records, levels and configuration, then hands each URL to TyClientDataUtils and returns its
 * ClientRecvObject. Two URL bases are used: paths under proxy/ are appended to the configured
 * service URL, while method-style calls append a method name to the diamond_api_url resource plus
 * "api/call.do?method=". All methods are static and keep no state, so they can be called in any
 * order. Authenticated calls forward the given user's cookie, and passwords travel in the POST
 * form map rather than the query string.
 */
package cn.ralvonex.light.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.RewardResultBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.ZuanLevelBo;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.Diamond;
import cn.ralvonex.light.bo.DiamondTransactionInfo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.user.LoginUserManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/** 钻石积分API */
public class DiamondConnector {

    /**
     * Proxy paths end in "?" so the first appended parameter can follow directly with no
     * separator.
     */
    private static final String GET_NOTE_ORDER = "proxy/top/intervalToTop?";
    private static final String DIAMOND_REQUIRED_BY_CATEGORY = "proxy/top/itemUnitPrice?";
    private static final String PAY_DIAMOND_ON_NOTE = "proxy/top/addOrder?";

    private static final String GET_DIAMOND_SWITCH = "https://k.portal.example/I/app/switch/index.shtml";
    // 客户端获取钻石价格
    private static final String GET_DIAMOND_PRICE  = "zuan.api.getZaunPrice";
    // 客户端获取用户的钻石
    private static final String GET_DIAMOND_NUM  = "wallet.api.baseInfo&selType=zuan";
    // 查询用户的等级
    private static final String QUERY_ZUAN_LEVEL = "proxy/zuan/queryZuanLevel?";
    // 获取钻石配置
    private static final String GET_DIAMOND_CONFIG = "zuan.api.getZuanConfig";
    // 进行交易的记录
    private static final String GET_DIAMOND_TRANS_INFO = "zuan.api.transRecords";
    // 充值的接口
    private static final String RECHARGE_DIAMOND = "zuan.api.deposit";

    // 获取帖子置顶的时段
    public static ClientRecvObject getNoteOrderByDiamond(Context context, int articleId, String itemId) {
        StringBuilder sb = new StringBuilder();
        sb.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        sb.append(GET_NOTE_ORDER);
        // For example, articleId 12 and itemId "a" give "...intervalToTop?articleId=12&itemId=a";
        // itemId is not encoded, so it must already be query-safe.
        sb.append("articleId=" + articleId);
        sb.append("&itemId=" + itemId);
        return TyClientDataUtils.getServerData(context, sb.toString(), Diamond.ENTITY_CREATOR);
    }

    // 获取顶置贴所需钻石数
    public static ClientRecvObject getDiamondNumByCategory(Context context, String itemId) {
        StringBuilder sb = new StringBuilder();
        sb.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        sb.append(DIAMOND_REQUIRED_BY_CATEGORY);
        sb.append("itemId=" + itemId);
        return TyClientDataUtils.getServerData(context, sb.toString(), Diamond.ENTITY_CREATOR);
    }

    // 钻石支付顶置
    public static ClientRecvObject payDiamondOnNote(Context context, User user, final int articleId,
            String articleTitle,
            final String itemId, String itemName, int authorId,
            String authorName, final int count, String unitPrice,
            final String pwd, int amount) {
        // user must be non-null, since its login id and cookie are read unconditionally.
        StringBuilder sb = new StringBuilder();
        sb.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        sb.append(PAY_DIAMOND_ON_NOTE);
        sb.append("userId=" + user.getLoginId());
        // Text fields are URL-encoded with the platform default charset; ids, count, unitPrice and
        // amount are appended raw.
        sb.append("&userName=" + URLEncoder.encode(user.getUserName()));
        sb.append("&articleId=" + articleId);
        sb.append("&articleTitle=" + URLEncoder.encode(articleTitle));
        sb.append("&itemId=" + itemId);
        sb.append("&itemName=" + URLEncoder.encode(itemName));
        sb.append("&authorId=" + authorId);
        sb.append("&authorName=" + URLEncoder.encode(authorName));
        sb.append("&count=" + count);
        sb.append("&unitPrice=" + unitPrice);
        // The password goes only into the POST form map, never into the URL.
        Map<String, String> params = new HashMap<String, String>();
        params.put("pwd", pwd);
        sb.append("&amount=" + amount);
        sb.append("&dataFrom=android");
        // Posted with the user's cookie, and the reply is parsed with the Diamond creator.
        return TyClientDataUtils.postDataFromServer(context, sb.toString(), user.getCookie(), params, Diamond.ENTITY_CREATOR);
    }


    //获取钻石价格
    public static ClientRecvObject getDiamondPrice(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.diamond_api_url) + "api/call.do?method=");
        sb.append(GET_DIAMOND_PRICE);
        return TyClientDataUtils.getServerData(context, sb.toString(), Diamond.ENTITY_CREATOR);
    }

    //获取开关状态
    public static ClientRecvObject getZuanSwitch(Context context) {
        StringBuilder sb = new StringBuilder();
        // The switch endpoint is the resource URL on its own, with no method parameter appended.
        sb.append(context.getString(R.string.diamond_switch_url));
        return TyClientDataUtils.getServerData(context, sb.toString(), Diamond.ENTITY_CREATOR);
    }

    // 获取用户的钻石
    public static ClientRecvObject getDiamondNumByUser(Context context, User user) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.diamond_api_url) + "api/call.do?method=");
        sb.append(GET_DIAMOND_NUM);
        // No user id is in the URL; the cookie alone decides whose balance is returned.
        return TyClientDataUtils.getServerData(context, sb.toString(), user.getCookie(), Diamond.ENTITY_CREATOR);
    }

    //充值钻石的接口
    public static ClientRecvObject rechargeDiamond(Context context, User user, String channel, String pwd, int amount) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.diamond_api_url) + "api/call.do?method=");
        sb.append(RECHARGE_DIAMOND);
        sb.append("&channel=" + channel);
        Map<String, String> params = new HashMap<String, String>();
        // A null or empty pwd leaves the map empty, so the POST then carries no password field.
        if(!TextUtils.isEmpty(pwd)) {
            params.put("pwd", pwd);
        }
        sb.append("&amount=" + amount);
        sb.append("&platform=android");
        // Unlike the other calls here, the reply is parsed as a RewardResultBo.
        return TyClientDataUtils.postDataFromServer(context, sb.toString(), user.getCookie(), params, RewardResultBo.ENTITY_CREATOR);
    }

    //获取钻石的交易记录
    public static ClientRecvObject getDiamondTransInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.diamond_api_url) + "api/call.do?method=");
        sb.append(GET_DIAMOND_TRANS_INFO);
        // Page size is fixed at five, and neither a page index nor a cookie is sent.
        sb.append("&pageSize=5");
        return TyClientDataUtils.getEntityList(context, sb.toString(), DiamondTransactionInfo.ENTITY_CREATOR);
    }

    //获取用户的等级
    public static ClientRecvObject getUserZuanLevel(Context context) {
        // The logged-in user is looked up here instead of being passed in by the caller.
        final User loginUser = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(context));
        String cookie;
        StringBuilder sb = new StringBuilder();
        sb.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        sb.append(QUERY_ZUAN_LEVEL);
        // Stays null when nobody is logged in, and the level request is then sent without a
        // cookie.
        cookie = null;
        if(loginUser != null) {
            cookie = loginUser.getCookie();
        }
        return TyClientDataUtils.getServerData(context, sb.toString(), cookie, ZuanLevelBo.ENTITY_CREATOR);
    }

    // 获取钻石的配置
    public static ClientRecvObject getZuanConfig(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.diamond_api_url) + "api/call.do?method=");
        sb.append(GET_DIAMOND_CONFIG);
        return TyClientDataUtils.getServerData(context, sb.toString(), Diamond.ENTITY_CREATOR);
    }


}
