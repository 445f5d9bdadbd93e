/*
 * Keeps the logged-in user and a separate quick-login user in static memory caches, with a
 * Configuration as the persistent store. Getters read a cache first and consult the configuration
 * only on a miss, caching any non-null user found; setters write both cache and configuration.
 * Every method is static synchronized, so both caches are read and written under the class lock.
 */
package cn.ralvonex.user;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;

import io.reactivex.annotations.NonNull;

import java.util.concurrent.atomic.AtomicReference;

public class LoginUserManager {

    private static final AtomicReference<User> mUserReference = new AtomicReference<User>();
    private static User mQuickLoginUser;  // 快速登录的缓存用户

    public static synchronized User getLoginUser(@NonNull Configuration configuration) {
        User user = mUserReference.get();
        if (user != null) {
            return user;
        }
        // The stored user is loaded only when a login user name is recorded; otherwise, or when no
        // user is stored, null is returned and nothing is cached.
        String loginUserName = configuration.getLoginUserName();
        if (loginUserName != null) {
            user = configuration.getLoginUser();
            if (user != null) {
                mUserReference.set(user);
                return user;
            }
        }
        return user;
    }

    /**
     * 获取登录用户名
     *
     * @return 用户名
     */
    public static synchronized String getLoginUserName(Configuration configuration) {
        // Unlike getLoginUser this never fills the cache; a null configuration yields null.
        User user = mUserReference.get();
        if (user != null) {
            return user.getUserName();
        }
        return configuration == null ? null : configuration.getLoginUserName();
    }

    public static synchronized int getLoginedUserId(Configuration configuration) {
        User user = getLoginUser(configuration);
        // 0 stands for no logged-in user.
        if (user == null) {
            return 0;
        }
        return user.getLoginId();
    }


    /**
     * 获取快捷登录用户
     *
     * @return 快捷登录用户
     */
    public static synchronized User getQuickLoginedUser(Configuration configuration) {
        if (mQuickLoginUser != null)
            return mQuickLoginUser;
        if (configuration == null)
            return null;
        User quickLoginUser = configuration.getQuickLoginUser();
        if (quickLoginUser != null) {
            mQuickLoginUser = quickLoginUser;
        }
        return quickLoginUser;
    }


    /**
     * 是否已经登录
     *
     * @return 用户登录的bool值
     */
    public static synchronized boolean isLogined(Configuration configuration) {
        // May fill the quick-login cache as a side effect; logout does not clear this user, so
        // isLogined stays true while one is stored.
        if (getQuickLoginedUser(configuration) != null)
            return true;
        if (mUserReference.get() != null)
            return true;
        if (configuration == null)
            return false;
        // A recorded user name counts as logged in even if no User object is stored.
        String userName = configuration.getLoginUserName();
        return userName != null;
    }

    /**
     * 登出
     */
    public static synchronized void logout(Configuration configuration) {
        mUserReference.set(null);
        configuration.setLoginUser(null);
    }

    /**
     * 登录后的用户数据逻辑操作
     *
     * @param user User
     */
    public static synchronized void setLoginUser(Configuration configuration, User user) {
        mUserReference.set(user);
        configuration.setLastLoginUser(user.getUserName());
        configuration.setLoginUser(user);
    }

    /**
     * 快速登录的用户，作缓存处理
     *
     * @param user User
     */
    public static synchronized void setQuickLoginUser(Configuration configuration, User user) {
        mQuickLoginUser = user;
        configuration.setQuickLoginUser(user);
    }


}
