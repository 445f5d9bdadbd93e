/*
 * Builds a white, centred text bar once per message and, in show(), adds it to the top of the
 * activity's content frame. After the style's duration it removes the bar again with a delayed
 * runnable posted on the bar itself. The Style object only carries the duration in milliseconds
 * and a colour resource id.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * In-layout message bar (like a Toast, but drawn in the activity at its top) with a duration and a
 * background colour.
 */
public class AppMsg {

    /** How long the message stays (ms) and its background colour resource. */
    public static class Style {
        private final int duration;
        private final int background;

        /**
         * resId must be a colour resource, because the constructor resolves it with getColor.
         */
        public Style(int duration, int resId) {
            this.duration = duration;
            this.background = resId;
        }

        public int getDuration() {
            return duration;
        }

        public int getBackground() {
            return background;
        }
    }

    private final Activity mActivity;
    private final TextView mView;
    private final Style mStyle;

    private AppMsg(Activity activity, CharSequence text, Style style) {
        mActivity = activity;
        mStyle = style;
        mView = new TextView(activity);
        mView.setText(text);
        mView.setTextColor(Color.WHITE);
        mView.setGravity(Gravity.CENTER);
        int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
        mView.setPadding(pad, pad, pad, pad);
        // The background colour is resolved once here, so a Style change later does not affect an
        // existing message.
        mView.setBackgroundColor(activity.getResources().getColor(style.getBackground()));
    }

    public static AppMsg makeText(Activity context, CharSequence text, Style style) {
        return new AppMsg(context, text, style);
    }

    public static AppMsg makeText(Activity context, int resId, Style style) {
        // Resolves the string resource and delegates to the CharSequence overload.
        return makeText(context, context.getResources().getText(resId), style);
    }

    public void show() {
        // android.R.id.content is the activity's content FrameLayout, which is why
        // FrameLayout.LayoutParams with TOP gravity place the bar at the top above the existing
        // content. Without that frame the message is silently dropped.
        final ViewGroup root = (ViewGroup) mActivity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        root.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // The removal is posted on the message view, so it runs on the UI thread once the style's
        // duration has passed.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                root.removeView(mView);
            }
        }, mStyle.getDuration());
    }
}
