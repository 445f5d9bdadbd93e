/*
 * A FrameLayout that stores an ad id as a string and a boolean flag that defaults to true. Touch
 * events pass unchanged to FrameLayout.
 */
package cn.ralvonex.ad.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.HashSet;
import java.util.Set;

public class BannerAdLayout extends FrameLayout {
    private String mAdId;
    private boolean isGDT = true;

    public BannerAdLayout(@NonNull Context context) {
        this(context, null);
    }

    public BannerAdLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAdLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Static, so one set is shared by every instance, and clearClickMap empties it for all layouts
     * at once.
     */
    private static Set<String> mClickMap = new HashSet<>();

    public static void clearClickMap() {
        mClickMap.clear();
    }

    /**
     * Stores the int id as its decimal string, so 10030100 becomes "10030100".
     */
    public void setAdId(int mAdId) {
        this.mAdId = String.valueOf(mAdId);
    }

    public void setGDT(boolean GDT) {
        isGDT = GDT;
    }
}
