/* Stand-in for the Pangle (CSJ) ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: it loads no ad. */
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {
    double getVideoDuration();
}
