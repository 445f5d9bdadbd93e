/*
 * Singleton that shows in-app notification banners from JSON push messages, as a popup window at
 * the top of the current activity. Activities report onResume, onPause and onDestory so the banner
 * follows the foreground screen, and every entry point ignores RewardDialogActivity. showPopWindow
 * parses the message, lazily builds the view and window, fills in the texts and posts the show to
 * the decor view. A handler message 0 then hides the banner after 3.5 seconds. A quick tap opens
 * the message through PushMessageService; an upward swipe or a hold over three seconds only closes
 * it.
 */
package cn.ralvonex.light.notify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.InnerNotifyContentBean;
import cn.ralvonex.light.receiver.PushMessageService;
import cn.ralvonex.light.ui.RewardDialogActivity;
import cn.ralvonex.light.util.GsonUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.StringUtils;

/**
 * 功能描述：app内部通知
 */

public class NotifyPopWindow implements View.OnTouchListener {
    public static final String TAG = NotifyPopWindow.class.getSimpleName();
    private View popView;
    private PopupWindow popupWindow;
    private TextView title;
    private TextView content;
    private Activity activity;
    private static NotifyPopWindow notifyPopWindow = new NotifyPopWindow();
    private Handler handler;
    private float downX;
    private float downY;
    private InnerNotifyContentBean contentBean;
    /**
     * Measured only once, from the first activity, and reused as the vertical offset for every
     * later activity.
     */
    private Rect rect;
    private long downTemp;

    /**
     * The Handler binds to the looper of the thread that first touches this class, so that thread
     * must have one.
     */
    private NotifyPopWindow() {
        initHandler();
    }

    private void dismiss() {
        // Removes the pending timeout first, so a stale message cannot close a later banner.
        handler.removeMessages(0);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static NotifyPopWindow get() {
        return notifyPopWindow;
    }

    private void initHandler() {
        if (handler != null) {
            return;
        }
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Every message on this handler hides the banner; only what 0 is sent.
                dismiss();
                return true;
            }
        });
    }

    private void initPop() {
        if (rect == null) {
            rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        }
        if (popView == null) {
            // Inflated with the application context and no parent, so the view can outlive any one
            // activity; the PopupWindow supplies width and height.
            LayoutInflater layoutInflater = LayoutInflater.from(activity.getApplicationContext());
            popView = layoutInflater.inflate(R.layout.notification_pop_window, null);
            popView.setOnTouchListener(this);
            title = (TextView) popView.findViewById(R.id.notify_pop_title_tv);
            content = (TextView) popView.findViewById(R.id.notify_pop_content_tv);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.inner_notify_popup_animation);
        }
    }

    /**
     * Forwards the raw JSON, stored on the bean in showPopWindow, and the title to the service
     * with the click action.
     */
    private void onClick(View v) {
        dismiss();
        Intent intent = new Intent(v.getContext(), PushMessageService.class);
        intent.setAction("cn.ralvonex.light.action.notification.CLICK");
        intent.putExtra("public_msg", contentBean.getContext());
        intent.putExtra("title", contentBean.getTitle());
        v.getContext().getApplicationContext().startService(intent);
    }

    public void onDestory(Activity activity) {
        if (activity instanceof RewardDialogActivity) {
            return;
        }
        // Keeps popView and rect, so the next initPop wraps the same view in a new PopupWindow.
        onPause(activity);
        this.activity = null;
        this.popupWindow = null;
    }

    public void onPause(Activity activity){
        if (activity instanceof RewardDialogActivity) {
            return;
        }
        dismiss();
    }

    public void onResume(Activity activity){
        if (activity instanceof RewardDialogActivity) {
            return;
        }
        // Only records the activity; nothing is shown until showPopWindow.
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the auto-hide while a finger is down.
                handler.removeMessages(0);
                downX = event.getX();
                downY = event.getY();
                downTemp = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // A press held longer than 3000 ms closes the banner without opening the message.
                if (System.currentTimeMillis() - downTemp > 3000) {
                    dismiss();
                    break;
                }
                float endX = event.getX();
                float endY = event.getY();
                float pullY = endY - downY;
                float pullX = endX - downX;
                // Example: down at y 100 and up at y 70 give pullY -30, and a 10px sideways move
                // is smaller, so this counts as an upward swipe. Downward or short drags fall
                // through as a tap.
                if (pullY < -20 && Math.abs(pullY) > Math.abs(pullX)) {
                    dismiss();
                    return true;
                }
                onClick(v);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // Covers ACTION_CANCEL among others, which closes the banner.
            default:
                dismiss();
                break;
        }
        // Always consumes the event, so the banner's own views never receive touches.
        return true;
    }

    public synchronized void showPopWindow(Activity activity, String message) {
        Log.v(TAG, "站内通知：" + message);
        if (activity instanceof RewardDialogActivity) {
            return;
        }
        InnerNotifyContentBean bean;
        // A parse failure or a null result leaves all state untouched and shows nothing.
        try {
            bean = GsonUtils.fromJson(message, InnerNotifyContentBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (bean == null) {
            return;
        }
        // Set before initPop, which reads the activity's window and context.
        this.activity = activity;
        initPop();
        this.contentBean = bean;
        bean.setContext(message);
        showPopWindow();
    }

    private void showPopWindow() {
        if (popupWindow != null) {
            title.setText(contentBean.getTitle());
            // The con text wins over the description; when both are empty the content line is
            // hidden.
            if (!StringUtils.isEmpty(contentBean.getCon())) {
                content.setVisibility(View.VISIBLE);
                content.setText(contentBean.getCon());
            } else if (!StringUtils.isEmpty(contentBean.getDescription())) {
                content.setVisibility(View.VISIBLE);
                content.setText(contentBean.getDescription());
            } else {
                content.setVisibility(View.GONE);
            }
            if (activity != null && activity.getWindow() != null) {
                if (activity.getWindow().getDecorView() != null) {
                    // Defers the show through the decor view's queue; the check inside covers
                    // onDestory clearing the fields in the meantime.
                    activity.getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (popupWindow == null || activity == null) {
                                return;
                            }
                            popupWindow.showAtLocation(activity.getWindow().getDecorView(),
                                    Gravity.TOP, 0, rect.top);
                            handler.removeMessages(0);
                            // Restarts a fresh 3500 ms timeout for each banner shown.
                            handler.sendEmptyMessageDelayed(0, 3500);
                        }
                    });
                }
            }
        }
    }
}
