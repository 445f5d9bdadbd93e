/*
 * Process-wide singleton that decides whether to pop the activity-share dialog on the home screen.
 * showRewardDialog resolves the current user id and skips when a dialog is already up or the id
 * equals the last one handled. It then picks the first focus module whose column and type start
 * with fixed prefixes. Logged-out users get the dialog without a date check; logged-in users get
 * it unless a timestamp saved under type, module name and user id falls on today.
 */
package cn.ralvonex.light.notify;

import android.content.Context;

import cn.ralvonex.bo.FindModule;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.config.impl.AndroidConfiguration;
import cn.ralvonex.light.register.util.SharedPreferencesUtil;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 功能描述：活动分享
 */

public class ActivityShareManager {
    private static final String ACTION_TYPE = "活动分享";
    private static final String ACTION_COLUMN = "首页";

    /**
     * Starts at 0, so the first call goes ahead for any other id; afterwards it holds the id from
     * the latest call that got past the repeat check.
     */
    private int lastShowId = 0;
    private ActivityShareDialog dialog;
    /**
     * Set only on the logged-in path before the stored timestamp is read; saveLoginRewardSuccess
     * reuses it to build the same key.
     */
    private String actionName;
    private static final ActivityShareManager ourInstance = new ActivityShareManager();

    public static ActivityShareManager getInstance() {
        return ourInstance;
    }

    private ActivityShareManager() {
    }

    private String getLastSaveTempStr(Context context, int userId) {
        // Example: module name "Spring" and user 42 give key ACTION_TYPE + "_Spring_42".
        String key = ACTION_TYPE + "_" + actionName + "_" + userId;
        return SharedPreferencesUtil.getValue(context, key);
    }

    /**
     * Returns false when the string is not a number (the exception is caught) or is 0. It returns
     * true only for the same year and day of year in the default time zone; a save at 23:59
     * yesterday differs by one day and gives false.
     */
    private boolean isToday(String lastString) {
        try {
            long last = Long.parseLong(lastString);
            if (last == 0) {
                return false;
            }
            Calendar todayCal = Calendar.getInstance();
            todayCal.setTime(new Date(System.currentTimeMillis()));
            Calendar lastCal = Calendar.getInstance();
            lastCal.setTime(new Date(last));
            if (lastCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
                return lastCal.get(Calendar.DAY_OF_YEAR) - todayCal.get(Calendar.DAY_OF_YEAR) == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void showDialog(Context context, int loginId, FindModule module) {
        if (loginId == Integer.MIN_VALUE) {//未登录
            showRewardDialog(context, loginId, module);
        } else {
            actionName = module.getName();
            String lastSaveTime = getLastSaveTempStr(context, loginId);
            // No saved value means this user never recorded a share for this module, so the dialog
            // shows.
            if (StringUtils.isEmpty(lastSaveTime)) {
                showRewardDialog(context, loginId, module);
            } else {
                if (!isToday(lastSaveTime)) {//今天还没提醒过，且未打开
                    showRewardDialog(context, loginId, module);
                }
            }
        }
    }

    /**
     * Keys by lastShowId, so it must follow a showing for the same user; otherwise it marks a
     * different user's key.
     */
    public void saveLoginRewardSuccess(Context context) {
        String key = ACTION_TYPE + "_" + actionName + "_" + lastShowId;
        SharedPreferencesUtil.putValue(context, key, String.valueOf(System.currentTimeMillis()));
    }

    public void showRewardDialog(Context context, AndroidConfiguration configuration) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (configuration == null) {
            return;
        }
        int loginId = Integer.MIN_VALUE;
        if (LoginUserManager.isLogined(configuration)) {
            loginId = LoginUserManager.getLoginedUserId(configuration);
        }
        // Repeated calls for the same user do nothing until the login id changes. lastShowId is
        // updated before the list check, so an empty focus list also uses up the id.
        if (loginId == lastShowId) {
            return;
        }
        lastShowId = loginId;
        List<JsonParsable> list = configuration.getFocusModule();
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            for (JsonParsable obj : list) {
                // A non-FindModule entry or a null column or type throws; the catch below ends the
                // scan without showing anything.
                FindModule module = (FindModule) obj;
                if (module.getColumn().startsWith(ACTION_COLUMN) && module.getType().startsWith(ACTION_TYPE)) {
                    showDialog(context, loginId, module);
                    // Only the first matching module is considered, even when its dialog is
                    // suppressed for today.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRewardDialog(Context context, int loginId, FindModule module) {
        dialog = new ActivityShareDialog(context, loginId, module);
        dialog.show();
        lastShowId = loginId;
    }
}
