/*
 * Keeps the server's VIP record for each logged-in user as JSON in SysConfig and answers status
 * questions from that local copy. checkVipUser is the only method here that talks to the server.
 * It stores the fresh record through saveVipInfoBo, which also carries the local read mark across
 * updates. The local queries all go through getLocalVipInfo and treat a missing user, a missing
 * record or unparsable JSON as not VIP. Genius level descriptions are cached separately under one
 * shared key.
 */
package cn.ralvonex.light.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.GeniusInfo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VipInfoBo;
import cn.ralvonex.config.SysConfig;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.VipConnector;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.user.LoginUserManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 会员（VIP）：按登录用户在本地保存服务器返回的会员信息，查询会员状态、即将到期与已读标记，打开会员页面。
 */
public class VipUtils {

    private static final String VIP_DETAIL_URL = "http://www.ralvonex.cn/m/vip/?f=a";

    /**
     * Prefix of the per-user key; the user's login id is appended, so each account keeps its own
     * record.
     */
    private static final String KEY_VIP_INFO = "vip_info_";

    /**
     * A single key, not per user; each cacheGeniusInfo call replaces the whole list.
     */
    private static final String KEY_GENIUS_INFO = "vip_genius_info";

    private static User getLoginUser(Context context) {
        return LoginUserManager.getLoginUser(ApplicationController.getConfiguration(context));
    }

    /**
     * Returns null with no login user, no stored string, or JSON that fails to parse, so callers
     * need only one null check.
     */
    private static VipInfoBo getLocalVipInfo(Context context) {
        User user = getLoginUser(context);
        if (user == null) {
            return null;
        }
        String json = SysConfig.get(context, KEY_VIP_INFO + user.getLoginId());
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new VipInfoBo(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void saveVipInfoBo(Context context, User user, VipInfoBo vipInfoBo) {
        if (user == null || vipInfoBo == null) {
            return;
        }
        // 已读标记跟着本地旧记录走，服务器不返回它
        VipInfoBo old = getLocalVipInfo(context);
        // The old read mark is copied only when the stored availableTime equals the new one; any
        // other availableTime leaves the new record unread, so the expiry notice can show again.
        if (old != null && old.isReaded() && old.getAvailableTime() == vipInfoBo.getAvailableTime()) {
            vipInfoBo.setReaded(true);
        }
        try {
            JSONObject json = new JSONObject();
            vipInfoBo.toJson(json);
            // Replaces any earlier record stored for this user; a serialization error is printed
            // and the earlier record stays.
            SysConfig.set(context, KEY_VIP_INFO + user.getLoginId(), json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从服务器查询用户的会员信息并保存（网络请求，须在后台线程调用）
     */
    public static boolean checkVipUser(Context context, User user) {
        // Returns false without a request when the context or user is missing.
        if (context == null || user == null) {
            return false;
        }
        ClientRecvObject recv = VipConnector.isVipUser(context, user);
        // On a failed request or an unexpected payload nothing is stored, so the earlier local
        // record remains and the method reports false.
        if (recv != null && recv.isSuccess() && recv.getClientData() instanceof VipInfoBo) {
            VipInfoBo vipInfoBo = (VipInfoBo) recv.getClientData();
            saveVipInfoBo(context, user, vipInfoBo);
            return vipInfoBo.isVip();
        }
        return false;
    }

    /**
     * 按本地保存的信息判断登录用户是否会员
     */
    public static boolean checkVipUserLocal(Context context) {
        VipInfoBo vipInfoBo = getLocalVipInfo(context);
        return vipInfoBo != null && vipInfoBo.isVip();
    }

    /**
     * 会员是否即将到期（不足三天）或已到期
     */
    public static boolean isVipOver(Context context) {
        VipInfoBo vipInfoBo = getLocalVipInfo(context);
        return vipInfoBo != null && vipInfoBo.isVip() && vipInfoBo.isOver();
    }

    public static boolean isVipOverReaded(Context context) {
        VipInfoBo vipInfoBo = getLocalVipInfo(context);
        return vipInfoBo != null && vipInfoBo.isReaded();
    }

    public static void setVipOverReaded(Context context) {
        VipInfoBo vipInfoBo = getLocalVipInfo(context);
        if (vipInfoBo == null) {
            return;
        }
        vipInfoBo.setReaded(true);
        // Saving goes back through saveVipInfoBo keyed by the current login user; the record
        // already carries the read mark.
        saveVipInfoBo(context, getLoginUser(context), vipInfoBo);
    }

    public static void openVipDetail(Activity activity) {
        ActivityBuilder.showWebActivity(activity, VIP_DETAIL_URL, WebViewActivity.WebViewEnum.VIP);
    }

    /**
     * 开通会员（会员页面上支付）
     */
    public static void OpenVipPay(Activity activity) {
        openVipDetail(activity);
    }

    /**
     * A null list stores an empty array, which clears the cache; if building an item fails, the
     * items added before it are still saved.
     */
    public static void cacheGeniusInfo(Context context, ArrayList<GeniusInfo> geniusInfoList) {
        JSONArray array = new JSONArray();
        if (geniusInfoList != null) {
            try {
                for (GeniusInfo info : geniusInfoList) {
                    JSONObject item = new JSONObject();
                    item.put("level", info.getLevel());
                    item.put("description", info.getDescription());
                    array.put(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SysConfig.set(context, KEY_GENIUS_INFO, array.toString());
    }

    public static ArrayList<GeniusInfo> getUserGeniusInfo(Context context) {
        ArrayList<GeniusInfo> list = new ArrayList<>();
        String json = SysConfig.get(context, KEY_GENIUS_INFO);
        // Nothing cached yields an empty list, never null.
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(new GeniusInfo(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
