/*
 * Short-video record and edit SDK (ralvonex.shortvideo). What it drives (camera, GL renderer,
 * codecs) is not here: a plain stand-in that keeps its settings and state, records nothing and
 * answers an edit with an error.
 */
package ralvonex.shortvideo.util;

import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Only static helpers; the private constructor blocks instances.
 */
public final class VideoFormatUtils {
    private VideoFormatUtils() {
    }

    /** Whether the file is a video the editor can take: an existing file with a video track. */
    public static boolean isSupported(String path) {
        // Null, missing paths and directories give false without creating a retriever.
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // MediaMetadataRetriever.setDataSource throws IllegalArgumentException, a
            // RuntimeException, for data it cannot open; the catch turns that into false.
            retriever.setDataSource(path);
            // The key's value is "yes" only when a video track exists; a null answer makes equals
            // return false.
            return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
        } catch (RuntimeException e) {
            return false;
        } finally {
            // Release runs whatever the outcome, and any exception it throws is swallowed so it
            // never replaces the result already chosen.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
