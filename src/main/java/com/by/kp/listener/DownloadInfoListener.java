/*
 * Reports a finished download by its file path, or a failure without detail.
 */
package com.by.kp.listener;

public interface DownloadInfoListener {
        void onSuccess(String filePath);

        void onFailed();

    }
