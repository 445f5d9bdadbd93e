/*
 * Short-video record and edit SDK (ralvonex.shortvideo). What it drives (camera, GL renderer,
 * codecs) is not here: a plain stand-in that keeps its settings and state, records nothing and
 * answers an edit with an error.
 */
package ralvonex.shortvideo.record;

/**
 * Recorder.switchCamera calls onCameraSwitched after the camera changes; the others report a
 * start, a finished part, the final path and an error code.
 */
public interface RecordListener {
    void onRecordStarted();

    void onPartRecorded();

    void onRecordFinished(String path);

    void onRecordError(int what);

    void onCameraSwitched();
}
