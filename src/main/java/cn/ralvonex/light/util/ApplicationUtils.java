/*
 * Static helpers for the Android client: package and version checks, the exit confirmation dialog,
 * comment action popups and a few message dialogs. The exit path runs from showExitConfirmDialog
 * through invalidQuitApkView, which decides whether an optional app promotion is offered, to
 * insertDownloadManager and exitSystem when the user confirms. The shared ConfigurationEx supplies
 * that promotion and records the user's checkbox choice. The comment popups are built by private
 * init methods and then positioned by their public show methods. Each of them tags every button
 * with the same entity, so one click listener serves the whole menu.
 */
package cn.ralvonex.light.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvonex.bo.Advertisement;
import cn.ralvonex.bo.DownloadStateEnum;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.download.DownloadManager;
import cn.ralvonex.download.UsuallyDownloadManager;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.download.DownloadCenterActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.offline.OfflineDBManager;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.List;

// 一些应用相关的公用函数
public class ApplicationUtils {

    /**
     * Scrolls the list back to its first row, animating where the platform supports it and jumping
     * straight there on older versions.
     */
    public static void backToFirstItem(ListView listView) {
        // smoothScrollToPosition is only available from API level 8 (FROYO), so earlier devices
        // fall back to setSelection, which moves without animation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            listView.smoothScrollToPosition(0);
        } else {
            listView.setSelection(0);
        }
    }

    /**
     * 判断应用程序是否已经安装
     *
     * @param context     本地交流环境，可以是任何实现了Context接口的类
     * @param packageName 应用程序的包名
     */
    public static boolean checkApplicationExist(Context context, String packageName) {
        // Whether the package is installed is judged by whether getApplicationInfo can find it;
        // flags 0 requests no extra data.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns false when the package is not installed, otherwise whether its installed versionCode
     * is at least the given one. For example, installed 25 against a required 20 gives true, and
     * installed 18 gives false.
     */
    public static boolean checkNewestApplicationForLocal(Context context, String packageName, int version) {
        PackageInfo packageInfo = ContextUtils.getPackageInfo(context, packageName, 0);
        if (packageInfo == null) {
            return false;
        }
        int hasVersion = packageInfo.versionCode;
        return hasVersion >= version;
    }

    public static PackageInfo getApplicationForSelf(Context context) {
        return ContextUtils.getPackageInfo(context, context.getPackageName(), 0);
    }

    /**
     * Runs as the last step of a confirmed exit: it drops cached images from memory, clears the
     * quick-login user in the configuration, then finishes the activity.
     */
    private static void exitSystem(Activity act, ConfigurationEx configuration) {
        ImageLoaderUtils.createImageLoader(act).clearMemoryCache();
        LoginUserManager.setQuickLoginUser(configuration, null);
        act.finish();
    }

    /**
     * Reports true only when the most recent task's top activity belongs to another package. An
     * empty task list, or our own activity on top, gives false.
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 读取设置中有无软件更新的数据用于比较是否与本地的版本号一致,判断是否需要更新
     * @param context 上下文
     * @return 是否有更新
     */
    public static boolean isHasNewVerion(Context context) {
        // The server version is kept as a string under "update_version" in the user configuration;
        // when it is empty or missing, no update is reported.
        String serverVersionCode = UserConfigurationUtils.getConfig(context).getValue("update_version");
        if (!TextUtils.isEmpty(serverVersionCode)) {
            PackageInfo packageInfo = ContextUtils.getPackageInfo(context, context.getPackageName(), 0);
            int localVersionCode = 0;
            if (packageInfo != null) {
                localVersionCode = packageInfo.versionCode;
            }
            // Any textual difference counts as an update, not only a higher number. With
            // "update_version" = "12", a local versionCode of 12 gives false and 11 gives true.
            // Without package info the local side is compared as "0".
            return !serverVersionCode.equals(localVersionCode + "");
        }
        return false;
    }

    /**
     * Returns true when the quit-time app promotion should not be shown. That happens when there
     * is no config, when its version code or package name is null, or when that app is already
     * installed at or above the advertised version.
     */
    private static boolean invalidQuitApkView(Activity act, Advertisement quitInfo) {
        if (quitInfo == null) {
            return true;
        }
        String packageName = quitInfo.getPackageName();
        if (quitInfo.getVersionCode() == null || packageName == null) {
            return true;
        }
        int version = Integer.parseInt(quitInfo.getVersionCode());
        boolean isExist = ApplicationUtils.checkApplicationExist(act, packageName);
        // Example: the advertised version is 20 and version 25 is installed, so this returns true
        // and the promotion is hidden. With the app not installed it returns false and the
        // promotion is shown.
        return isExist && ApplicationUtils.checkNewestApplicationForLocal(act, packageName, version);
    }

    public static void showExitConfirmDialog(final Activity act) {
        String message = act.getString(R.string.exitconfirm);
        // The prompt is swapped for the downloading variant when at least one download is in the
        // DOWNLOADING state, warning the user that leaving affects active downloads.
        long count = OfflineDBManager.countDownloadByState(act, DownloadStateEnum.DOWNLOADING, 0);
        if (count > 0) {
            message = act.getString(R.string.exitconfirm_downloading);
        }
        // The promotion view is inflated once, before the dialog exists. Both the create callback
        // and the click callback capture it, so the checkbox read at confirm time is the same one
        // the user toggled.
        final View view = LayoutInflater.from(act).inflate(R.layout.exit_system_dialog, null, false);
        final ConfigurationEx configuration = ApplicationController.getConfiguration(act);

        final Advertisement quitApkConfig = configuration.getQuitApksConfig();
        // This is worked out once here. Both callbacks use the same answer, so the promotion
        // section and the download on confirm stay consistent.
        final boolean invalidQuitApk = invalidQuitApkView(act, quitApkConfig);
        // Any exception while building or showing the dialog is printed and swallowed, and the
        // activity then stays open with no dialog.
        try {
            final MessageDialog dlg = new MessageDialog(act);
            dlg.setTitle(message);
            dlg.setOnDialogCreateListener(new RalvoNexCustomDialog.OnDialogCreateListener() {
                @Override
                public void onDialogCreate(boolean isNight) {
                    // With no valid promotion, the custom view is never added and the dialog shows
                    // only the message.
                    if (invalidQuitApk) {
                        return;
                    }
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.apk_checkbox);
                    TextView nameView = (TextView) view.findViewById(R.id.apk_name);
                    // Text colors follow the night flag passed by the dialog, white at night and
                    // black otherwise.
                    nameView.setTextColor(act.getResources().getColor(isNight ? R.color.text_white : R.color.text_black));
                    TextView descView = (TextView) view.findViewById(R.id.apk_description);
                    descView.setTextColor(act.getResources().getColor(isNight ? R.color.text_white : R.color.text_black));
                    ImageView logoView = (ImageView) view.findViewById(R.id.apk_icon);
                    // The checkbox starts from the stored preference. Each toggle writes back
                    // through setDownloadQuitApkVisible, so the choice persists even if the user
                    // cancels.
                    checkBox.setChecked(configuration.isDownloadQuitApk());
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            configuration.setDownloadQuitApkVisible(isChecked);
                        }
                    });
                    String title = quitApkConfig.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        nameView.setText(title);
                    }
                    String detail = quitApkConfig.getContent();
                    if (!TextUtils.isEmpty(detail)) {
                        descView.setText(detail);
                    }
                    // The icon is decoded from a local file path only when one is configured;
                    // otherwise the layout's own image stays.
                    if (!TextUtils.isEmpty(quitApkConfig.getLocalFileName())) {
                        logoView.setImageBitmap(BitmapFactory.decodeFile(quitApkConfig.getLocalFileName()));
                    }
                    dlg.addCustomView(view);
                }
            });
            dlg.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // MessageDialog reports its OK button as 1
                    if (whichButton == 1) {
                        // Downloads are stopped before exit. After that, the promotion download is
                        // queued only when the promotion was shown and its checkbox is still
                        // ticked.
                        DownloadManager.stopDownload(act);
                        if (!invalidQuitApk && view != null
                                && ((CheckBox) view.findViewById(R.id.apk_checkbox)).isChecked()) {
                            // The preference is cleared before queuing, so the next exit dialog
                            // starts with the box unticked.
                            configuration.setDownloadQuitApkVisible(false);
                            insertDownloadManager(act, quitApkConfig);
                        }
                        // exitSystem comes last because it finishes the activity, and the steps
                        // above still need it as a Context.
                        exitSystem(act, configuration);
                    }
                }
            });
            dlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the promoted APK from the config's href in the app's download manager. The manager is
     * built with the content resolver, this package's name and the download-center activity class
     * name.
     */
    private static void insertDownloadManager(Activity act, Advertisement quitApkConfig) {
        String clazz = DownloadCenterActivity.class.getName();
        UsuallyDownloadManager downloadManager = new UsuallyDownloadManager(act.getContentResolver(),
                act.getPackageName(), clazz);
        Uri srcUri = Uri.parse(quitApkConfig.getHref());
        UsuallyDownloadManager.Request request = new UsuallyDownloadManager.Request(srcUri);
        // mobile | wifi
        request.setAllowedNetworkTypes(3);
        // Roaming is excluded, the APK MIME type is set and the config title names the download.
        request.setAllowedOverRoaming(false);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(1);
        request.setTitle(quitApkConfig.getTitle());
        downloadManager.enqueue(request);
    }

    /**
     * Lenient integer parse: "12" gives 12, while null, "", "1.5" or an out-of-range "3000000000"
     * all give 0.
     */
    public static int parseInt(String content) {
        try {
            return Integer.parseInt(content);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static PopupWindow showCommentsPopupWindow(Context context, View anchorView, Entity ent,
            View.OnClickListener onPopupWindowClick) {
        PopupWindow pop = initCommentsPopupWindowV2(context, ent, onPopupWindowClick);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int menuHeight = context.getResources().getDimensionPixelSize(R.dimen.noteitem_menu_height);
        int popHeight = menuHeight + context.getResources().getDimensionPixelSize(R.dimen.comment_item_arrows_height);
        if (location[1] - popHeight < popHeight) {
            ContextUtils.getStatusBarHeight(context);
        }
        // Whatever was measured above, the menu is shown centered in the anchor's window with no
        // offset.
        pop.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        return pop;
    }

    public static PopupWindow showCommentsPopupWindowV2(Context context, View anchorView, Entity data,
            View.OnClickListener onPopupWindowClick) {
        PopupWindow pop = initCommentsPopupWindowV2(context, data, onPopupWindowClick);
        // Uses the anchor's root view only as the window token and centers the menu there.
        pop.showAtLocation(anchorView.getRootView(), Gravity.CENTER, 0, 0);
        return pop;
    }

    /**
     * Builds the three-action menu (reply, copy, report) with a fixed width from resources and a
     * wrapped height. Each button gets the shared listener and the entity as its tag, so the
     * listener tells them apart by view id and reads the entity with getTag.
     */
    private static PopupWindow initCommentsPopupWindowV2(Context context, Entity data,
            View.OnClickListener onPopupWindowClick) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.notecontent_comments_pop_menu_v2, null);
        PopupWindow window = new PopupWindow(contentView,
                context.getResources().getDimensionPixelOffset(R.dimen.message_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView replyBut = (TextView) contentView.findViewById(R.id.pop_comments_reply);
        replyBut.setOnClickListener(onPopupWindowClick);
        replyBut.setTag(data);
        View replyButDiv = contentView.findViewById(R.id.pop_comments_reply_div);
        replyBut.setTextColor(StyleUtils.getColor(context, R.color.classical_tab_text_night,
                R.color.upbar_button_text));
        replyButDiv.setBackground(new ColorDrawable(StyleUtils.getColor(context, R.color.classical_tab_line_night,
                R.color.classical_list_devider)));

        TextView copyBut = (TextView) contentView.findViewById(R.id.pop_comments_copy);
        copyBut.setOnClickListener(onPopupWindowClick);
        copyBut.setTag(data);
        View copyButDiv = contentView.findViewById(R.id.pop_comments_reward_div);
        copyBut.setTextColor(StyleUtils.getColor(context, R.color.classical_tab_text_night,
                R.color.upbar_button_text));
        copyButDiv.setBackground(new ColorDrawable(StyleUtils.getColor(context, R.color.classical_tab_line_night,
                R.color.classical_list_devider)));

        TextView reportBut = (TextView) contentView.findViewById(R.id.pop_comments_report);
        reportBut.setOnClickListener(onPopupWindowClick);
        reportBut.setTag(data);
        reportBut.setTextColor(StyleUtils.getColor(context, R.color.classical_tab_text_night,
                R.color.upbar_button_text));
        // Being focusable and outside-touchable with a background drawable makes a tap outside the
        // popup dismiss it.
        window.setFocusable(true);
        window.setTouchable(true);
        window.setBackgroundDrawable(StyleUtils.getDrawable(context, R.drawable.pop_bg_corners,
                R.drawable.pop_bg_corners_night));
        window.setOutsideTouchable(true);
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity act = (Activity) context;
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        // This dims the whole host window to 40% opacity, and nothing here restores it. Whoever
        // dismisses the popup must set the window alpha back.
        lp.alpha = 0.4f;
        act.getWindow().setAttributes(lp);
        return window;
    }

    public static PopupWindow showVideoCommentsPopupWindow(Context context, View anchorView, Entity data,
            View.OnClickListener onPopupWindowClick, boolean hasAddFoldBut) {
        PopupWindow pop = initVideoCommentsPopupWindow(context, data, onPopupWindowClick, hasAddFoldBut);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int menuHeight = context.getResources().getDimensionPixelSize(R.dimen.noteitem_menu_height);
        int popHeight = menuHeight + context.getResources().getDimensionPixelSize(R.dimen.comment_item_arrows_height);
        // Places the menu above the anchor. With the anchor at y=900 and a 100px menu plus 20px
        // arrow, popHeight is 120 and y is 780.
        int y = location[1] - popHeight;
        // 如果窗口底部高度小于窗口高度上升
        if (y < popHeight) {
            // When there is less than one popup height of room above, as with an anchor at y=200
            // (y=80 < 120), the menu is pinned just below the status bar. With a 60px status bar
            // it lands at y=65.
            y = ContextUtils.getStatusBarHeight(context) + 5;
        }
        pop.showAtLocation(anchorView, Gravity.TOP, 0, y);
        return pop;
    }

    /**
     * Builds the four-action variant: report, copy, comment and fold. All four share the listener
     * and carry the entity as their tag, and the width and height wrap the content.
     */
    private static PopupWindow initVideoCommentsPopupWindow(Context context, Entity data,
            View.OnClickListener onPopupWindowClick, boolean hasAddFoldBut) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.notecontent_comments_pop_menu, null);
        PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView reportBut = (TextView) contentView.findViewById(R.id.pop_comments_report);
        TextView copyBut = (TextView) contentView.findViewById(R.id.pop_comments_copy);
        TextView commentBut = (TextView) contentView.findViewById(R.id.pop_comments_comment);
        TextView collectBut = (TextView) contentView.findViewById(R.id.pop_comments_fold);
        reportBut.setOnClickListener(onPopupWindowClick);
        copyBut.setOnClickListener(onPopupWindowClick);
        commentBut.setOnClickListener(onPopupWindowClick);
        collectBut.setOnClickListener(onPopupWindowClick);
        reportBut.setTag(data);
        copyBut.setTag(data);
        commentBut.setTag(data);
        collectBut.setTag(data);
        window.setFocusable(true);
        window.setTouchable(true);
        // An empty BitmapDrawable still counts as a background, which lets outside taps dismiss
        // the window without drawing anything.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        // GONE rather than INVISIBLE, so the hidden fold button takes no space in the menu.
        if (!hasAddFoldBut) {
            collectBut.setVisibility(View.GONE);
        }
        return window;
    }

    public static void showLiveAuthDialog(final Activity activity,String message) {
        try {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setTitle(message);
            // The OK button is relabelled as customer service. Pressing it (which == 1) opens the
            // feedback screen, and any other button only closes the dialog path with no action.
            dialog.setOkButtonText(R.string.customer_service);
            dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 1) {
                        ActivityBuilder.showNewFeedbackActivity(activity);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void showLiveFengshaDialog(final Activity act,String message) {
        try {
            MessageDialog dialog = new MessageDialog(act);
            dialog.setTitle(message);
            dialog.setOkButtonText(R.string.customer_service);
            dialog.setCancelButtonText(R.string.ok);//这个按钮无效
            // Taps outside and the back key are both disabled. The click listener below does
            // nothing for either button, so the dialog takes no action in this code.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
