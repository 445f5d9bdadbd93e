package cn.ralvonex.light.advertisement;

/**
 * Callback through which the advertising platform gets notified.
 */
public interface AdPlatformListener {
    /**
     * 通知广告平台
     */
    void onNotifyPlatform();
}
