/*
 * Builds TextView rows for a wheel. Subclasses give the count and each item's text, and getItem
 * styles the row at currentIndex with the current colour and size and all other rows with the
 * default ones. Empty rows use the default size and transparent text, so they are as tall as real
 * rows. setCurrentIndex is reachable only inside this package, and until it is called index 0 is
 * current.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel adapter whose items are text lines. The current item is drawn with textColor / textSize, the
 * others with the default colour and size.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    /**
     * In pixels, not sp, since sizes are applied with COMPLEX_UNIT_PX.
     */
    private static final int DEFAULT_TEXT_SIZE = 24;

    protected Context context;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int defaultTextColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;
    private int defaultTextSize = DEFAULT_TEXT_SIZE;
    private int currentIndex;
    /**
     * Observers registered by the wheel; this class only adds and removes them.
     */
    private final List<DataSetObserver> datasetObservers = new LinkedList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /** Text of the item at index. */
    protected abstract CharSequence getItemText(int index);

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setDefaultTextColor(int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }

    /** Text size of the current item, in pixels. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /** Text size of the other items, in pixels. */
    public void setDefaultTextSize(int defaultTextSize) {
        this.defaultTextSize = defaultTextSize;
    }

    void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes give null instead of a view.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A recycled view is reused only if it is a TextView; anything else is replaced with a new
        // one.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        CharSequence text = getItemText(index);
        // Null text shows as an empty line.
        textView.setText(text == null ? "" : text);
        textView.setGravity(Gravity.CENTER);
        textView.setLines(1);
        // 8 dp above and below, for example 16 px at density 2. Empty rows use the same padding,
        // which keeps all rows equal in height.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, pad, 0, pad);
        // Every call restyles the view, so a reused view does not keep the look of its last index.
        boolean current = index == currentIndex;
        textView.setTextColor(current ? textColor : defaultTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, current ? textSize : defaultTextSize);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setText("");
        textView.setTextColor(Color.TRANSPARENT);
        // The default size, not the current one, so a blank row matches an ordinary row's height.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, pad, 0, pad);
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        datasetObservers.remove(observer);
    }
}
