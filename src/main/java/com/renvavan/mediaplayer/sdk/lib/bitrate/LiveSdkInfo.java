/*
 * A single shared QoS reporter that adds live SDK type and version fields to every report, after
 * the fields its parent appends.
 */
package com.renvavan.mediaplayer.sdk.lib.bitrate;

import android.content.Context;

import java.util.Map;

public class LiveSdkInfo extends QosReporter
{
    private static LiveSdkInfo instance;

    private LiveSdkInfo()
    {
    }

    /**
     * Creates the instance lazily and checks again under the class lock, so concurrent first calls
     * make only one. Later calls return the stored field.
     */
    public static LiveSdkInfo getInstance()
    {
        if (instance == null)
        {
            synchronized (LiveSdkInfo.class)
            {
                if (instance == null)
                    return instance = new LiveSdkInfo();
            }
        }
        return instance;
    }

    @Override
    protected void appendCommonFields(Map map, StringBuffer buffer, String tag, Context context)
    {
        super.appendCommonFields(map, buffer, tag, context);
        // Fields are written in bracketed key:value form, giving [sdk_type:live_android] followed
        // by [sdk_ver:<version>].
        buffer.append('[');
        buffer.append("sdk_type");
        buffer.append(':');
        buffer.append("live_android");
        buffer.append(']');
        buffer.append('[');
        buffer.append("sdk_ver");
        buffer.append(':');
        String str = getSdkVersion();
        buffer.append(str);
        buffer.append(']');
    }
}
