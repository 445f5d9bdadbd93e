/*
 * Maps an aspect ratio value to its label in IjkVideoView.ASPECT_RATIO_TEXTS, or to an empty
 * string for a value outside the table.
 */
package cn.ralvonex.light.live.player.widget.media;

import android.content.Context;

/**
 * 画面比例的名称，与 IjkVideoView.toggleAspectRatio() 给出的比例值对应。
 */
public class AspectRatioHelper {

    public static String getAspectRatioText(Context context, int aspectRatio) {
        // Values 0 to 5 are valid; e.g. 4 gives "16:9 / Fit parent".
        if (aspectRatio < 0 || aspectRatio >= IjkVideoView.ASPECT_RATIO_TEXTS.length) {
            return "";
        }
        return IjkVideoView.ASPECT_RATIO_TEXTS[aspectRatio];
    }
}
