/*
 * Camera hint overlay built on RecordFrameLayout. A focus request draws the focus indicator at the
 * center of the given rectangle, and a zoom update shows the zoom hint with the ratio as text;
 * focus-state changes are ignored.
 */
package ralvonex.shortvideo.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.ksyun.media.streamer.capture.camera.ICameraHintView;

import java.util.Locale;

/**
 * 在CameraRecordView之上的一个layer
 */
public class CameraRecordViewUpLayer extends RecordFrameLayout implements ICameraHintView {

    public CameraRecordViewUpLayer(Context context) {
        super(context);
    }

    public CameraRecordViewUpLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraRecordViewUpLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void startFocus(Rect rect) {
        // Needs setFocusIndicator to have run first, because showFocusAt uses focusView and
        // focusAnimator directly.
        showFocusAt(rect.centerX(), rect.centerY());
    }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public void updateZoomRatio(float zoomRatio) {
        // The coordinates are not used by showZoomHint; the call only shows the hint and restarts
        // its one-second hide timer.
        showZoomHint(0, 0);
        String ratioLabel = String.format(Locale.getDefault(), "%.1f", zoomRatio) + "x";
        setHintText(ratioLabel);
    }
}
