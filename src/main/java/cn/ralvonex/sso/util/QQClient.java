package cn.ralvonex.sso.util;

import cn.ralvonex.sso.callback.AuthListener;

import java.util.HashMap;

/**
 * Shared state of the QQ sign-in: the platform settings (APPKEY, APPSECRET, APPSCOPE, ...) given
 * through setConfig, and the listener that the authorization screen reports to.
 */
public class QQClient {

    private static QQClient sInstance;
    private static final Object sLock = new Object();

    private HashMap<String, String> mConfigMap = new HashMap<String, String>();
    private AuthListener mAuthListener;

    private QQClient() {
    }

    public static QQClient getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new QQClient();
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
