/*
 * Hold-to-talk button with its own timer. ACTION_DOWN starts recording, and startVoiceAnima
 * subscribes to an Rx interval that ticks every 100 ms on the main thread. Each tick is turned
 * into whole seconds in recordTime, which drives the tip colours and the "( n/60″ )" counter. Past
 * 60 s the clip is sent automatically. ACTION_UP and ACTION_CANCEL send through sendRecord unless
 * an upward drag marked it cancelled. initVoiceRecord must come before touches because sendTipsTv
 * is used without a null check; setShowTempTv is optional.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;

/**
 * 录音按钮
 */
public class VoiceRecordButton extends RelativeLayout {

    static final String TAG = VoiceRecordButton.class.getSimpleName();
    /**
     * 正在拖动的状态
     */
    private boolean isBeingDragged = false;
    private AudioLocalManager mAudioLocalManager;
    private TextView sendTipsTv;
    private OnAudioPostMessageListener mAudioPostListener;
    private final Context mContext;
    /**
     * True from startRecordTime until stopRecordTime; sendRecord does nothing while it is false.
     */
    private boolean isAudioing = false;
    /**
     * Whole seconds derived from the 100 ms ticks. stopRecordTime resets it to 0.
     */
    private int recordTime;
    private TextView sendTempTv;
    private Disposable mTimeDisposable;
    /**
     * The last second shown, so ticks within the same second skip the UI update.
     */
    private int lastShowTemp;
    private RelativeLayout sendVoiceBackgroundLayout;


