/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e), which no registry serves: it loads no ad. */
package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.comm.managers.plugin.PM;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    private final PM pm = new PM();
    private Context appContext;
    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean initWith(Context context, String appId) {
        this.appContext = context == null ? null : context.getApplicationContext();
        this.appId = appId;
        return true;
    }

    public PM getPM() {
        return pm;
    }
}
