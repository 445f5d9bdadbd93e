/*
 * Reads the login state through LoginUserManager from the configuration an AccountSource carries,
 * and reads the day or night theme from the user configuration of its context.
 */
package cn.ralvonex.account;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.account.AccountSource;
import cn.ralvonex.user.LoginUserManager;

/**
 * 从账号信息来源（AccountSource）读取登录用户、用户 id 和主题。
 */
public class AccountUtil {

    public static User getLoginUser(AccountSource source) {
        return LoginUserManager.getLoginUser(source.getConfiguration());
    }

    /**
     * Same result as getLoginUser.
     */
    public static User getUser(AccountSource source) {
        return getLoginUser(source);
    }

    public static boolean isLoggedIn(AccountSource source) {
        return LoginUserManager.isLogined(source.getConfiguration());
    }

    public static int getLoginUserId(AccountSource source) {
        return LoginUserManager.getLoginedUserId(source.getConfiguration());
    }

    /**
     * Same result as getLoginUserId.
     */
    public static int getUserId(AccountSource source) {
        return getLoginUserId(source);
    }

    /** 主题索引：日间 0，夜间 1 */
    public static int getThemeIndex(AccountSource source) {
        // The cast throws ClassCastException if the stored configuration is of another type; a
        // null configuration falls through to the day theme, 0.
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(source.getContext());
        if (configuration != null && configuration.isNightMode()) {
            return 1;
        }
        return 0;
    }
}
