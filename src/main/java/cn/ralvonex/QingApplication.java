/*
 * Multidex application class holding one static Context that callers set and read; the getter
 * returns null until the setter has run.
 */
package cn.ralvonex;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

public class QingApplication extends MultiDexApplication {
    private static Context sContext;

    public static Context getsContext() {
        return sContext;
    }

    public static void setsContext(Context sContext) {
        QingApplication.sContext = sContext;
    }
}
