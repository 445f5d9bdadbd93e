/*
 * Groups login and logout side effects for the current user. login saves the user to the
 * configuration and the database, resets relation data, updates push settings, and reloads
 * relations on a new thread. loginOpen renews an expired WeChat token when it can and then calls
 * the fast or full open-login endpoint. logout clears the stored login, the global user, relations
 * and push settings, then posts a LogoutEvent. logoutWithNotify clears only the stored login and
 * relations, then notifies through EventHandlerManager.
 */
package cn.ralvonex.light.user;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.tab.MoreTabFragment;
import cn.ralvonex.light.util.PushUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.sso.bo.WXAccessToken;
import cn.ralvonex.sso.network.WXConnector;
import cn.ralvonex.sso.util.WXAccessTokenKeeper;
import cn.ralvonex.twitter.RelationUserHelper;
import cn.ralvonex.user.LoginUserManager;

import de.greenrobot.event.EventBus;

public class UserUtils {
    public final static Integer VISITORUSERID = -1;


    public static void login(final Context context, ConfigurationEx configuration, UserStoreBo user) {
        LoginUserManager.setLoginUser(configuration, user.getUser());
        // Relations are cleared before the background reload starts, so data from a previous user
        // is never mixed with the new user's.
        RelationUserHelper.clear();
        UserDBDataManager.addUser(context, user, true);
        PushUtils.setServerPushSetting(context, configuration);
        new Thread(() -> {
            RelationUserHelper.initUserRelationReference(context, user.getUser());
        }).start();

    }

    public static ClientRecvObject loginOpen(Context context, User user, boolean fastLogin) {
        // A token that is missing or past its session is renewable only for WeChat users holding a
        // refresh token; every other case returns null without any network call.
        if (TextUtils.isEmpty(user.getAccessToken()) || !user.isSessionValid()) {
            if (User.WX_TYPE.equals(user.getSsoType()) && !TextUtils.isEmpty(user.getRefreshToken())) {
                WXAccessToken wxAccessToken = WXConnector.getRefreshToken(context.getApplicationContext(),
                        "WX_APP_ID_PLACEHOLDER", user.getRefreshToken());
                if (wxAccessToken == null) {
                    return null;
                }
                // The refreshed token is saved and copied onto the user before the login request
                // below, so that request sends the new access token.
                WXAccessTokenKeeper.writeAccessToken(context.getApplicationContext(), wxAccessToken);
                user.setAccessToken(wxAccessToken.getAccessToken());
                user.setExpiresTime(wxAccessToken.getExpiresTime());
                user.setRefreshToken(wxAccessToken.getRefreshToken());
            } else {
                return null;
            }
        }
        return fastLogin ? UserConnector.fastLoginOpenHttps(context.getApplicationContext(), user) : UserConnector.loginOpenHttps(context.getApplicationContext(), user);
    }

    public static void logout(final Context context, ConfigurationEx configuration) {
        Log.e("UserUtils", "logout");
        LoginUserManager.logout(configuration);
        Global.UserInfo.CurrentUser = null;
        RelationUserHelper.clear();
        // Push settings are recomputed only after the stored login is cleared, so they reflect the
        // logged-out state.
        PushUtils.setServerPushSetting(context, configuration);
        EventBus.getDefault().post(new MoreTabFragment.LogoutEvent());
    }

    public static void logoutWithNotify(Configuration configuration) {
        LoginUserManager.logout(configuration);
        RelationUserHelper.clear();
        EventHandlerManager.getInstance().notifyLoginStatusChanged();
    }
}
