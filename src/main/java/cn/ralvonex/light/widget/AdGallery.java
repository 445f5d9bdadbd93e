/*
 * Gallery that steps through a banner list on a timer and reports clicks and selections as
 * positions modulo the image count, so any adapter position maps onto an image index. While
 * runflag is set, a Timer thread sends a message to the handler every mSwitchTime milliseconds.
 * The handler then moves one item right with key code 22 (DPAD right); at the last item it jumps
 * to the middle and moves left with 21 (DPAD left). Touch clears runflag while a finger is down
 * and sets it again on release or cancel, which pauses automatic steps during a drag.
 * setSwitchTime and setImageNumber must be called before the timer or the listeners run.
 */
package cn.ralvonex.light.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class AdGallery extends Gallery implements
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener {

    private boolean runflag = false;
    private AdGalleryHelper.OnGalleryClickListener mGalleryClickListener;
    private AdGalleryHelper.OnGallerySwitchListener mGallerySwitchListener;
    private int mImageNumber;
    private int mSwitchTime;
    private Timer mTimer;

    /**
     * A no-argument Handler uses the looper of the thread that built the view, so the timer's
     * messages change the selection on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // At the last item it jumps to the middle and then steps left; with a count of 10,
            // position 9 becomes 5 and then 4.
            if (getSelectedItemPosition() >= getCount() - 1) {
                setSelection(getCount() / 2, true);
                onKeyDown(21, null);
            } else {
                onKeyDown(22, null);
            }
        }
    };

    public AdGallery(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        setOnItemSelectedListener(this);
        setOnItemClickListener(this);
        setSoundEffectsEnabled(false);
        setFocusableInTouchMode(true);
    }

    private boolean isScrollingLeft(final MotionEvent e1, final MotionEvent e2) {
        // A gesture counts as leftward only when the finger ends more than 50 pixels to the right
        // of where it started; shorter movements step right.
        return e2.getX() > e1.getX() + 50f;
    }

    public int getImageNumber() {
        return mImageNumber;
    }

    public boolean isAutoScrolling() {
        // Without a timer the gallery never reports auto scrolling; after stopAutoScroll mTimer
        // stays set, so runflag alone decides.
        if (mTimer == null) {
            return false;
        } else {
            return runflag;
        }
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        int kEvent;
        if (isScrollingLeft(e1, e2)) {
            kEvent = 21;
        } else {
            kEvent = 22;
        }
        // Replaces the Gallery's own fling with a single key step, so each fling moves one item
        // regardless of its velocity.
        onKeyDown(kEvent, null);
        return true;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (mGalleryClickListener != null) {
            // mImageNumber must be nonzero here. The modulo folds a row position onto an image
            // index, so position 13 with 5 images gives 3.
            mGalleryClickListener.onGalleryClick(position % mImageNumber);
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The switch listener is called without a null check, so it must be set before any item is
        // selected.
        mGallerySwitchListener.onGallerySwitch(position % mImageNumber);
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // Returning false leaves the event to the Gallery's normal handling; only the pause flag
        // changes here.
        if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
            setRunFlag(true);
        } else {
            setRunFlag(false);
        }
        return false;
    }

    public void setGalleryClickListener(final AdGalleryHelper.OnGalleryClickListener galleryClickListener) {
        mGalleryClickListener = galleryClickListener;
    }

    public void setGallerySwitchListener(final AdGalleryHelper.OnGallerySwitchListener gallerySwitchListener) {
        mGallerySwitchListener = gallerySwitchListener;
    }

    public void setImageNumber(final int imageNumber) {
        mImageNumber = imageNumber;
    }

    public void setRunFlag(final boolean runflag) {
        this.runflag = runflag;
    }

    public void setSwitchTime(final int switchTime) {
        mSwitchTime = switchTime;
    }

    public void startAutoScroll() {
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer thread, so it only sends a message and leaves the
                // selection change to the handler.
                if (runflag) {
                    Message msg = new Message();
                    if (getSelectedItemPosition() < getCount() - 1) {
                        msg.what = getSelectedItemPosition() + 1;
                    } else {
                        msg.what = 0;
                    }
                    handler.sendMessage(msg);
                }
            }
        };
        // The first step fires after mSwitchTime milliseconds and then repeats at that period; a
        // period of zero or less makes schedule throw.
        mTimer.schedule(timerTask, mSwitchTime, mSwitchTime);
    }

    public void stopAutoScroll() {
        if (mTimer != null) {
            // cancel stops future runs and purge drops cancelled tasks from the queue; mTimer
            // keeps its reference.
            mTimer.cancel();
            mTimer.purge();
        }
    }

}
