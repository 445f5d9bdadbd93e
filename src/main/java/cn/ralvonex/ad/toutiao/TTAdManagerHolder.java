/*
 * Returns the ad manager of TTAdSdk on each call and keeps no reference of its own, so the SDK
 * must be initialised first.
 */
package cn.ralvonex.ad.toutiao;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Hands out the Pangle ad manager once the SDK is initialised (ToutiaoAdManager.initialize).
 */
public class TTAdManagerHolder {

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
