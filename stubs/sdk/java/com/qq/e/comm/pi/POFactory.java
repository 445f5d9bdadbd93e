/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e), which no registry serves: it loads no ad. */
package com.qq.e.comm.pi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class POFactory {
    /** The download service delegate of the stand-in downloads nothing. */
    public SVSD getAPKDownloadServiceDelegate(Service service) {
        return new SVSD() {
            @Override
            public IBinder onBind(Intent intent) {
                return null;
            }

            @Override
            public void onCreate() {
            }

            @Override
            public int onStartCommand(Intent intent, int flags, int startId) {
                return Service.START_NOT_STICKY;
            }

            @Override
            public void onDestroy() {
            }
        };
    }
}
