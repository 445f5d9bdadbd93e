/*
 * Abstract data source for an auto-scrolling vertical banner. Subclasses create the item view and
 * fill it with an item, while the base class keeps the data list and tells a single registered
 * listener when setData replaces it.
 */
package cn.ralvonex.light.adapter;

import android.view.View;

import cn.ralvonex.light.view.AutoScrollVerticalBannerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AutoScrollVerticalBannerAdapter<T> {

    private OnDataChangedListener mOnDataChangedListener;

    private List<T> mDatas;

    public AutoScrollVerticalBannerAdapter(T[] dataArray) {

        // The array is copied into a new ArrayList, so the adapter's list does not share the
        // caller's array.
        mDatas = new ArrayList<>(Arrays.asList(dataArray));
    }

    public AutoScrollVerticalBannerAdapter(List<T> dataList) {

        mDatas = dataList;

        // A null or empty list is rejected here; the array constructor has no such check.
        if(mDatas == null || mDatas.isEmpty()){
            throw new RuntimeException("nothing to show");
        }
    }

    /**
     * Returns the item view used by the autoScrollView.
     */
    public abstract View getView(final AutoScrollVerticalBannerView scrollView);

    public abstract void setItem(View view, T item);

    public int getCount() {

        return mDatas == null ? 0 : mDatas.size();
    }

    public T getItem(int position){

        return mDatas.get(position);
    }

    /**
     * The listener is called directly, so setOnDataChangedListener must be called before setData.
     */
    void notifyDataChanged() {

        mOnDataChangedListener.onChanged();
    }

    public void setData(List<T> list){

        mDatas = list;

        notifyDataChanged();
    }

    public void setOnDataChangedListener(OnDataChangedListener l) {

        mOnDataChangedListener = l;
    }

    public interface OnDataChangedListener {

        void onChanged();
    }
}
