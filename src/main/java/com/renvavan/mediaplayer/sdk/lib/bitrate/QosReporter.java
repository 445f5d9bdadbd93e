/*
 * Formats one report per call as bracketed key:value pairs: the common fields (tag, model, OS
 * release, package name) come first, then the caller's map in its iteration order. The finished
 * line is written through Logger at info level, and subclasses supply the tag and the map.
 */
package com.renvavan.mediaplayer.sdk.lib.bitrate;

import android.content.Context;
import android.os.Build;

import com.renvavan.mediaplayer.sdk.core.utils.log.Logger;

import java.util.Map;

/**
 * Builds the SDK's quality-of-service records ("[key:value]..." with the common device fields
 * first) and hands them to the SDK log; no QoS collector is configured here.
 */
public abstract class QosReporter {
    protected static final String SDK_VERSION = "1.4.0001";

    protected String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * The map argument is not read here. When no context is given, the app field is left out.
     */
    protected void appendCommonFields(Map map, StringBuffer buffer, String tag, Context context) {
        append(buffer, "tag", tag);
        append(buffer, "model", Build.MODEL);
        append(buffer, "os_ver", Build.VERSION.RELEASE);
        if (context != null) {
            append(buffer, "app", context.getPackageName());
        }
    }

    protected static void append(StringBuffer buffer, String key, Object value) {
        // For example, key "tag" and value "live" give [tag:live], and a null value prints as
        // [key:null].
        buffer.append('[').append(key).append(':').append(value).append(']');
    }

    /** Records the bit rates of a stream (chan_id, avg_dr). */
    public void reportBitRates(Map args, Context context) {
        report("bitrate", args, context);
    }

    protected void report(String tag, Map args, Context context) {
        StringBuffer buffer = new StringBuffer();
        appendCommonFields(args, buffer, tag, context);
        if (args != null) {
            for (Object e : args.entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                append(buffer, String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        // Because this goes through Logger.info, the record is dropped when logging is off or the
        // level is above INFO.
        Logger.info("QosReporter", buffer.toString());
    }
}
