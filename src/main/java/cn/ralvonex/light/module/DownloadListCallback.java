/*
 * Callback handed an updated DownloadBo together with an integer key.
 */
package cn.ralvonex.light.module;

import cn.ralvonex.bo.DownloadBo;

public interface DownloadListCallback {
    void updateEntity(DownloadBo bo, int key);
}
