/*
 * Short-video record and edit SDK (ralvonex.shortvideo). What it drives (camera, GL renderer,
 * codecs) is not here: a plain stand-in that keeps its settings and state, records nothing and
 * answers an edit with an error.
 */
package ralvonex.shortvideo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

import ralvonex.shortvideo.bean.CameraType;
import ralvonex.shortvideo.bean.FlashType;
import ralvonex.shortvideo.bean.RecordConfig;
import ralvonex.shortvideo.record.RecordListener;

/**
 * Static and eagerly built: every getRecorder or getFilter call returns the same object, so
 * settings one caller makes are seen by the next. The private constructor keeps the holder from
 * being instantiated.
 */
public final class ShortVideoSdk {

    /** The camera recorder: no camera here, so the preview stays empty and no part is recorded. */
    public static final class Recorder {
        /**
         * FRONT until init or switchCamera changes it.
         */
        private CameraType cameraType = CameraType.FRONT;
        private FlashType flashType = FlashType.OFF;
        private RecordConfig config;
        private RecordListener listener;
        private int flashItems;
        private int exposure;
        private boolean autoFocus = true;
        /**
         * Created once per Recorder; getRenderer always returns this same object, the one
         * Filter.init is meant to receive.
         */
        private final Object renderer = new Object();

        /**
         * Keeps the config and camera type; the context and preview view are not stored.
         */
        public void init(Context context, RecordConfig config, GLSurfaceView preview, CameraType type) {
            this.config = config;
            this.cameraType = type;
        }

        public void setRecordListener(RecordListener listener) {
            this.listener = listener;
        }

        public void setFlashItems(int arrayRes) {
            this.flashItems = arrayRes;
        }

        public void setFlashType(FlashType type) {
            this.flashType = type;
        }

        public void setGestureViews(View focusView, View gestureView) {
        }

        public Object getRenderer() {
            return renderer;
        }

        public CameraType getCameraType() {
            return cameraType;
        }

        /**
         * Toggles FRONT and BACK; anything not FRONT, including a null left by init, becomes
         * FRONT's opposite, so null turns into BACK.
         */
        public void switchCamera() {
            cameraType = cameraType == CameraType.FRONT ? CameraType.BACK : CameraType.FRONT;
            // The listener is told after the type changes, so onCameraSwitched can read the new
            // value from getCameraType.
            if (listener != null) {
                listener.onCameraSwitched();
            }
        }

        public void setAutoFocus(boolean autoFocus) {
            this.autoFocus = autoFocus;
        }

        public void setExposure(int exposure) {
            this.exposure = exposure;
        }

        public void startPreview() {
        }

        public void stopPreview() {
        }

        public void resume() {
        }

        public void pause() {
        }

        /**
         * Only the listener is cleared; camera, flash, config and exposure stay, so the shared
         * Recorder keeps them for its next user.
         */
        public void release() {
            listener = null;
        }

        /** Nothing to record from: no part is made. */
        public void startRecord() {
        }

        public void pauseRecord() {
        }

        public void finishRecord() {
        }

        public void deleteLastPart() {
        }

        /**
         * Always 0, since startRecord makes no part.
         */
        public int getPartCount() {
            return 0;
        }
    }

    /** The beauty filter of the preview. */
    public static final class Filter {
        private int beautyLevel;

        public void init(Context context, Object renderer) {
        }

        public void setBeautyLevel(int level) {
            // Stored as given, with no range check.
            this.beautyLevel = level;
        }

        /**
         * Moves to the next (true) or the previous (false) filter and gives its name. No filter is
         * here, so the preview stays plain and the name is empty.
         */
        public String switchFilter(boolean next) {
            // Always the empty string, whichever direction is asked for.
            return "";
        }
    }

    private static final Recorder RECORDER = new Recorder();
    private static final Filter FILTER = new Filter();

    private ShortVideoSdk() {
    }

    public static Recorder getRecorder() {
        return RECORDER;
    }

    public static Filter getFilter() {
        return FILTER;
    }
}
