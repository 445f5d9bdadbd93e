/*
 * Turns a finished pinch into one font-size step. Touch events go to a ScaleGestureDetector whose
 * listener is this object. When the gesture ends, spreading the fingers calls
 * FontScaleHelper.zoomIn and pinching them together calls zoomOut. The size list comes from the
 * fontsize_values_preference array resource.
 */
package cn.ralvonex.note.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import cn.ralvonex.facade.R;

@TargetApi(Build.VERSION_CODES.FROYO)
class ScaleGestureHelper extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private final ScaleGestureDetector sGestureDetector;

    private final Context mContext;

    private final FontScaleHelper mFontScaleHelper;

    public ScaleGestureHelper(Context context) {
        super();
        mContext = context;
        String[] fontArray = mContext.getResources().getStringArray(
                R.array.fontsize_values_preference);
        mFontScaleHelper = new FontScaleHelper(context, fontArray);
        sGestureDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // getScaleFactor here gives the change between the last two events, not over the whole
        // gesture; a factor of exactly 1 does nothing.
        float scaleFactor = detector.getScaleFactor();
        if (scaleFactor < 1f) {
            mFontScaleHelper.zoomOut();
        }
        if (scaleFactor > 1f) {
            mFontScaleHelper.zoomIn();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        return sGestureDetector.onTouchEvent(event);
    }

}
