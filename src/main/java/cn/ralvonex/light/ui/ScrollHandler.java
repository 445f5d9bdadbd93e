package cn.ralvonex.light.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * After the finger leaves a CustomScrollView (message -9983761), follows the fling: it updates the
 * pinned header and checks again every few milliseconds until the scroll offset stops changing.
 */
class ScrollHandler extends Handler {

    private static final int MSG_SCROLL = -9983761;
    private static final long CHECK_DELAY_MILLIS = 5;

    private final WeakReference<CustomScrollView> mView;
    private int mLastScrollY = Integer.MIN_VALUE;

    ScrollHandler(CustomScrollView view) {
        super(Looper.getMainLooper());
        mView = new WeakReference<CustomScrollView>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_SCROLL) {
            return;
        }
        CustomScrollView view = mView.get();
        if (view == null) {
            return;
        }
        view.updatePinnedHeader();
        int scrollY = view.getScrollY();
        if (scrollY != mLastScrollY) {
            mLastScrollY = scrollY;
            sendMessageDelayed(obtainMessage(MSG_SCROLL), CHECK_DELAY_MILLIS);
        } else {
            mLastScrollY = Integer.MIN_VALUE;
        }
    }
}
