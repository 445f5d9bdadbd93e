package cn.ralvonex.sso.util;

import cn.ralvonex.sso.callback.AuthListener;

import java.util.HashMap;

/**
 * Shared state of the Sina Weibo sign-in: the platform settings (APPKEY, APPSECRET, APPSCOPE, ...) given
 * through setConfig, and the listener that the authorization screen reports to.
 */
public class SinaWeiboClient {

    private static SinaWeiboClient sInstance;
    private static final Object sLock = new Object();

    private HashMap<String, String> mConfigMap = new HashMap<String, String>();
    private AuthListener mAuthListener;

    private SinaWeiboClient() {
    }

    public static SinaWeiboClient getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new SinaWeiboClient();
            }
        }
        return sInstance;
    }

    /**
     * Returns the value set for key, or null when no setting has it.
     */
    public static String getConfig(String key) {
        HashMap<String, String> configMap = getInstance().mConfigMap;
        return configMap == null ? null : configMap.get(key);
    }

    public void setConfig(HashMap<String, String> configMap) {
        mConfigMap = configMap;
    }

    public void regsiterAuthListener(AuthListener authListener) {
        mAuthListener = authListener;
    }

    public AuthListener getAuthListener() {
        return mAuthListener;
    }
}
