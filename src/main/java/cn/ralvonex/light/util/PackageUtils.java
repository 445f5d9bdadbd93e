/*
 * Downloads an APK through the system DownloadManager, checks whether a fixed package is
 * installed, opens a package's system settings page and launches an app's activity by explicit
 * component. downloadApp enqueues a request and returns its DownloadManager id, or 0 when
 * enqueueing fails. On IllegalArgumentException it shows a dialog whose yes button runs
 * showDownloadManagerAppDetails, which builds its intent with newAppDetailsIntent for the
 * downloads provider package. downloadRalvonexApp and startDailyApp pass the fixed constants into
 * the general methods.
 */
package cn.ralvonex.light.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.R;
import cn.ralvonex.util.ContextUtils;

/**
 * 包相关操作类
 */
public class PackageUtils {

    private static final String TAG = "PackageUtils";
    private static final String DAILY_DOWNLOAD_URL = "https://download.example/appClient?product=zzty";
    private static final String NOMEDIA_FILENAME = ".nomedia";
    public static final String RALVONEX_APP_FILENAME = "ralvonex-android.apk";
    public static final String RALVONEX_DAILY_PACKAGENAME = "cn.ralvonex.android";
    /**
     * Fully qualified activity class, paired with RALVONEX_DAILY_PACKAGENAME to form the explicit
     * component that startApp launches.
     */
    public static final String RALVONEX_DAILY_STARTPAGE = "cn.ralvonex.android.SplashActivity";
    /**
     * Package of the system downloads provider, whose settings page lets the user turn
     * DownloadManager back on.
     */
    private static final String DOWNLOADMANAGER_PACKNAME = "com.android.providers.downloads";

    /**
     * 下载App
     *
     * @param context           上下文
     * @param url               下载地址
     * @param path              安装包路径
     * @param filename          保存的文件名称
     * @param title             下载管理器描述标题
     * @param isVisableDownload 是否要在下载中心显示
     * @return 下载任务ID
     */
    @TargetApi(9)
    public static long downloadApp(final Context context, String url, String path,
                                   String filename, String title, boolean isVisableDownload) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        // The file lands in the public external "download" directory, so filename must be a bare
        // name such as RALVONEX_APP_FILENAME.
        request.setDestinationInExternalPublicDir("download", filename);
        request.setTitle(title);
        // The notification shows while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Marks the file as a package archive so the system handles it as an APK when it is
        // opened.
        request.setMimeType("application/vnd.android.package-archive");
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        try {
            // The returned id identifies this download in later DownloadManager queries.
            return dm.enqueue(request);
        } catch (IllegalArgumentException e) {
            // Download Manager 已被用户禁用，提示用户打开
            new AlertDialog.Builder(context)
                    .setTitle(R.string.downloadmanagerdisabletips)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the downloads provider's settings page so the user can
                            // re-enable it there.
                            showDownloadManagerAppDetails(context);
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } catch (final Exception e) {

        }
        // Reached only when enqueue threw, so 0 means no download was started.
        return 0;
    }

    /**
     * 下载天涯App
     *
     * @param context 上下文
     * @return 下载任务ID
     */
    @TargetApi(9)
    public static long downloadRalvonexApp(final Context context) {
        String path = ConfigurationFactory.getSetting(context).getApplicationSDCardPath();

        // The localized string becomes the title of the download notification.
        String name = context.getResources().getString(R.string.ralvonex_ribao);

        return PackageUtils.downloadApp(context, DAILY_DOWNLOAD_URL, path, RALVONEX_APP_FILENAME, name, false);
    }

    /**
     * App是否已安装
     *
     * @param context 上下文
     * @return 是否安装
     */
    public static boolean isRalvonexDailyAppInstalled(Context context) {
        // Flags 0 request no extra package details, since only a non-null result matters here.
        PackageInfo info = ContextUtils.getPackageInfo(context, RALVONEX_DAILY_PACKAGENAME, 0);
        return info != null;
    }

    // 2.3(api=9) 的版本和2.2(api=8)的版本不同
    public static Intent newAppDetailsIntent(Context context, String packageName) {
        Intent appDetailsIntent;
        // From API 9 the public settings action takes a package URI, for example
        // "package:com.android.providers.downloads".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            appDetailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            // NEW_TASK lets a non-Activity context, such as an application context, start the
            // settings screen.
            appDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String scheme = "package";
            appDetailsIntent.setData(Uri.parse(scheme + ":" + packageName));

        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
            appDetailsIntent = new Intent(Intent.ACTION_VIEW);
            appDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appDetailsIntent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            appDetailsIntent.putExtra("pkg", packageName);
        } else {// "2.1"
            appDetailsIntent = new Intent(Intent.ACTION_VIEW);
            appDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appDetailsIntent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            appDetailsIntent.putExtra("com.android.settings.ApplicationPkgName",
                    packageName);
        }
        return appDetailsIntent;
    }

    // 下载管理器被人为彻底禁用时，弹出它的系统应用信息
    public static void showDownloadManagerAppDetails(final Context context) {
        Intent intent = newAppDetailsIntent(context, PackageUtils.DOWNLOADMANAGER_PACKNAME);
        context.startActivity(intent);
    }


    /**
     * 交互启动指定的应用
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @param startPage   启动页面
     */
    public static void startApp(final Context context, String packageName, String startPage) {
        // If either argument is null, the method returns without doing anything and reports
        // nothing.
        if (packageName != null && startPage != null) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // startPage must be a fully qualified class name in packageName, like
            // RALVONEX_DAILY_STARTPAGE.
            ComponentName comp = new ComponentName(packageName, startPage);
            intent.setComponent(comp);
            context.startActivity(intent);
        }
    }

    /**
     * 交互启动天涯体验版
     *
     * @param context 上下文
     */
    public static void startDailyApp(final Context context) {
        // No installation check happens here; isRalvonexDailyAppInstalled answers that separately.
        startApp(context, RALVONEX_DAILY_PACKAGENAME, RALVONEX_DAILY_STARTPAGE);
    }


}
