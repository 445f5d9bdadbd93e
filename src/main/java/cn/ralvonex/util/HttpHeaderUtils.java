/*
 * Supplies the User-Agent text: the JVM's http.agent property when it is set, else a Dalvik-style
 * string built from the Android release and the device model.
 */
package cn.ralvonex.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * HTTP headers the app sends.
 */
public class HttpHeaderUtils {

    /**
     * The system's HTTP agent (it names the Android version and the device), or one built from them.
     */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(agent)) {
            agent = "Dalvik (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return agent;
    }
}
