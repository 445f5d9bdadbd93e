/* Stand-in for Meituan walle (com.meituan.android.walle), which no registry serves: the APK here carries no channel block, so no channel is found. */
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
    public static ChannelInfo getChannelInfo(Context context) {
        return null;
    }

    public static String getChannel(Context context) {
        ChannelInfo info = getChannelInfo(context);
        return info == null ? null : info.getChannel();
    }
}
