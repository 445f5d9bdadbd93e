/*
 * Callbacks for one file recording, each given the recording's path. The finished and error calls
 * also carry a Record.RecordStopReason.
 */
package com.renvavan.mediaplayer.sdk.lib.videoview;

/**
 * Told how a file recording goes: started, stopping, finished (with its duration and size), or
 * failed.
 */
public interface FileRecodingListener {
    void onFileRecodingStart(String path);

    void onFileRecodingStoping(String path);

    void onFileRecodingFinished(String path, int duration, long fileSize, Record.RecordStopReason reason);

    void onFileRecodingError(String path, Record.RecordStopReason reason);
}
