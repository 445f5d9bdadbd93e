/*
 * One lazily created QQClient holds the QQ settings and auth listener from SSOClient; getConfig
 * reads them without the caller fetching the instance.
 */
package cn.ralvonex.sso.util;

/**
 * Shared state of the QQ sign-in: the platform settings (APPKEY, APPSECRET, APPSCOPE, ...) given
 * through setConfig, and the listener that the authorization screen reports to.
 */
public class QQClient extends SSOClient {

    private static QQClient sInstance;
    private static final Object sLock = new Object();

    private QQClient() {
    }

    public static QQClient getInstance() {
        // Creation happens under sLock, so racing first calls still build only one instance.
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
        return getInstance().configOf(key);
    }
}
