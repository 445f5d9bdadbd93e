/* Stand-in for the Kingsoft streamer SDK (com.ksyun.media.streamer), which no registry serves: only the camera hint view interface the code implements. */
package com.ksyun.media.streamer.capture.camera;

import android.graphics.Rect;

public interface ICameraHintView {
    void startFocus(Rect rect);

    void setFocused(boolean success);

    void updateZoomRatio(float zoomRatio);
}
