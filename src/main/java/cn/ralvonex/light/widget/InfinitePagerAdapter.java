package cn.ralvonex.light.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class InfinitePagerAdapter extends RecyclingPagerAdapter {

    public abstract int getItemCount();

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        return null;
    }

    @Deprecated
    @Override
    protected View getViewInternal(int position, View convertView, ViewGroup container) {
        // With no items the count is 0, and this avoids a modulo by zero.
        if (getItemCount() == 0){
            return null;
        }
        // With 3 items, position 7 maps to item 1.
        return getView(position % getItemCount(), convertView, container);
    }

    // The items are repeated five times so the pager can scroll past either end.
    @Override
    public final int getCount() {
        return 5 * getItemCount();
    }
}
