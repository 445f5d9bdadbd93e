/*
 * Hold-to-talk button. ACTION_DOWN starts recording through AudioLocalManager and shows the
 * AudioPop. Moving 60 px above the top edge marks the gesture as cancelled. ACTION_UP or
 * ACTION_CANCEL stops recording and hands the file and its length to the listener unless the
 * gesture was cancelled or the clip was too short. initVoiceRecord must run before any touch or
 * onPause, since both read audioPop. Once the pop reports 60 s, the next touch event stops the
 * recording and posts it.
 */
package cn.ralvonex.light.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.audio.AudioPop;
import cn.ralvonex.util.ContextUtils;

public class VoicePressRecordButton extends RelativeLayout {

    static final String TAG = VoicePressRecordButton.class.getSimpleName();
    private final ImageView maike;
    private final TextView tip;
    /**
     * Set by ACTION_MOVE and read by stopRecord to drop the recording instead of posting it.
     */
    private boolean isBeingDragged = false;
    private AudioLocalManager mAudioLocalManager;
    private OnAudioPostMessageListener mAudioPostListener;
    private final Context mContext;
    /**
     * Drag distance in pixels above the view's top edge that switches the pop into its cancel
     * state.
     */
    private final int MEASURE_DISTANCE = 60;
    private AudioPop audioPop;

    public interface OnAudioPostMessageListener {

        void onAudioPostMessage(String url, int time);
    }

    public VoicePressRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = View.inflate(context, R.layout.maike_layout, null);
        addView(view, params);
        maike = (ImageView) findViewById(R.id.maike);
        tip = (TextView) findViewById(R.id.tip);

        // true gives the idle look and false the recording look, which ACTION_DOWN sets once
        // recording starts.
        changeUi(true);
    }

   
    private void changeUi(boolean isPress) {
        if(isPress) {
            setBackgroundResource(R.drawable.input_textbg);
            tip.setTextColor(mContext.getResources().getColor(R.color.font_secondarycolor));
            maike.setImageResource(R.drawable.press_to_speak_1);
        }else {
            setBackgroundResource(R.drawable.input_textbg);
            tip.setTextColor(Color.WHITE);
            maike.setImageResource(R.drawable.press_to_speak_2);
        }
    }

    private void reset() {
        isBeingDragged = false;
    }

    /**
     * Returns true only when the clip lasted a second or less and the pop was showing; the caller
     * then shows the "time illegal" toast. Every other path returns false. Without a manager it
     * just hides the pop and clears the drag flag.
     */
    private boolean stopRecord() {
        // Read before the pop is hidden on the next line, which would otherwise change what is
        // reported.
        boolean show = audioPop.isShow();
        audioPop.showPopView(false);
        if (mAudioLocalManager != null) {
            mAudioLocalManager.stopRecord();
            changeUi(true);
            int recordTime = audioPop.getRecordTime();
            // A 1-second clip is discarded here, and isBeingDragged is left unchanged because this
            // path skips reset().
            if (recordTime <= 1) {
                audioPop.reset();
                return show;
            }

            if (!isBeingDragged) {
                String currentRecordFileUrl = mAudioLocalManager.getCurrentRecordFileUrl();
                if (mAudioPostListener != null) {
                    mAudioPostListener.onAudioPostMessage(currentRecordFileUrl, audioPop.getRecordTime());
                }
            }
            audioPop.reset();
        }
        reset();
        return false;
    }

    public void initVoiceRecord(View mainView, AudioLocalManager audioLocalManager, OnAudioPostMessageListener audioPostListener) {
        this.mAudioLocalManager = audioLocalManager;
        this.mAudioPostListener = audioPostListener;

        audioPop = new AudioPop(mContext,mainView);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    public void onPause() {
        stopRecord();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action1 = event.getAction();
        // Checked on every event, including ACTION_DOWN.
        int recordTime = audioPop.getRecordTime();
        // At 60 s the clip is posted whatever the drag state, and the pop and UI go back to idle.
        if (recordTime >= 60) {
            if (mAudioLocalManager != null) {
                mAudioLocalManager.stopRecord();
                String currentRecordFileUrl2 = mAudioLocalManager.getCurrentRecordFileUrl();
                if (mAudioPostListener != null) {
                    mAudioPostListener.onAudioPostMessage(currentRecordFileUrl2, audioPop.getRecordTime());
                }
            }
            audioPop.showPopView(false);
            audioPop.reset();
            changeUi(true);
            return false;
        }
        switch (action1) {
            case MotionEvent.ACTION_DOWN:
                if (mAudioLocalManager != null) {
                    if (mAudioLocalManager.isPlaying()) {
                        mAudioLocalManager.stopPlay();
                    }
                    boolean result = mAudioLocalManager.startRecord();
                    // Returning false from ACTION_DOWN means this view receives none of the
                    // gesture's later events.
                    if (!result) {
                        ContextUtils.showToast(mContext, R.string.voice_record_fail);
                        return false;
                    } else {
                        audioPop.showPopView(true);
                        changeUi(false);
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // stopRecord also handles the posting; a true result only means the clip was too
                // short.
                if (stopRecord()) {
                    ContextUtils.showToast(getContext(), R.string.voice_time_illegal);
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) event.getY();
                // y is relative to this view, whose own top is 0, so a finger at y=-60 enters the
                // cancel zone.
                if (-y >= MEASURE_DISTANCE) {
                    audioPop.setCancel();
                    isBeingDragged = true;
                } else {
                    audioPop.setNormal();
                    isBeingDragged = false;
                }
                break;
        }
        // Android keeps delivering the gesture after ACTION_DOWN only if this returns true, which
        // for super depends on the view being clickable.
        return super.onTouchEvent(event);
    }

}
