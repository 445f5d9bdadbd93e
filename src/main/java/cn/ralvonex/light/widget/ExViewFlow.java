/*
 * A ViewFlow that, when hosted in a NewFeedbackActivity, stops that activity's parent ViewPager
 * from intercepting touches. As a result, horizontal swipes over this view page its own flow
 * instead of the outer pager. The host must be supplied through init.
 */
package cn.ralvonex.light.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.ralvonex.light.ui.NewFeedbackActivity;

import org.taptwo.android.widget.ViewFlow;

public class ExViewFlow extends ViewFlow {

    private NewFeedbackActivity newFeedbackActivity;

    public ExViewFlow(Context context) {
        super(context);
    }

    public ExViewFlow(Context context, int sideBuffer) {
        super(context, sideBuffer);
    }

    public ExViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity) {
        // Other activity types leave the field null, so touch handling falls back to plain
        // ViewFlow behaviour.
        if (activity instanceof NewFeedbackActivity) {
            this.newFeedbackActivity = (NewFeedbackActivity) activity;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.newFeedbackActivity != null) {
            // The disallow request is re-sent on each intercept check before ViewFlow decides
            // whether to claim the gesture.
            newFeedbackActivity.getParentViewPager().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(event);
    }
}
