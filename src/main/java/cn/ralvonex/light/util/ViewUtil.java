/*
 * Sizes a ListView to the sum of its items' heights, so it can sit inside a scrolling container
 * without scrolling itself.
 */
package cn.ralvonex.light.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 视图工具。
 */
public class ViewUtil {

    /**
     * 按全部子项的高度设置 ListView 的高度（ListView 放在可滚动的容器里时用）
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each item gets a fresh view (null convertView) measured with UNSPECIFIED specs, so its
        // natural height counts; an empty adapter leaves the total at 0.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers only sit between items: three items of 100 px with a 2 px divider give 300 + 2
        // × 2 = 304, and max keeps an empty list at 0. The list must already have layout params,
        // or setting the height throws.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
