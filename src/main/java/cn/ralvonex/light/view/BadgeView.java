/*
 * Styles a TextView as a small count badge: white 10sp centred text, horizontal padding and a
 * rounded red background. show() and hide() only toggle visibility.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Small red round badge with a count (unread messages), shown or hidden by its owner.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        // A background given through XML attributes is kept; the red rounded drawable is used only
        // when none is set.
        if (getBackground() == null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.RED);
            background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
            setBackground(background);
        }
    }

    /**
     * Replaces the background with a new rounded drawable, using the same 8dp radius as the
     * default, in the given colour.
     */
    public void setBadgeBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackground(background);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the badge takes no space in the layout while hidden.
        setVisibility(View.GONE);
    }
}