    public VoiceRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        View view = View.inflate(context, R.layout.voice_press_button, null);
        addView(view, params);
        sendVoiceBackgroundLayout = (RelativeLayout) findViewById(R.id.layout_sendvoice);
    }

    /**
     * 发送
     */
    private boolean sendRecord() {
        // Returns true only for an undragged clip under one second, which the caller reports as
        // illegal. A dragged clip is dropped and returns false. Recording and the UI are stopped
        // before either case is decided.
        if (isAudioing && mAudioLocalManager != null) {
            mAudioLocalManager.stopRecord();
            // Copied first because stopVoiceAnima runs stopRecordTime, which zeroes recordTime.
            int currentAudioLength = recordTime;
            stopVoiceAnima();
            if (!isBeingDragged) {
                if (currentAudioLength < 1) {
                    return true;
                }
                String currentRecordFileUrl = mAudioLocalManager.getCurrentRecordFileUrl();
                // The listener is skipped when the manager gives no file URL.
                if (mAudioPostListener != null && currentRecordFileUrl != null) {
                    mAudioPostListener.onAudioPostMessage(currentRecordFileUrl, currentAudioLength);
                }
            }
        }
        return false;
    }

    /**
     * There are three states. A drag shows red "松开取消". No drag at second 0 shows red without
     * changing the text. Otherwise the normal colours and the cancel tip are shown.
     */
    private void setTextColor() {
        if (isBeingDragged) {
            if (sendTempTv != null) {
                sendTempTv.setTextColor(getResources().getColor(R.color.color_e94f40));
            }
            sendTipsTv.setTextColor(getResources().getColor(R.color.color_e94f40));
            sendTipsTv.setText("松开取消");
        } else {
            if (recordTime == 0) {
                if (sendTempTv != null) {
                    sendTempTv.setTextColor(getResources().getColor(R.color.color_e94f40));
                }
                sendTipsTv.setTextColor(getResources().getColor(R.color.color_e94f40));
            } else {
                if (sendTempTv != null) {
                    sendTempTv.setTextColor(getResources().getColor(R.color.noteitem_owner));
                }
                sendTipsTv.setTextColor(getResources().getColor(R.color.input_bar_sendvoid_tip));
                sendTipsTv.setText(R.string.messageview_inpute_voice_cancel_tip);
            }
        }
    }

    private void startRecordTime() {
        isAudioing = true;
        // Keeps to one subscription: a second start while one is live only sets isAudioing again.
        if (mTimeDisposable == null || mTimeDisposable.isDisposed()) {
            DisposableObserver<Long> observer = new DisposableObserver<Long>() {

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(Long value) {
                    // Tick 0 begins a new subscription; -1 makes sure the first second is
                    // displayed even if the previous recording ended on 0.
                    if (value == 0L) {
                        lastShowTemp = -1;
                    }
                    // Ticks 0–6 show 0 s and ticks 7–9 show 1 s. After that it rounds up to the
                    // next second: tick 10 gives 1, 11 gives 2, 20 gives 2 and 21 gives 3.
                    if (value < 7) {
                        recordTime = 0;
                    } else if (value < 10) {
                        recordTime = 1;
                    } else {
                        recordTime = (int) (value % 10== 0 ? value / 10 : value / 10 + 1);
                    }
                    if (lastShowTemp == recordTime) {
                        return;
                    }
                    lastShowTemp = recordTime;
                    setTextColor();
                    // recordTime first exceeds 60 at tick 601 (60 + 1 = 61). sendRecord then posts
                    // the clip and disposes this observer from inside onNext.
                    if (recordTime * 1000 > 60000) {
                        isBeingDragged = false;
                        sendRecord();
                    } else {
                        if (sendTempTv != null) {
                            sendTempTv.setText(" ( " + recordTime + "/60″ )");
                        }
                    }
                }
            };
            // The interval ticks off the main thread; observing on the main thread lets onNext
            // update the views.
            Observable.interval(0L, 100L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
            // The observer is itself the Disposable, so stopRecordTime can dispose it.
            mTimeDisposable = observer;
        }
    }

    private void startVoiceAnima() {
        sendVoiceBackgroundLayout.setBackgroundResource(R.drawable.mike_audio_press);
        startRecordTime();
        sendTipsTv.setText(R.string.messageview_inpute_voice_cancel_tip);
        if (sendTempTv != null) {
            sendTempTv.setVisibility(View.VISIBLE);
            sendTempTv.setText("");
        }
    }

    /**
     * Safe to call twice: a null or already disposed subscription is skipped, and the flags are
     * reset either way.
     */
    private void stopRecordTime() {
        if (mTimeDisposable != null && !mTimeDisposable.isDisposed()) {
            mTimeDisposable.dispose();
        }
        mTimeDisposable = null;
        isAudioing = false;
        recordTime = 0;
    }

    private void stopVoiceAnima() {
        sendVoiceBackgroundLayout.setBackgroundResource(R.drawable.mike_audio_normal);
        stopRecordTime();
        sendTipsTv.setText(R.string.messageview_inpute_voice_tip);
        sendTipsTv.setTextColor(getResources().getColor(R.color.input_bar_sendvoid_tip));
        if (sendTempTv != null) {
            sendTempTv.setVisibility(View.GONE);
        }
    }

    public void initVoiceRecord(TextView sendMessageTipTV, AudioLocalManager audioLocalManager, OnAudioPostMessageListener audioPostListener) {
        this.sendTipsTv = sendMessageTipTV;
        this.mAudioLocalManager = audioLocalManager;
        this.mAudioPostListener = audioPostListener;
    }

    /**
     * Posts any recording in progress unless it was dragged into cancel.
     */
    public void onPause() {
        sendRecord();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isBeingDragged = false;
                if (mAudioLocalManager != null) {
                    if (mAudioLocalManager.isPlaying()) {
                        mAudioLocalManager.stopPlay();
                    }

                    boolean result = mAudioLocalManager.startRecord();
                    if (!result) {
                        ToastUtil.showToast(mContext, R.string.voice_record_fail);
                        // Returning true here keeps this view receiving the rest of the gesture
                        // even though recording failed.
                        return true;
                    } else {
                        startVoiceAnima();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // False once the 60 s tick has already sent the clip, so release then only clears
                // the timer state.
                if (isAudioing) {
                    boolean isTooLong = sendRecord();
                    if (isTooLong) {
                        ToastUtil.showToast(getContext(), R.string.voice_time_illegal);
                        return false;
                    }
                }
                stopRecordTime();
                break;
            case MotionEvent.ACTION_MOVE:
                // Negated so that moving above the view gives a positive value, which is compared
                // to the view's top in its parent. For example, with getTop() 50 the finger must
                // be more than 50 px above the top edge to cancel.
                int y = -(int) event.getY();
                if (y > getTop()) {
                    isBeingDragged = true;
                    setTextColor();
                } else {
                    isBeingDragged = false;
                    setTextColor();
                }
                break;
        }
        // Always claims the event, so the view gets every ACTION_MOVE and ACTION_UP of the
        // gesture.
        return true;
    }

    public void setShowTempTv(TextView tipTv) {
        this.sendTempTv = tipTv;
    }

    public interface OnAudioPostMessageListener {
        void onAudioPostMessage(String url, int time);
    }

}
