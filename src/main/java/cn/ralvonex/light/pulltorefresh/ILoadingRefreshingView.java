/*
 * An ImageView subclass that only keeps the Context it was constructed with and adds no drawing or
 * behavior of its own.
 */
package cn.ralvonex.light.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ILoadingRefreshingView extends ImageView {

    private Context context;

    public ILoadingRefreshingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
