/*
 * Stand-in for an unidentified obfuscated class (com.google.zxing.t.a, not part of the served zxing
 * core): a logger that LoadDspAdTask calls as a(tag, message).
 */
package com.google.zxing.t;

public class a {
    public static void a(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
