/*
 * Shows a vertical column of adapter item views with the current index in the middle, and turns
 * vertical drags into selection steps. rebuildItems throws away and recreates every row whenever
 * the adapter, the visible count or the current index changes, so row views are never reused.
 * Touch handling lets child rows see a tap and takes over the gesture only past the touch slop. It
 * then adds up pixel movement, turns each full item height into a setCurrentItem call, and shifts
 * the content by what is left. Changed, scroll and click listeners sit in separate lists and are
 * called in the order they were added.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel: shows visibleItems items of its adapter with the current one in the middle. A drag
 * moves the selection one item per item height; a tap on an item reports it to the click listeners.
 */
public class WheelView extends LinearLayout {

    /**
     * With five rows, half is 2, so two rows sit above the current item and two below it.
     */
    private static final int DEF_VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Height of one row in pixels, read from the first child on each layout; it stays 0 until the
     * first layout, which onTouchEvent guards against.
     */
    private int itemHeight = 0;
    private boolean isCyclic = false;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

    /**
     * Platform distance in pixels that a finger may move before the gesture counts as a drag
     * rather than a tap.
     */
    private final int touchSlop;
    private float downY;
    private float lastY;
    /**
     * Drag distance in pixels not yet turned into item steps; positive means the finger moved
     * down. After each move its absolute value is below one step height, and it is reset to 0 on
     * up or cancel.
     */
    private float scrollingOffset;
    /**
     * True from the first move of a gesture until its up or cancel, so scroll started and finished
     * are each reported once per drag.
     */
    private boolean isScrollingPerformed;

    /**
     * Any change or invalidation of the adapter's data rebuilds all rows from the adapter.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * An even count shows one row more than asked, because rows run from currentItem minus half to
     * currentItem plus half: 4 gives half 2 and five rows.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuildItems();
    }

    /**
     * The old adapter is unregistered first, so its later data changes no longer rebuild this
     * view; passing null clears the rows.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range indexes are wrapped when cyclic and ignored otherwise; with no adapter or no
     * items nothing changes. Listeners hear only of a real change, after the rows are rebuilt,
     * with the old and new index.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int itemCount = viewAdapter.getItemsCount();
        if (index < 0 || index >= itemCount) {
            // Wraps into 0..itemCount-1: with 10 items, -3 becomes 7 through the loop and 12
            // becomes 2 through the modulo.
            if (isCyclic) {
                while (index < 0) {
                    index += itemCount;
                }
                index %= itemCount;
            } else {
                return;
            }
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            if (viewAdapter instanceof AbstractWheelTextAdapter) {
                ((AbstractWheelTextAdapter) viewAdapter).setCurrentIndex(currentItem);
            }
            rebuildItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    /**
     * Removes all rows and adds 2*half+1 new ones, one per position from currentItem-half to
     * currentItem+half, so the current item is always the middle child. Positions past either end
     * of a non-cyclic list, and every position when the adapter is empty, get the adapter's empty
     * item and no click listener.
     */
    private void rebuildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        if (viewAdapter instanceof AbstractWheelTextAdapter) {
            ((AbstractWheelTextAdapter) viewAdapter).setCurrentIndex(currentItem);
        }
        int count = viewAdapter.getItemsCount();
        int half = visibleItems / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View view;
            if (count > 0 && (isCyclic || (i >= 0 && i < count))) {
                // Maps any position into range, negative ones too: with 10 items, -2 gives ((-2 %
                // 10) + 10) % 10 = 8. In non-cyclic mode only in-range positions get here, so the
                // index equals the position.
                int index = ((i % count) + count) % count;
                view = viewAdapter.getItem(index, null, this);
                // A click reports the adapter index captured for this row, not the row's place in
                // the layout.
                final int itemIndex = index;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(WheelView.this, itemIndex);
                        }
                    }
                });
            } else {
                view = viewAdapter.getEmptyItem(null, this);
            }
            // A null view is replaced by an empty View, so the row count, and with it the middle
            // position, stays fixed.
            if (view == null) {
                view = new View(getContext());
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            // All rows are taken to be as tall as the top row.
            itemHeight = getChildAt(0).getHeight();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > touchSlop) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the view is disabled or has no adapter, the event is still consumed but does
        // nothing.
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isScrollingPerformed) {
                    isScrollingPerformed = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // Adds the movement since the last event; lastY then moves on, so each pixel is
                // counted once.
                scrollingOffset += event.getY() - lastY;
                lastY = event.getY();
                // Before the first layout itemHeight is 0; using 1 instead keeps the loop below
                // from running forever, and it makes one step per pixel.
                int height = itemHeight > 0 ? itemHeight : 1;
                while (Math.abs(scrollingOffset) >= height) {
                    // A downward drag steps back to the previous item, an upward one forward. With
                    // itemHeight 40 and an offset of 95, the loop makes two steps of -1 and leaves
                    // 15. At the end of a non-cyclic list, setCurrentItem ignores the step, but
                    // the height is still taken off the offset.
                    int step = scrollingOffset > 0 ? -1 : 1;
                    scrollingOffset += step * height;
                    setCurrentItem(currentItem + step);
                }
                // Shifts the content by the leftover so it follows the finger: a leftover of 15
                // gives scrollY -15, which moves the rows 15 pixels down.
                scrollTo(0, (int) -scrollingOffset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the leftover is dropped and the rows snap back; the selection stays
                // where the steps left it.
                scrollingOffset = 0;
                scrollTo(0, 0);
                if (isScrollingPerformed) {
                    isScrollingPerformed = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
