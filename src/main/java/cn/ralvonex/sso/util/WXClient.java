/*
 * Holds the WeChat sign-in state as a single shared instance, created lazily on first use.
 * getInstance hands out that instance, and getConfig reads a setting from it through configOf,
 * which the base class provides.
 */
package cn.ralvonex.sso.util;

/**
 * Shared state of the WeChat sign-in: the platform settings (APPKEY, APPSECRET, APPSCOPE, ...) given
 * through setConfig, and the listener that the authorization screen reports to.
 */
public class WXClient extends SSOClient {

    /**
     * Created once under sLock by getInstance and never replaced, so the settings and listener
     * stay shared across callers.
     */
    private static WXClient sInstance;
    private static final Object sLock = new Object();

    private WXClient() {
    }

    /**
     * Both the null check and the creation happen while holding the lock, so concurrent first
     * calls still produce one instance.
     */
    public static WXClient getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new WXClient();
            }
        }
        return sInstance;
    }

    /**
     * Returns the value set for key, or null when no setting has it.
     */
    public static String getConfig(String key) {
        // Goes through getInstance, so the instance is created on the first lookup if needed.
        return getInstance().configOf(key);
    }
}
