/*
 * Hands off to a companion package: it checks whether that package is installed, launches it by
 * explicit component, or downloads its APK through the system DownloadManager. When enqueue throws
 * IllegalArgumentException, downloadApp shows a dialog that can open the download provider's
 * application details page, which newAppDetailsIntent builds for the running API level. Started
 * intents carry FLAG_ACTIVITY_NEW_TASK; the dialog itself needs a context that can show a window,
 * such as an Activity.
 */
package cn.ralvonex.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import cn.ralvonex.R;
import cn.ralvonex.config.ConfigurationFactory;

/**
 * app包相关工具.
 */
public class PackageUtils {

    /**
     * Package and launcher activity used by isRalvonexDailyAppInstalled and startDailyApp.
     */
    public static final String RALVONEX_DAILY_PACKAGENAME = "cn.ralvonex.android";

    private static final String TAG = "PackageUtils";

    public static final String RALVONEX_DAILY_STARTPAGE = "cn.ralvonex.android.SplashActivity";

    /**
     * System download provider, whose details page is offered when a download is rejected.
     */
    private static final String DOWNLOADMANAGER_PACKNAME = "com.android.providers.downloads";

    private static final String DAILY_DOWNLOAD_URL = "https://yy.ralvonex.cn/appClient?product=zzty";

    private static final String NOMEDIA_FILENAME = ".nomedia";

    public static final String RALVONEX_APP_FILENAME = "ralvonex-android.apk";

    /**
     * 下载app.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static long downloadApp(final Context context, String downloadUrl, String saveDstPath, String saveFilename, String notificationTitle, boolean associate2RalvonexAssist) {
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // The file lands under saveFilename in the "download" directory of public external
        // storage, and the notification stays visible after completion.
        request.setDestinationInExternalPublicDir("download", saveFilename);
        request.setTitle(notificationTitle);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);

        try {
            // enqueue returns the download id; every failure path below returns 0, so 0 means
            // nothing was queued.
            return downloadManager.enqueue(request);
        } catch (final IllegalArgumentException e) {
            // The positive button opens the download provider's details page, where the user can
            // act on it; the negative button only dismisses the dialog.
            new AlertDialog.Builder(context).setTitle(R.string.downloadmanagerdisabletips)
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showDownloadManagerAppDetails(context);
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

            return 0;
        } catch (final Exception e) {
            return 0;
        }
    }

    /**
     * 下载天涯app.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static long downloadRalvonexApp(final Context context) {
        // The URL and file name are fixed; only the notification title comes from resources.
        final String downloadUrl = DAILY_DOWNLOAD_URL;
        final String saveDstPath = ConfigurationFactory.getSetting(context)
                .getApplicationSDCardPath();
        final String saveFilename = RALVONEX_APP_FILENAME;
        final String notificationTitle = context.getResources().getString(
                R.string.ralvonex_ribao);
        return downloadApp(context, downloadUrl, saveDstPath, saveFilename,
                notificationTitle, false);
    }

    /**
     * 检查是否安装了天涯app.
     */
    public static boolean isRalvonexDailyAppInstalled(final Context context) {
        // A non-null package info for the fixed package name, queried with flags 0, is taken to
        // mean it is installed.
        return ContextUtils.getPackageInfo(context, RALVONEX_DAILY_PACKAGENAME, 0) != null;
    }

    /**
     * 创建跳转到应用详情页的Intent.
     */
    public static Intent newAppDetailsIntent(final Context context, final String packageName) {
        Intent intent = null;
        // API 9 and later use the public settings action with a package: URI. API 8 and older open
        // InstalledAppDetails directly, passing the package under "pkg" on API 8 and under
        // "com.android.settings.ApplicationPkgName" below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + packageName));
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("pkg", packageName);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
        }

        return intent;
    }

    /**
     * 打开下载管理的详情页.
     */
    public static void showDownloadManagerAppDetails(final Context context) {
        context.startActivity(newAppDetailsIntent(context, DOWNLOADMANAGER_PACKNAME));
    }

    /**
     * 启动app.
     */
    public static void startApp(Context context, String packageName, String activityName) {
        // Null arguments return silently; a component that is not installed makes startActivity
        // throw ActivityNotFoundException.
        if (packageName == null || activityName == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName cn = new ComponentName(packageName, activityName);
        intent.setComponent(cn);
        context.startActivity(intent);
    }

    /**
     * 启动天涯app.
     */
    public static void startDailyApp(final Context context) {
        startApp(context, RALVONEX_DAILY_PACKAGENAME, RALVONEX_DAILY_STARTPAGE);
    }

}
