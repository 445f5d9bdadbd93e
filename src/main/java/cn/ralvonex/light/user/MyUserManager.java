/*
 * Logs the remembered user back in and exposes the outcome through static state. The public login
 * clears the current user, loads the cached user and checks the network. The private login then
 * signs in by password or SSO and copies the server's session fields onto the cached user. It
 * publishes that user globally and saves it to the configuration cache and the user database.
 * Callers read getLoginResult and getLoginMessage after login returns to learn why it failed.
 */
package cn.ralvonex.light.user;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.user.UserCookieUtil;
import cn.ralvonex.util.ContextUtils;

import java.util.Date;

/**
 * 当前用户相关
 */
public class MyUserManager {

    private static final String TAG = "MyUserManager";

    /**
     * When the server rejects a login, mLoginResult holds the server's own error code rather than
     * one of these constants.
     */
    public static final int LOGIN_IN_PROCESS = 1;
    public static final int LOGIN_SUCCESS = 100;
    public static final int NON_LOGIN = -100;
    public static final int NETWORK_ERROR = -1;
    public static final int NO_LOGGED_USER = -2;
    public static final int PARAMS_ERROR = -3;
    public static final int UNKNOWN_DATA_ERROR = -4;
    public static final int OUTER_LOGIN_ERROR = -5;

    /**
     * Shared by every caller and overwritten by each login call, so the latest call's outcome is
     * what the getters report.
     */
    private static String mLoginMessage = null;
    private static int mLoginResult = NON_LOGIN;
    /**
     * Only feeds log lines, and grows by one for each login log entry.
     */
    private static int loginLogCounter = 0;

    /**
     * Cookie
     *
     * @return 当前用户的 Cookie
     */
    public static String getCookies() {
        User user = MyUserManager.getCurrentUser();
        if (user == null) {
            return null;
        }
        return user.getCookie();
    }

    /**
     * 当前用户
     *
     * @return 当前用户，Cookie 过期时为 null
     */
    public static User getCurrentUser() {
        // A user whose cookie has expired counts as absent even though the global field still
        // holds it, so isLogined and getCookies also treat it as logged out.
        if (Global.UserInfo.CurrentUser == null) {
            return null;
        }
        if (UserCookieUtil.isCookieExpired(Global.UserInfo.CurrentUser)) {
            return null;
        }
        return Global.UserInfo.CurrentUser;
    }

    /**
     * Reads the user cached in the app configuration; an expired cookie is treated the same as no
     * cached user.
     */
    private static User getLastLoginUser(@NonNull final Context context) {
        User user = MyUserManager.getUserFromSharedRef(context);
        if (user == null) {
            return null;
        }
        if (UserCookieUtil.isCookieExpired(user)) {
            return null;
        }
        return user;
    }

    public static String getLoginMessage() {
        return mLoginMessage;
    }

    public static int getLoginResult() {
        return mLoginResult;
    }

    /**
     * 从缓存获取用户
     *
     * @param context 上下文
     * @return 用户
     */
    private static User getUserFromSharedRef(@NonNull final Context context) {
        return LoginUserManager.getLoginUser(ApplicationController.getConfiguration(context));
    }

    /**
     * 用户是否登录了
     *
     * @return 是否已登录
     */
    public static boolean isLogined() {
        return MyUserManager.getCurrentUser() != null;
    }

    /**
     * 登录
     *
     * @param context 上下文
     * @return 登录成功的用户信息
     */
    public static User login(@NonNull final Context context) {
        // State is reset before any check, so a failed attempt never leaves an earlier message or
        // user behind, and isLogined stays false while the login is in progress.
        mLoginMessage = null;
        Global.UserInfo.CurrentUser = null;
        mLoginResult = LOGIN_IN_PROCESS;
        User user = MyUserManager.getLastLoginUser(context);
        Log.v(TAG, "login: " + loginLogCounter++ + "  " + user);
        if (user == null) {
            mLoginResult = NO_LOGGED_USER;
            return null;
        }
        if (!ContextUtils.checkNetworkConnection(context)) {
            mLoginResult = NETWORK_ERROR;
            return null;
        }
        return MyUserManager.login(context, user);
    }

    /**
     * 登录
     *
     * @param context 上下文
     * @param user    当前用户信息
     * @return 登录成功的用户信息
     */
    private static User login(@NonNull Context context, @NonNull User user) {
        ClientRecvObject clientRecvObject;
        // Non-SSO users sign in with their mobile number, or their user name when no number is
        // stored, plus the stored password.
        if (user.getUserType() != User.USER_SSO_TYPE) {
            final String password = user.getPassword();
            String loginName = user.getMobileNumber();
            if (TextUtils.isEmpty(loginName)) {
                loginName = user.getUserName();
            }
            if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(password)) {
                mLoginResult = PARAMS_ERROR;
                return null;
            }
            clientRecvObject = UserConnector.fastLogin(context, loginName, password, user);
            Log.v(TAG, "login: " + loginLogCounter++ + " no sso " + clientRecvObject);
        } else {
            // SSO users go through UserUtils.loginOpen in fast mode, which returns null when no
            // usable token exists; that null is reported below as a network error.
            clientRecvObject = UserUtils.loginOpen(context.getApplicationContext(), user, true);
            Log.v(TAG, "login: " + loginLogCounter++ + " sso " + clientRecvObject);
        }
        if (clientRecvObject == null) {
            mLoginResult = NETWORK_ERROR;
            return null;
        }
        int errorId = clientRecvObject.getErrorCode();
        // A connection error from the connector is mapped to NETWORK_ERROR rather than passed
        // through as a server code.
        if (errorId == ClientRecvObject.RESPONCE_ERROR_CONNECTERROR) {
            mLoginResult = NETWORK_ERROR;
            return null;
        }
        // Any other failure keeps the server's code and message for getLoginResult and
        // getLoginMessage.
        if (!clientRecvObject.isSuccess()) {
            mLoginResult = errorId;
            mLoginMessage = clientRecvObject.getMessage();
            return null;
        }

        User currentUser = (User) clientRecvObject.getClientData();
        if (currentUser == null) {
            mLoginResult = UNKNOWN_DATA_ERROR;
            return null;
        }
        // 第三方登陆需要去绑定
        if (errorId == 3) {
            // Only reached when the call succeeded but the code is still 3; the login is refused
            // unless the server marks the mapping as first.
            if (!currentUser.isFirstMapping()) {
                mLoginResult = OUTER_LOGIN_ERROR;
                return null;
            }
        }
        // The cached user object is updated rather than replaced, so its stored password, type and
        // tokens carry over, and only these four session fields come from the server.
        user.setLoginKey(currentUser.getLoginKey());
        user.setActived(currentUser.isActived());
        user.setLastLoginTime(new Date());
        user.setCookie(currentUser.getCookie());
        // 设置成当前用户
        Global.UserInfo.CurrentUser = user;
        // 放入缓存
        LoginUserManager.setLoginUser(ApplicationController.getConfiguration(context), user);

        // The database record pairs the user with its name and the login time just set, so it must
        // be built after setLastLoginTime.
        UserStoreBo bo = new UserStoreBo();
        bo.setUser(user);
        bo.setUserName(user.getUserName());
        bo.setLastLoginTime(user.getLastLoginTime());

        // 把用户放入持久化存储
        UserDBDataManager.addUser(context, bo, true);

        Log.v(TAG, "login: " + loginLogCounter++ + "  " + user);

        mLoginResult = LOGIN_SUCCESS;
        return user;
    }


}
