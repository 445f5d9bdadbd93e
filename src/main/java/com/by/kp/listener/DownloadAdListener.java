/*
 * Callbacks for loading download ads: the item list on success, or an error code.
 */
package com.by.kp.listener;

import com.by.kp.DownloadItem;

import java.util.List;

public interface DownloadAdListener {

    void onADLoaded(List<DownloadItem> list);

    void onNoAD(int errorCode);

    void onADLoadFail(int errorCode);
}
