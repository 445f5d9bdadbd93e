/*
 * Short-video record and edit SDK (ralvonex.shortvideo). What it drives (camera, GL renderer,
 * codecs) is not here: a plain stand-in that keeps its settings and state, records nothing and
 * answers an edit with an error.
 */
package ralvonex.shortvideo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import ralvonex.shortvideo.bean.MergeInfo;
import ralvonex.shortvideo.callback.EditCallback;
import ralvonex.shortvideo.videorange.VideoRangeLL;

/**
 * Holds one shared editor that keeps the callback, input path and range handed to it; the playback
 * and lifecycle methods other than onDestroy do nothing.
 */
public final class ShortVideoEditor {
    /** The error a merge answers: there is no codec here. */
    public static final int ERROR_NO_CODEC = -1;

    /**
     * Built eagerly, so getInstance never returns null and every caller shares the same callback
     * and range.
     */
    private static final ShortVideoEditor INSTANCE = new ShortVideoEditor();

    private EditCallback callback;
    private String inputPath;
    private VideoRangeLL videoRange;

    public static ShortVideoEditor getInstance() {
        return INSTANCE;
    }

    /**
     * Only the path is kept; the context and view are not stored.
     */
    public void init(Context context, GLSurfaceView playView, String inputPath) {
        this.inputPath = inputPath;
    }

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    public void setVideoRange(VideoRangeLL range) {
        this.videoRange = range;
    }

    /** Starts, then fails: nothing can be encoded here. */
    public void merge(String inputPath, MergeInfo info) {
        // Copied into a local so the posted lambdas still reach this callback even if onDestroy
        // clears the field before they run.
        final EditCallback cb = callback;
        // With no callback set, merge posts nothing at all.
        if (cb == null) {
            return;
        }
        // Both posts go to the main looper's queue in order, so onStart always runs before
        // onError, and both run later on the main thread, never inside merge.
        Handler main = new Handler(Looper.getMainLooper());
        main.post(cb::onStart);
        main.post(() -> cb.onError(ERROR_NO_CODEC, "video encoding is not available"));
    }

    public void pausePlay() {
    }

    public void resumePlay() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        callback = null;
        videoRange = null;
    }
}
