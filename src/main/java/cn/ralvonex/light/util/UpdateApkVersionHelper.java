/*
 * Shows the update dialog built from the version info inside a SplashPlan and acts on the user's
 * choice. One answer saves the offered version code and, for a forced update, closes the activity
 * and clears cached state. The other queues the package download with the system DownloadManager
 * and stores the returned download id in shared preferences so it can be matched later.
 */
package cn.ralvonex.light.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

import cn.ralvonex.bo.SplashPlan;
import cn.ralvonex.bo.VersionBo;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.MD5Util;

public class UpdateApkVersionHelper {

    /**
     * Expects a SplashPlan with a non-null soft version; upType 1 marks a forced update, which
     * makes the dialog non-cancelable so it cannot be dismissed without a choice.
     */
    public static void showUpdateVersionDialog(SplashPlan splashPlan, final Context context) {

        final MessageDialog updateVersionDialog = new MessageDialog(context);
        updateVersionDialog.setTitle(context.getString(R.string.autoupdate));
        updateVersionDialog.setOkButtonText(R.string.downinstall);
        final VersionBo versionBo = splashPlan.getSoftVersion();
        final String softUrl = versionBo.getSoftUrl();
        boolean isForceUpdate = false;
        if (versionBo.getUpType() == 1) {
            isForceUpdate = true;
            updateVersionDialog.setCancelable(false);
        }

        // A final copy so the anonymous listener can read the flag.
        final boolean isf = isForceUpdate;
        updateVersionDialog.setSubTitle("更新内容：\n" + WidgetUtils.BQchange(versionBo.getTips()));
        updateVersionDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0: {
                        // Stores the offered version code under update_version; when the update is
                        // forced the activity is also closed through exitSystem.
                        UserConfigurationUtils.saveConfig(context, "update_version", versionBo.getVcode());
                        if (isf) {
                            exitSystem(context);
                        }
                        break;
                    }
                    case 1: {
                        // The file name is the last path segment of the URL, e.g. a URL ending in
                        // /app-2.1.apk gives app-2.1.apk; with no slash, or one only at index 0,
                        // an MD5 of the URL plus .apk is used instead.
                        int splitPosition = softUrl.lastIndexOf("/");
                        String fileName;
                        if (splitPosition > 0) {
                            fileName = softUrl.substring(splitPosition + 1);
                        } else {
                            fileName = MD5Util.MD5(softUrl) + ".apk";
                        }
                        try {
                            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            Uri uri = Uri.parse(softUrl);
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            // The file is saved in the app's external Downloads folder, and a
                            // notification is shown while downloading and after completion.
                            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
                            request.setTitle(fileName);
                            request.setDescription("正在下载天涯社区");
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setMimeType("application/vnd.android.package-archive");
                            request.allowScanningByMediaScanner();
                            request.setVisibleInDownloadsUi(true);
                            long downloadId = downloadManager.enqueue(request);
                            // The id is stored under the key refernece in the downloadcomplete
                            // preferences, spelled exactly so, and any reader must use the same
                            // key.
                            context.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE).edit().putLong("refernece", downloadId).commit();
                        } catch (IllegalArgumentException e) {
                            // An IllegalArgumentException from building or enqueuing the request
                            // is shown as the download_manager_closed toast instead of failing.
                            ContextUtils.showToast(context, R.string.download_manager_closed);
                        }

                        break;
                    }
                    default:
                        break;
                }
            }
        });
        updateVersionDialog.show();
    }

    /**
     * Casts the context to Activity, so the caller must pass one; after finishing it, clears the
     * image loader's memory cache and sets the quick-login user to null.
     */
    private static void exitSystem(final Context context) {
        ((Activity) context).finish();
        ImageLoaderUtils.createImageLoader(context).clearMemoryCache();
        LoginUserManager.setQuickLoginUser(ApplicationController.getConfiguration(context), null);
    }

}
