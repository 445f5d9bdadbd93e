/*
 * Logs the stored user in again, by password or SSO. It then copies the new login key and cookie
 * onto that stored user and onto the in-memory current user when it is the same account.
 */
package cn.ralvonex.light.login;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.user.LoginUserManager;

import java.util.Date;

/**
 * 服务器答“未登录”（会话过期）时，用保存的登录用户重新登录一次，更新其 cookie。网络请求，须在后台线程调用。
 */
public class RefreshLoginHelper {

    /**
     * @return 重新登录成功时为 true
     */
    public static synchronized boolean login(Context context, Configuration configuration) {
        // The method is synchronized, so several requests that find the session expired at once
        // log in one after another, never in parallel.
        User user = LoginUserManager.getLoginUser(configuration);
        if (user == null) {
            return false;
        }
        ClientRecvObject recv;
        if (user.getUserType() != User.USER_SSO_TYPE) {
            // Password users log in by mobile number, falling back to user name; one of them plus
            // the password must be present, or nothing is sent.
            String name = user.getMobileNumber();
            if (TextUtils.isEmpty(name)) {
                name = user.getUserName();
            }
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(user.getPassword())) {
                return false;
            }
            recv = UserConnector.fastLogin(context, name, user.getPassword(), user);
        } else {
            // SSO users go through UserUtils.loginOpen instead, with no name or password check
            // here.
            recv = UserUtils.loginOpen(context.getApplicationContext(), user, true);
        }
        // A missing, failed or non-User result counts as failure and leaves the stored user
        // untouched.
        if (recv == null || !recv.isSuccess() || !(recv.getClientData() instanceof User)) {
            return false;
        }
        User fresh = (User) recv.getClientData();
        // Only key, cookie and time are copied onto the stored user, so its other saved fields
        // stay as they were.
        user.setLoginKey(fresh.getLoginKey());
        user.setCookie(fresh.getCookie());
        user.setLastLoginTime(new Date());
        LoginUserManager.setLoginUser(configuration, user);
        // The login ids are compared so that the in-memory user is replaced only for the same
        // account.
        if (Global.UserInfo.CurrentUser != null && Global.UserInfo.CurrentUser.getLoginId() == user.getLoginId()) {
            Global.UserInfo.CurrentUser = user;
        }
        return true;
    }
}
