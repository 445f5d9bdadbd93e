package cn.ralvonex.light.pulltorefresh;

import android.view.View;

/**
 * Allows setting the empty view on specific sub-classes of {@link AdapterView}.
 */
public interface EmptyViewMethodAccessor {

    /**
     * @param view The empty View
     */
    void setEmptyView(View view);

    /**
     * Sets the empty view through the internal {@link AdapterView} method.
     *
     * @param view The empty View
     */
    void setEmptyViewInternal(View view);
}
