package cn.ralvonex.light.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
    /**
     * 请参阅java ListAdapter getCount（）方法
     *
     * @return int count of items available in this adapter
     */
    public int getItemsCount();

    /**
     * 请参阅java ListAdapter getView（）方法
     *
     * @param index       item index
     * @param cachedView  cached view or <code>null</code>
     * @param parent      wheel view parent
     * @return wehel view item view or empty view (if index is out of bounds)
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Returns view that show when wheel scrolls out of bounds.
     *
     * @param cachedView cached view or <code>null</code>
     * @param parent     wheel view parent
     * @return empty view
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * 注册DatasetObserver以接收适配器状态更改通知。
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the object that gets notified when the data set changes.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 从一组适配器观察者中删除以前注册的观察者。
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the object to unregister.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
