/*
 * Fetches a splash plan sized to the screen and saves its ngbEnable flag to default shared
 * preferences. When the plan is a festival one with images, it downloads every image, stores the
 * images through SplashPlanDBDataManager and records the register type in both the user
 * configuration and the config database. A second entry point fetches a diamond switch and stores
 * its clamped splash ad value in SysConfig. Neither method throws on a bad response: the plan path
 * returns false and the ad config path returns -1.
 */
package cn.ralvonex.light.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.SplashPlan;
import cn.ralvonex.bo.SplashPlanImage;
import cn.ralvonex.config.SysConfig;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.data.ConfigDBDataManager;
import cn.ralvonex.data.SplashPlanDBDataManager;
import cn.ralvonex.light.bo.Diamond;
import cn.ralvonex.light.network.DiamondConnector;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.SplashPlanConnector;
import cn.ralvonex.option.RegisterTypeEnum;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ImageUtils;

import java.util.Iterator;
import java.util.List;

public class SplashHelper {

    private static final String TAG = "SplashHelper";

    /**
     * Stops at the first image with a null URL or a failed download and returns false; images
     * handled before that keep the local path already set on them, and an empty list returns true.
     */
    private static boolean downloadAllImages(@NonNull final Activity activity, @NonNull final List<SplashPlanImage> imageUrlList) {
        for (SplashPlanImage splashPlanImage : imageUrlList) {
            if (splashPlanImage.getImageUrl() == null) {
                return false;
            }
            String localPath = ImageUtils.downloadAndFetchLocalPath(activity, splashPlanImage.getImageUrl());
            Log.v(TAG, "localPath" + localPath);
            if (localPath == null) {
                return false;
            }
            splashPlanImage.setImagePath(localPath);
        }
        return true;
    }

    /**
     * Returns true only after images are downloaded and saved and the register type is stored; a
     * missing or unsuccessful response, null plan data, a non-festival plan, no images or any
     * failed download all return false.
     */
    public static boolean loadSlashImages(final Activity activity) {
        ClientRecvObject recvObject = SplashPlanConnector.getPlan(activity, ContextUtils.getScreenWidth(activity), ContextUtils.getScreenHeight(activity));
        if (null != recvObject && recvObject.isSuccess() && recvObject.getClientData() != null) {
            Log.v(TAG, "loadSlashPlan 1: " + recvObject);
            SplashPlan splashPlan = ((SplashPlan) recvObject.getClientData());
            Log.v(TAG, "loadSlashPlan 2: " + splashPlan);
            if (splashPlan == null) {
                return false;
            }
            boolean ngbEnable = splashPlan.isNgbEnable();
            Log.v(TAG, "loadSlashPlan 3: " + ngbEnable);
            // The flag is written before the festival check, so it is saved even on the paths that
            // then return false.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putBoolean("ngbEnable", ngbEnable);
            editor.apply();
            if (!splashPlan.isFestival() || splashPlan.getImages() == null || splashPlan.getImages().isEmpty()) {
                return false;
            }
            Log.v(TAG, "loadSlashPlan 4: " + splashPlan.getImages());

            //下载图片
            boolean success = downloadAllImages(activity, splashPlan.getImages());
            if (!success) {
                return false;
            }

            //向本地数据库存储广告
            SplashPlanDBDataManager.saveOrUpdateSplashPlanImage(activity, splashPlan.getImages());

            //设置注册界面
            RegisterTypeEnum registerType = RegisterTypeEnum.CLIENT;
            String type = splashPlan.getRegType();
            // Only the exact string "1" selects WEB; null or any other value keeps CLIENT.
            if (null != type && type.equals("1")) {
                registerType = RegisterTypeEnum.WEB;
            }
            UserConfigurationUtils.getConfig(activity).setRegisterType(registerType);

            //注册选项设置
            String registerValue = String.valueOf(registerType.to());
            // Stores the enum's to() value as a string, next to the in-memory user configuration
            // set just above.
            ConfigDBDataManager.saveConfig(activity, "registertype", registerValue);
            Log.v(TAG, "loadSlashPlan 5: " + registerValue);
            return true;
        }
        return false;
    }

    /**
     * @return 返回加载获取的config
     */
    public static int loadSplashAdConfig(@NonNull final Context context) {
        ClientRecvObject clientRecvObject = DiamondConnector.getZuanSwitch(context);
        if (null != clientRecvObject && clientRecvObject.isSuccess()) {
            Diamond diamond = (Diamond) clientRecvObject.getClientData();
            if (diamond == null) {
                return -1;
            }
            // Negative values are clamped, e.g. -3 becomes 0, so a stored or returned value is
            // never below zero and -1 stays free to mean failure.
            int splashAdConfig = Math.max(diamond.getSplashAdConfigMulti(), 0);
            Log.d(TAG, "Splash config: " + splashAdConfig);
            SysConfig.set(context, "splash_ad_config", splashAdConfig);
            return splashAdConfig;
        }
        return -1;
    }
}
