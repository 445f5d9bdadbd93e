/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e), which no registry serves: it loads no ad. */
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getImgUrl();

    int getAdPatternType();

    void onExposured(View view);

    void onClicked(View view);
}
