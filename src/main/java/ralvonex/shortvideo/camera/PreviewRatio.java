/*
 * Short-video record and edit SDK (ralvonex.shortvideo). What it drives (camera, GL renderer,
 * codecs) is not here: a plain stand-in that keeps its settings and state, records nothing and
 * answers an edit with an error.
 */
package ralvonex.shortvideo.camera;

/** The preview's aspect ratio, width to height (3:4, portrait). */
public final class PreviewRatio {
    /**
     * Width to height 3:4, so a preview 480 wide is 480 × 4 / 3 = 640 tall, the same shape as
     * RecordParams' 480 × 640.
     */
    public static final int WIDTH = 3;
    public static final int HEIGHT = 4;

    private PreviewRatio() {
    }
}
