/*
 * Short-video record and edit SDK (ralvonex.shortvideo). What it drives (camera, GL renderer,
 * codecs) is not here: a plain stand-in that keeps its settings and state, records nothing and
 * answers an edit with an error.
 */
package ralvonex.shortvideo.config;

/** The recording parameters the app records with. */
public final class RecordParams {
    /**
     * 480 × 640 keeps the 3:4 shape of PreviewRatio.
     */
    public static final int VIDEO_WIDTH = 480;
    public static final int VIDEO_HEIGHT = 640;
    /**
     * Written as products: 1000 × 1000 gives 1,000,000 here and 64 × 1000 gives 64,000 for audio
     * below.
     */
    public static final int VIDEO_BITRATE = 1000 * 1000;
    public static final int FRAME_RATE = 25;
    /**
     * One channel at 44100, the same audio figures VideoConfig uses.
     */
    public static final int AUDIO_SAMPLE_RATE = 44100;
    public static final int AUDIO_CHANNELS = 1;
    public static final int AUDIO_BITRATE = 64 * 1000;

    private RecordParams() {
    }
}
