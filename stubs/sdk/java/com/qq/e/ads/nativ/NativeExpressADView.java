/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e), which no registry serves: it loads no ad. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;

/** The stand-in never hands one out (no ad loads); the class exists for the callers' types. */
public class NativeExpressADView extends FrameLayout {
    private ADSize adSize;

    public NativeExpressADView(Context context) {
        super(context);
    }

    /**
     * Renders nothing and fires no render callback in this stub, unlike the SDK.
     */
    public void render() {
    }

    public void setAdSize(ADSize adSize) {
        this.adSize = adSize;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener l) {
    }

    public void destroy() {
    }
}
