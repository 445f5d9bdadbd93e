/*
 * Holds the Sina Weibo sign-in state as a single shared instance, created lazily on first use.
 * getInstance hands out that instance, and getConfig reads a setting from it through configOf,
 * which the base class provides.
 */
package cn.ralvonex.sso.util;

/**
 * Shared state of the Sina Weibo sign-in: the platform settings (APPKEY, APPSECRET, APPSCOPE, ...) given
 * through setConfig, and the listener that the authorization screen reports to.
 */
public class SinaWeiboClient extends SSOClient {

    /**
     * Created once under sLock by getInstance and never replaced afterwards, so every caller
     * shares the same settings and listener.
     */
    private static SinaWeiboClient sInstance;
    private static final Object sLock = new Object();

    private SinaWeiboClient() {
    }

    /**
     * The check and the creation both run under the lock, so two threads calling at once still get
     * one instance; the return happens outside the lock, and by then the field is already set.
     */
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
        // Goes through getInstance, so the instance is created on the first lookup if nothing
        // touched it before.
        return getInstance().configOf(key);
    }
}
