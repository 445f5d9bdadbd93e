/*
 * Singleton that decides when to prompt the user to enable notifications and where to send them to
 * do it. toast2Open builds a key from module and origin and lets each key through once per
 * process, through an in-memory map, and once per app version, through a preference flag. It shows
 * OpenNotifyDialog only when notifications are off at system level or in the app's own push
 * setting. goToSetting and toSystemSettingView open the app's setting screen or the system
 * app-details page. toastToSetting either confirms that notifications are on or asks before
 * opening that page.
 */
package cn.ralvonex.light.notify;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.register.util.SharedPreferencesUtil;
import cn.ralvonex.light.ui.SettingActivity;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.ToastUtil;

import java.util.HashMap;

/**
 * 功能描述：提醒开消息通知
 */

public class OpenNotifyUtils {
    /**
     * Passed as fromId and matched in OpenNotifyDialog to pick statistics events and wording.
     */
    public static final int MODULE_BBS = 1;
    public static final int MODULE_FROUM = 2;
    public static final int MODULE_MESSAGE = 3;

    private OpenNotifyDialog notifyDialog;
    /**
     * 0 means the version is not known yet; it is loaded lazily and then cached.
     */
    private int versionCode = 0;
    /**
     * Keys already tried in this process; entries are never removed, so each key gets one try
     * until restart.
     */
    private HashMap<String, Boolean> hashMap = new HashMap<>(4);

    /**
     * Returns false when the version code cannot be read or this key was already flagged for the
     * current version. Otherwise it returns true only if notifications are off in the system or in
     * the app setting.
     */
    private boolean canShowToastView(Context context, String type) {
        getVersionName(context);
        if (versionCode == 0) {
            return false;
        }
        String key = "Notify_" + versionCode + type;
        if (StringUtils.isNotEmpty(SharedPreferencesUtil.getValue(context, key))) {
            return false;
        }
        return isSystemClose(context) || isSoftClose();
    }

    public static OpenNotifyUtils getInstance() {
        return NotifyUtilsHolder.instance;
    }

    /**
     * Callers ignore the return value and read the field. A null PackageInfo leaves 0, so the
     * lookup is retried on the next call.
     */
    private int getVersionName(Context context) {
        if (versionCode == 0) {
            PackageInfo packageInfo = ContextUtils.getPackageInfo(context, context.getPackageName(), 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        }
        return versionCode;
    }

    private boolean isSoftClose() {
        UserConfiguration config = UserConfigurationUtils.getConfig();
        // Any other configuration type, or none, counts as the in-app switch being on.
        if (config != null && config instanceof RalvonexUserConfiguration) {
            return !((RalvonexUserConfiguration) config).isPushNotificationSetting();
        }
        return false;
    }

    private boolean isSystemClose(Context context) {
        boolean isClose = false;
        // On API 17 and below the check is skipped and notifications always count as enabled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isClose = !NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled();
        }
        return isClose;
    }

    private void setThisTimeShow(Context context, String type) {
        getVersionName(context);
        if (versionCode != 0) {
            // Any non-empty value works; canShowToastView only tests for presence.
            SharedPreferencesUtil.putValue(context, "Notify_" + versionCode + type, "showing");
        }
    }

    private void toSoftSettingView(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    public void goToSetting(Context context){
        // The in-app switch is checked first, so when both switches are off the user reaches the
        // app's own setting screen.
        if (isSoftClose()) {
            toSoftSettingView(context);
        } else if (isSystemClose(context)) {
            toSystemSettingView(context);
        }
    }

    public boolean isNotificationEnabled(Context context){
        return !isSystemClose(context);
    }

    public void toSystemSettingView(Context context) {
        // The package: URI points the app-details settings page at this app.
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        context.startActivity(intent);
    }

    public synchronized void toast2Open(Context context, int moduleId, int fromId) {
        // While a prompt is showing, calls return without marking their key, so they can try again
        // later.
        if (notifyDialog != null && notifyDialog.isShowing()) {
            return;
        }
        // fromId 1 is folded into 2, so both share a key. Example: moduleId 1 with fromId 1 or 2
        // gives type "12", and with version 57 the preference key "Notify_5712".
        String type = String.valueOf(moduleId) + String.valueOf(fromId == 1 ? 2 : fromId);
        Boolean used = hashMap.get(type);
        if (used != null && used) {
            return;
        }
        // Marked before the checks, so a key refused because notifications are on is not rechecked
        // in this process.
        hashMap.put(type, true);
        if (canShowToastView(context, type)) {
            notifyDialog = new OpenNotifyDialog(context, fromId);
            // Neither the back key nor outside taps close it; only the dialog's own buttons do.
            notifyDialog.setCancelable(false);
            notifyDialog.setCanceledOnTouchOutside(false);
            notifyDialog.show();
            notifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the reference lets the next toast2Open call show a new prompt.
                    notifyDialog = null;
                }
            });
            // Stored right after showing, so this key never prompts again for this app version,
            // even after a restart.
            setThisTimeShow(context, type);
        }
    }

    public void toastToSetting(final Context context) {
        // When system notifications are already on, only a success toast appears and no dialog
        // opens.
        if (!isSystemClose(context)) {
            ToastUtil.showToast(context, R.string.notify_open_success);
            return;
        }
        MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(context.getResources().getString(R.string.notify_open_message));
        dialog.setOkButtonText(R.string.enable_notification);
        dialog.setCancelButtonText(R.string.cancel);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // MessageDialog 的确定按钮为 1，取消按钮为 0
                if (which == 1) {
                    toSystemSettingView(context);
                    dialog.dismiss();
                } else if (which == 0) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private OpenNotifyUtils() {
    }

    private static class NotifyUtilsHolder {
        static OpenNotifyUtils instance = new OpenNotifyUtils();
    }
}
