/*
 * Defines the callbacks a Service forwards to a delegate: init with the service and a key, then
 * start, bind and destroy.
 */
package com.by.kp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service lifecycle calls forwarded here. init receives the service and a key.
 */
public interface ServiceDelegate {
    boolean init(Service service, String key);

    int onStartCommand(Service service, Intent intent, int flags, int startId);

    void onDestroy();

    IBinder onBind(Service service, Intent intent);
}
