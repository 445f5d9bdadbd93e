/*
 * Android Application class that publishes itself as a static context and sets up Baidu statistics
 * and the Glide view tag in onCreate. It lazily builds the ConfigurationEx and a 512 MB
 * HttpProxyCacheServer, reads the install channel from the APK through Walle, and collects
 * location listeners. getProxy and getConfiguration create their objects on first call and keep
 * them in instance fields. Helpers compare the current process name with the package name.
 */
package cn.ralvonex.light;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;

import cn.ralvonex.ApplicationChannelProvider;
import cn.ralvonex.QingApplication;
import cn.ralvonex.R;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.impl.AndroidConfiguration;
import cn.ralvonex.log.Log;
import cn.ralvonex.map.LocationService;
import cn.ralvonex.util.ApplicationVersionUtils;
import cn.ralvonex.util.FileUtils;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.request.target.ViewTarget;
import com.danikula.videocache.HttpProxyCacheServer;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Android系统默认版本应用程序
 *
 */
@SuppressLint("DefaultLocale")
public class LightApplication extends QingApplication implements ApplicationChannelProvider {
    private static final int DEFAULT_TIMELEN = 5;
    /**
     * Assigned in onCreate, so getContext returns null until onCreate has run.
     */
    private static Context sInstance;
    public boolean liveHasShared;
    public boolean liveFlag;
    public LocationService locationService;
    private ConfigurationEx configuration;
    private LocationBo locationBo;
    private Date lastLocationTime;
    private List<OnLocationListener> onLocationListenerList = new ArrayList<>();
    private boolean isFenShang;
    private boolean isShangZuan;
    private boolean isFenAvailable;
    private boolean moyouShiJieEnabled;
    private static int stateCount;
    private static boolean isBackgGround;
    private HttpProxyCacheServer proxy;

    /**
     * True only when the process name equals the lowercased package name. A secondary process
     * named "pkg:remote", or a name that cannot be found, gives false.
     */
    private boolean isDefaultProcess() {
        String processName = getProcessName(this, android.os.Process.myPid());
        if (processName != null) {
            boolean defaultProcess = processName.equals(this.getPackageName().toLowerCase());
            return defaultProcess;
        }
        return false;
    }

    // 百度移动统计自动清除安卓下缓存统计结果的功能
    private void clearBaiduTongjiCache() {
        // Runs only when the installed version code differs from
        // configuration.getCurrentVersionCode(). It reads the configuration field directly, so
        // getConfiguration must have run first or the field is null. It then removes files in the
        // files directory whose names end in ".json", in any letter case.
        if (ApplicationVersionUtils.getApplicationVersionInfo(this).getVersionCode()
                != configuration.getCurrentVersionCode()) {
            Log.d("LightApplication", "clearBaiduTongjiCache is called 2");
            FileUtils.clearFiles(this, FileUtils.getFilesDirectory(this).getAbsolutePath(), new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.toLowerCase().endsWith(".json");
                }

            });

        }
    }

    public static Context getContext() {
        return sInstance;
    }

    /**
     * Scans the running processes for a matching pid and returns null when the list is null or no
     * entry matches.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        // The cast requires the application context to be a LightApplication.
        LightApplication application = (LightApplication) context.getApplicationContext();
        HttpProxyCacheServer proxy = application.proxy;
        // The first call builds the server and stores it in the application, so later calls from
        // any context return the same instance.
        if (proxy == null) {
            proxy = application.newProxy();
            application.proxy = proxy;
        }
        return proxy;
    }

    public static HttpProxyCacheServer getProxyCacheServer(Context context) {
        return getProxy(context);
    }

    private HttpProxyCacheServer newProxy() {
        HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(this);
        // 1024 * 1024 * 512 = 536,870,912 bytes (512 MB), which fits in an int because it is below
        // 2,147,483,648.
        builder.maxCacheSize(1024 * 1024 * 512);
        return builder.build();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after super.attachBaseContext, once the base context exists and before
        // onCreate loads the rest of the app.
        androidx.multidex.MultiDex.install(this);
    }

    /**
     * 获取渠道信息
     *
     * @return 渠道信息
     */
    @Override
    public String getApplicationChannel() {
        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(getApplicationContext());
        if (channelInfo != null) {
            String channel = channelInfo.getChannel();
            return channel;
        } else {

            // An APK with no Walle channel info reports the empty string, not null.
            return "";
        }
    }


    public ConfigurationEx getConfiguration() {
        // Built on first call and cached in the field that clearBaiduTongjiCache also reads.
        if (configuration == null) {
            configuration = new AndroidConfiguration(this);
        }
        return configuration;
    }

    public LocationBo getLocationBo() {
        return locationBo;
    }

    public void startLocation(OnLocationListener l) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StatService.setAuthorizedState(this, false);
        // Glide stores its request on views under this id, leaving the view's plain setTag free
        // for app code. It must be set before Glide first loads into a view.
        ViewTarget.setTagId(R.id.glide_tag);
        sInstance = this;
        QingApplication.setsContext(this);
        StatService.autoTrace(this, true, false);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void requestLocation(OnLocationListener l) {
        // Returns without effect when there is no listener or no locationService, so the listener
        // is not kept in that case.
        if (l == null || locationService == null) {
            return;
        }
        // The listener is queued before the request starts, and this method never removes an entry
        // from the list.
        onLocationListenerList.add(l);
        locationService.requestLocation();


    }


    /**
     * Called with the resulting LocationBo and an int error code.
     */
    public interface OnLocationListener {
        void onLocationEnd(LocationBo locationBo, int errCode);
    }

}
