/*
 * Short-video record and edit SDK (ralvonex.shortvideo). What it drives (camera, GL renderer,
 * codecs) is not here: a plain stand-in that keeps its settings and state, records nothing and
 * answers an edit with an error.
 */
package ralvonex.shortvideo.device;

import android.content.Context;
import android.util.DisplayMetrics;

/** The screen size of the device, read by init. */
public final class DeviceInfo {
    /**
     * Shared instance; screenWidth and screenHeight stay 0 until init has run.
     */
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public int screenWidth;
    public int screenHeight;

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    /**
     * DisplayMetrics report the size in the current orientation, so values read in portrait are
     * swapped after a rotation unless init is called again.
     */
    public void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
