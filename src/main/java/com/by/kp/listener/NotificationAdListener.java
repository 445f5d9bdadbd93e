/*
 * Callbacks that deliver one loaded notification ad, or an error code.
 */
package com.by.kp.listener;

import com.by.kp.AdItem;

public interface NotificationAdListener {
    void onADLoaded(AdItem adItem);
    void onNoAD(int errorCode);
    void onADLoadFail(int errorCode);
}
