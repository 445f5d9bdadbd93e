/*
 * Keeps the single process-wide configuration object in an AtomicReference and gives static access
 * to it. loadUserConfig must run first: it creates an instance of the given class, fills it
 * through ConfigDBDataManager and publishes it. Until then the getters return null, the WAP checks
 * return null or false, and the save methods do nothing. Saving updates the in-memory object at
 * once and writes to storage on a new background thread, as does clearing. The WAP helpers map the
 * configured provider to one of two proxy host constants.
 */
package cn.ralvonex.config;

import android.content.Context;

import cn.ralvonex.data.ConfigDBDataManager;
import cn.ralvonex.option.WapProviderConfigEnum;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 用户配置辅助类
 */
public class UserConfigurationUtils {
    private static final AtomicReference<UserConfiguration> userConfigurationReference = new AtomicReference<UserConfiguration>();
    private static final AtomicReference<Boolean> ctwapHolder = new AtomicReference<Boolean>(false);
    public static final String WAPPROXY_CHINEMOBILE = "10.0.0.172";
    public static final String WAPPROXY_CHINATELCOM = "10.0.0.200";
    
    /**
     * 清除用户配置
     * 
     * @param context 上下文
     */
    public static void clearConfig(final Context context) {
        // Only storage is cleared, on a background thread; the in-memory object is left as is, so
        // getConfig keeps returning the old values.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConfigDBDataManager.clearConfig(context);
            }
        }).start();
    }

    /**
     * 获取用户配置对象
     * 
     * @param context Context
     * @return UserConfiguration
     */
    public static UserConfiguration getConfig(Context context) {
        // The context is not used; this returns the same object as getConfig().
        return userConfigurationReference.get();
    }

    /**
     * getCurrentWapProxyServer:(获得当前Wap代理服务器地址). <br/>
     */
    public static String getCurrentWapProxyServer() {
        UserConfiguration userConfig = userConfigurationReference.get();
        if (userConfig == null) {
            return null;
        }
        return getWapProxyServer(userConfig.getWapProvider());
    }

    /**
     * 获取用户设置的Wap代理服务器地址
     * 
     * @param provider 服务商
     * @return String
     */
    public static String getWapProxyServer(WapProviderConfigEnum provider) {
        // CMWAP and UNIWAP both give WAPPROXY_CHINEMOBILE, CTWAP gives WAPPROXY_CHINATELCOM, and
        // any other provider, including NONE or null, gives null.
        if (provider == WapProviderConfigEnum.CMWAP) {
            return WAPPROXY_CHINEMOBILE;
        } else if (provider == WapProviderConfigEnum.UNIWAP) {
            return WAPPROXY_CHINEMOBILE;
        } else if (provider == WapProviderConfigEnum.CTWAP) {
            return WAPPROXY_CHINATELCOM;
        } else {
            return null;
        }
    }

    /**
     * 是否直连站点
     * 
     * @return boolean
     */
    public static boolean isDirectConnect() {
        UserConfiguration userConfig = userConfigurationReference.get();
        if (userConfig == null) {
            return false;
        }
        // True only for the DRIECT provider; with no loaded configuration the answer is false.
        return (userConfig.getWapProvider() == WapProviderConfigEnum.DRIECT);
    }

    /**
     * 是否设置了Wap代理
     * 
     * @return boolean
     */
    public static boolean isWapSetted() {
        UserConfiguration userConfig = userConfigurationReference.get();
        if (userConfig == null) {
            return false;
        }
        // These are the same three providers for which getWapProxyServer returns a host, so once a
        // configuration is loaded this is true exactly when getCurrentWapProxyServer is non-null.
        return (userConfig.getWapProvider() == WapProviderConfigEnum.CMWAP
                || userConfig.getWapProvider() == WapProviderConfigEnum.UNIWAP || userConfig.getWapProvider() == WapProviderConfigEnum.CTWAP);
    }

    /**
     * 加载配置信息
     * 
     * @param context Context
     * @param clazz 配置实现类
     * @return UserConfiguration
     */
    public static UserConfiguration loadUserConfig(Context context, Class<? extends UserConfiguration> clazz) {
        // Double-checked creation: the lock-free read serves the common case, and the second read
        // inside the lock makes racing callers share one instance loaded once. If newInstance
        // fails, the error is printed, null is returned and the reference stays empty, so a later
        // call tries again.
        UserConfiguration userConfig = userConfigurationReference.get();
        if (userConfig != null) {
            return userConfig;
        }
        synchronized (userConfigurationReference) {
            userConfig = userConfigurationReference.get();
            if (userConfig != null) {
                return userConfig;
            }
            UserConfiguration newConfig = null;
            try {
                newConfig = clazz.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

            if (newConfig != null) {
                // The object is filled before it is published, so no caller reading the reference
                // sees an unloaded configuration.
                ConfigDBDataManager.loadConfig(context, newConfig);
                userConfigurationReference.set(newConfig);
                userConfig = newConfig;
            }
        }

        return userConfig;
    }

    /**
     * 重新加载已存在的用户配置
     */
    public static void loadUserConfigForce(Context context, Class<? extends UserConfiguration> clazz) {
        // Reloads stored values into the existing object and does nothing if none has been loaded;
        // it never creates an instance.
        UserConfiguration userConfig = userConfigurationReference.get();
        if (userConfig != null) {
            ConfigDBDataManager.loadConfig(context, userConfig);
        }
    }

    public static void saveConfig(final Context context, final String key, final String value) {

        UserConfiguration userConfig = userConfigurationReference.get();
        if (userConfig == null) {
            return;
        }
        // Memory is updated before the thread starts, so reads right after return the new value
        // even while the storage write is pending. If setValue throws on a bad value, no storage
        // write is started.
        userConfig.setValue(context, key, value);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConfigDBDataManager.saveConfig(context, key, value);
            }
        }).start();
    }

    /**
     * setCTWapHolder: 设置电信Wap状态标记. <br/>
     */
    public static void setCTWapHolder(boolean holder) {
        ctwapHolder.set(holder);
    }

    /**
     * 获取用户配置对象
     * 
     * @return UserConfiguration
     */
    public static UserConfiguration getConfig() {
        return userConfigurationReference.get();
    }

    /**
     * 保存用户配置
     */
    public static void saveConfig(final Context context) {
        final UserConfiguration userConfiguration = userConfigurationReference.get();
        if (userConfiguration == null) {
            return;
        }
        // The whole configuration object is handed to storage from a new thread; the caller
        // returns without waiting for the write.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConfigDBDataManager.saveConfig(context, userConfiguration);
            }
        }).start();
    }

    /**
     * getConnectProxy:(获得当前网络状况下的代理服务器地址). <br/>
     * 
     * @param context
     * @return 始终返回null
     */
    public static String getConnectProxy(Context context) {

        return null;
    }
}
