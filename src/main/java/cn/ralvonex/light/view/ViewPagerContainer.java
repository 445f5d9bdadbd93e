/*
 * Base for one pager page. Subclasses supply the TouchImageView that holds the picture and start
 * its load from the page's entry; the description view is optional and is absent unless a subclass
 * overrides it.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One page of a zoomable picture pager: it loads its picture (executeLoading) into a TouchImageView
 * and may show a description.
 */
public abstract class ViewPagerContainer extends FrameLayout {

    public ViewPagerContainer(Context context) {
        super(context);
    }

    public ViewPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts loading the page's picture; object is the page's entry of the pager's list. */
    public abstract void executeLoading(Object object);

    /**
     * The page's zoomable picture view, which the pager asks about swipes and zoom.
     */
    public abstract TouchImageView getImageView();

    /** The page's description text; null when the page has none. */
    public TextView getDescriptionView() {
        return null;
    }
}
