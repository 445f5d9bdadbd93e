/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e), which no registry serves: it loads no ad. */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.NoAd;

public class UnifiedBannerView extends FrameLayout {
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        final UnifiedBannerADListener l = listener;
        if (l != null) {
            NoAd.post(() -> l.onNoAD(NoAd.error()));
        }
    }

    /**
     * Does nothing in this stub; the SDK refreshes the banner at this interval.
     */
    public void setRefresh(int seconds) {
    }

    public void destroy() {
        listener = null;
    }
}
