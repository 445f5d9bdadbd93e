/*
 * Non-abstract no-op NotificationAdListener, so it can be instantiated directly or overridden one
 * callback at a time.
 */
package com.by.kp.listener;

import com.by.kp.AdItem;

public class AbstractNotificationAdListener implements NotificationAdListener {
    @Override
    public void onADLoaded(AdItem adItem) {

    }

    @Override
    public void onNoAD(int errorCode) {

    }

    @Override
    public void onADLoadFail(int errorCode) {

    }
}
