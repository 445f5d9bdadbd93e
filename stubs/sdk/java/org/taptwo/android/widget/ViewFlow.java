/* Stand-in for ViewFlow (org.taptwo.android.widget), a library project never published to a registry: a pager that shows one adapter view at a time, moved by a horizontal swipe or setSelection, with its dot indicator. */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewFlow extends AdapterView<Adapter> {

    /** Told the view and position each time the shown view changes. */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter adapter;
    private int currentIndex;
    private View currentView;
    private FlowIndicator indicator;
    private ViewSwitchListener switchListener;
    private float downX;
    private final int touchSlop;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            show(Math.min(currentIndex, Math.max(0, getViewsCount() - 1)));
        }

        @Override
        public void onInvalidated() {
            show(0);
        }
    };

    public ViewFlow(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * sideBuffer is ignored and only the current view exists, while the library's ViewFlow keeps
     * that many views loaded on each side.
     */
    public ViewFlow(Context context, int sideBuffer) {
        this(context, (AttributeSet) null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    public void setAdapter(Adapter adapter, int initialPosition) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        show(initialPosition);
    }

    public int getViewsCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public View getSelectedView() {
        return currentView;
    }

    public int getSelectedItemPosition() {
        return currentIndex;
    }

    @Override
    public void setSelection(int position) {
        show(position);
    }

    public void setFlowIndicator(FlowIndicator flowIndicator) {
        indicator = flowIndicator;
        if (indicator != null) {
            indicator.setViewFlow(this);
        }
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        switchListener = listener;
    }

    private void show(int position) {
        removeAllViewsInLayout();
        currentView = null;
        if (adapter == null || adapter.getCount() == 0) {
            requestLayout();
            return;
        }
        currentIndex = Math.max(0, Math.min(position, adapter.getCount() - 1));
        // convertView is always null, so every switch builds a new view; the library's ViewFlow
        // passes recycled views back to the adapter.
        currentView = adapter.getView(currentIndex, null, this);
        LayoutParams lp = currentView.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(currentView, 0, lp, true);
        requestLayout();
        invalidate();
        if (indicator != null) {
            indicator.onSwitched(currentView, currentIndex);
        }
        if (switchListener != null) {
            switchListener.onSwitched(currentView, currentIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (currentView != null) {
            currentView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                            ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                            : MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                h = currentView.getMeasuredHeight();
            }
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (currentView != null) {
            currentView.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return Math.abs(ev.getX() - downX) > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            // The page switches at once on release, with no drag, animation or fling check, and
            // indicator.onScrolled is never called; the library's ViewFlow scrolls with the
            // finger, snaps by fling velocity and reports each scroll to the indicator.
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (dx > touchSlop && currentIndex > 0) {
                    show(currentIndex - 1);
                } else if (dx < -touchSlop && currentIndex < getViewsCount() - 1) {
                    show(currentIndex + 1);
                }
                return true;
            default:
                return true;
        }
    }
}
