/*
 * Inflates an overlay view into the list's parent frame and ties its visibility to the list's
 * scroll. The view is added after the list, so the frame draws it on top. It starts GONE, and the
 * listener set on the NotifyingRecyclerview shows it whenever the first visible position is past
 * 0.
 */
package cn.ralvonex.light.reader.view.ninjaview;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lays a copy of a list header (the "ninja" view) over the top of a NotifyingRecyclerview. The copy
 * is shown while the list's first item (its header) is scrolled out of sight, and hidden again when
 * the header comes back.
 */
public class NinjaViewHelper {

    private final Activity mActivity;

    public NinjaViewHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param parent         the frame that holds the list; the ninja view is added on top of it
     * @param recyclerViewId id of the NotifyingRecyclerview inside parent
     * @param layoutRes      layout of the ninja view
     * @return the ninja view, hidden until the list scrolls
     */
    public View createNinjaViewOnRecyclerview(FrameLayout parent, int recyclerViewId, int layoutRes) {
        // Inflating with parent but with attachToRoot false gives the view FrameLayout layout
        // params without adding it yet.
        final View ninjaView = LayoutInflater.from(mActivity).inflate(layoutRes, parent, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(ninjaView, lp);
        ninjaView.setVisibility(View.GONE);
        // The lookup goes through parent, so the list must be a descendant of it. If the id does
        // not resolve to a NotifyingRecyclerview, no listener is set and the view stays hidden.
        View list = parent.findViewById(recyclerViewId);
        if (list instanceof NotifyingRecyclerview) {
            ((NotifyingRecyclerview) list).setOnScrollChangedListener(new NotifyingRecyclerview.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(NotifyingRecyclerview recyclerView, int dx, int dy) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Other layout managers are ignored, and the view keeps its current
                    // visibility.
                    if (layoutManager instanceof LinearLayoutManager) {
                        int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        // Position 0 is the header. First position 0 hides the copy, while 2 shows
                        // it. An empty list makes findFirstVisibleItemPosition return -1, which
                        // also hides it.
                        ninjaView.setVisibility(first > 0 ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
        return ninjaView;
    }
}
