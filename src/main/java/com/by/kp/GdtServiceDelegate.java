/*
 * Forwards an Android Service's bind, start and destroy calls to an SVSD delegate obtained from
 * the GDT ad manager. init creates the delegate lazily from the app id in the intent extra
 * GDT_APPID, and every later call reuses it. Until init succeeds, binds return null and start
 * commands return 2 without doing any work.
 */
package com.by.kp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.pi.SVSD;
import com.qq.e.comm.util.StringUtil;

public class GdtServiceDelegate implements ServiceDelegate {
    private SVSD mSVSD;

    @Override
    public boolean init(Service service, String appId) {
        // Setup runs only while no delegate exists. Once one does, later calls return true without
        // looking at the app id, so a different id is ignored.
        if (mSVSD == null) {
            try {
                if (!GDTADManager.getInstance().initWith(service.getApplication(), appId)) {
                    return false;
                }
                mSVSD = GDTADManager.getInstance().getPM().getPOFactory().getAPKDownloadServiceDelegate(service);
                mSVSD.onCreate();
            } catch (Exception exc) {
                // Any exception during setup reports failure, so onBind returns null and
                // onStartCommand returns 2.
                return false;
            }
        }
        return true;
    }

    @Override
    public IBinder onBind(Service service, Intent intent) {
        if (mSVSD != null) {
            return mSVSD.onBind(intent);
        }
        // When no delegate exists yet, a bind can still create one if the intent carries a
        // non-empty GDT_APPID.
        String appId = intent.getStringExtra("GDT_APPID");
        if (!StringUtil.isEmpty(appId) && init(service, appId)) {
            return mSVSD.onBind(intent);
        }
        return null;
    }

    @Override
    public int onStartCommand(Service service, Intent intent, int flags, int startId) {
        // A null intent gives no app id to initialise with, so this start id is stopped at once.
        if (intent == null) {
            service.stopSelf(startId);
            // 2 is Service.START_NOT_STICKY, so the system does not recreate the service after
            // killing it.
            return 2;
        }
        String appId = intent.getStringExtra("GDT_APPID");
        if (!StringUtil.isEmpty(appId) && init(service, appId)) {
            return mSVSD.onStartCommand(intent, flags, startId);
        }
        return 2;
    }

    @Override
    public void onDestroy() {
        if (mSVSD != null) {
            mSVSD.onDestroy();
        }
    }
}
