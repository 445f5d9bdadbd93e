/*
 * Wraps the native calls in EncryptJni so a missing or failing library never propagates an error.
 * Each wrapper catches Throwable and falls back, and the login key text is built in Java and
 * cached once per process.
 */
package cn.ralvonex.jni;

import cn.ralvonex.util.ByteUtils;

import java.util.concurrent.atomic.AtomicReference;

public class EncryptUtil {
    private static AtomicReference<String> logKeyString = new AtomicReference<String>();

    /**
     * byte[] 数据加密
     */
    public static byte[] encryptBytes(byte[] data) {
        // Null or empty input is returned unchanged without touching native code.
        if ((null == data) || (0 == data.length))
            return data;
        try {
            return EncryptJni.encryptData(data);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only when the native call throws; the result then comes from
        // ByteUtils.deOrderBytes instead.
        data = ByteUtils.deOrderBytes(data);
        return data;
    }

    @Deprecated
    private static String getLoginKeyString() {
        String logkey = EncryptJni.RALVONEX_TEXT
                + "ralvonex".substring(1, 2) + "phone "
                + "ralvonex".substring(2, 4)
                + "d " + "ralvonex".substring(2, 4) + "droid";
        return logkey;
    }

    public static String getLoginkeyText() {
        String logKey = logKeyString.get();
        if (logKey != null)
            return logKey;
        // Double-checked under the reference's own lock so concurrent first callers build and
        // store the string only once.
        synchronized (logKeyString) {
            logKey = logKeyString.get();
            if (logKey != null)
                return logKey;
            logKey = getLoginKeyString();
            logKeyString.set(logKey);
        }
        return logKey;
    }

    public static String getMapKeyText() {
        try {
            // Returns null when the library is missing or the native call fails.
            return EncryptJni.getMapKey();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getUserkeyText() {
        try {
            return EncryptJni.getUserkey();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
