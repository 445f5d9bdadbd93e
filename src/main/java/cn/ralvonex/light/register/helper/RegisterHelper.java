/*
 * Opens the login screen from the given activity when no user is logged in, and returns without
 * doing anything when one is; nothing is reported back to the caller.
 */
package cn.ralvonex.light.register.helper;

import android.app.Activity;

import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.user.MyUserManager;

/**
 * Checks that a screen which posts in the user's name (recording a short video) has a logged-in
 * user; without one the login screen opens over it.
 */
public class RegisterHelper {

    private RegisterHelper() {
    }

    public static void check(Activity activity) {
        if (!MyUserManager.isLogined()) {
            ActivityBuilder.showLoginActivity(activity, 2);
        }
    }
}
