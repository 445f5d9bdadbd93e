/*
 * LinearLayout whose width grows linearly with a clip's duration in seconds, from minLength to
 * maxLength and capped at 60 s. The two lengths are converted from dp to px only when the context
 * is an Activity. setTime stores the duration. onMeasure forces that width exactly unless
 * setMeasureWidthByLength(false) hands measuring back to the parent's spec.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.ralvonex.util.ContextUtils;

public class VoiceLinearLayout extends LinearLayout {

    static final String tag = VoiceLinearLayout.class.getSimpleName();

    private String voiceId;
    private int minLength = 68;
    private int maxLength = 215;
    private int time = 0;
    private boolean mMeasureWidthByLength = true;

    public VoiceLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        measureLength();
    }

    /**
     * For example, 30 s gives 68 + 147 × 30 / 60 = 68 + 73 = 141 with integer division. Negative
     * times give minLength, and 60 s or more give maxLength.
     */
    private final int getLengthInMid(int time) {
        int result = minLength;
        if (time >= 60) {
            result = maxLength;
        } else if (time < 0) {
            result = minLength;
        } else {
            result += (maxLength - minLength) * time / 60;
        }
        return result;
    }

    private void measureLength() {
        // Any other context leaves both lengths as the raw dp numbers, used as pixels.
        if (getContext() instanceof Activity) {
            Activity activiy = (Activity) getContext();
            minLength = ContextUtils.dip2px(activiy, minLength);
            maxLength = ContextUtils.dip2px(activiy, maxLength);
        }
    }

    public String getVoiceId() {
        return voiceId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMeasureWidthByLength) {
            // OR-ing EXACTLY with the size builds the same spec as makeMeasureSpec when the size
            // fits in the spec's size bits.
            super.onMeasure(MeasureSpec.EXACTLY | getLengthInMid(time), heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setMeasureWidthByLength(boolean measure) {
        if (mMeasureWidthByLength != measure) {
            mMeasureWidthByLength = measure;
            invalidate();
        }
    }

    public void setTime(int time) {
        this.time = time;
        invalidate();
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

}
