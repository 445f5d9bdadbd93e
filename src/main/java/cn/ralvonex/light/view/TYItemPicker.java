/*
 * Lays out NumberPicker columns side by side with equal weight, each showing a list of strings
 * chosen by index. Every selection change, whether from a user scroll or from setCurrent moving to
 * a different index, reaches onItemValueChanged of the owning picker. Subclasses override that
 * method to keep their columns consistent.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Row of scrolling pickers (one column per addPicker call). Subclasses fill the columns and hear about
 * each change of selection in onItemValueChanged.
 */
public class TYItemPicker extends LinearLayout {

    public TYItemPicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Adds a column at the right end and returns it. */
    protected PickerView addPicker() {
        PickerView picker = new PickerView(getContext());
        // Width 0 with weight 1 gives every column an equal share of the row.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Called after the selection of picker changed.
     *
     * @param index the index selected now
     */
    protected void onItemValueChanged(PickerView picker, int index) {
    }

    /** One column: a list of strings, one of which is selected. */
    public class PickerView extends NumberPicker {

        private List<String> mData;
        private int mVisibleItems = 3;

        public PickerView(Context context) {
            super(context);
            // Blocking focus on the inner edit field means a value can only be scrolled to, not
            // typed.
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            setWrapSelectorWheel(false);
            setOnValueChangedListener(new OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    onItemValueChanged(PickerView.this, newVal);
                }
            });
        }

        /** Replaces the values; the selection goes back to the first one. */
        public void setData(List<String> data) {
            mData = data;
            // Clearing the labels before changing min and max keeps the old array from being
            // checked against the new range.
            setDisplayedValues(null);
            setMinValue(0);
            // Null or empty data leaves a single index 0 with no labels, and getCurrentValue then
            // returns null.
            int size = data == null ? 0 : data.size();
            setMaxValue(Math.max(0, size - 1));
            if (size > 0) {
                setDisplayedValues(data.toArray(new String[size]));
            }
            setValue(0);
        }

        public int getCurrent() {
            return getValue();
        }

        public void setCurrent(int index) {
            int old = getValue();
            // setValue does not fire the value-change listener, so a change is detected here by
            // comparing before and after; an index equal to the current one reports nothing.
            setValue(index);
            if (old != getValue()) {
                onItemValueChanged(this, getValue());
            }
        }

        public String getCurrentValue() {
            if (mData == null || mData.isEmpty()) {
                return null;
            }
            return mData.get(getValue());
        }

        public void setVisibleItems(int count) {
            mVisibleItems = count;
        }
    }
}
