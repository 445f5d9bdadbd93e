/*
 * Holds the empty fallback used by AdConfigListener's default onFailed.
 */
package cn.ralvonex.ad.admanager;

/**
 * @see cn.ralvonex.ad.admanager.HttpAdRequest.AdConfigListener
 */
public final class AdConfigListenerDefaults {
    public static void defaultOnFailed(HttpAdRequest.AdConfigListener listener) {

    }
}
