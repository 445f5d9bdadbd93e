/*
 * Shows a fixed array on a wheel: the count is the array length and each index maps to its
 * element.
 */
package cn.ralvonex.light.widget;

import android.content.Context;

/**
 * Wheel adapter over an array: each item's text is toString() of the element.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Out of range gives null. A CharSequence element is shown as it is, keeping any spans,
        // and other elements go through toString().
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
