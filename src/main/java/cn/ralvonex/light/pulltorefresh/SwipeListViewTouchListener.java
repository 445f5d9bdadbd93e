/*
 * Holds only the callback through which an adapter reports, for each position, whether swiping is
 * allowed.
 */
package cn.ralvonex.light.pulltorefresh;

/**
 * 列表项滑动的触摸处理。适配器通过 IsAllowSwipeAtPosition 说明哪些位置允许滑动。
 */
public class SwipeListViewTouchListener {

    public interface IsAllowSwipeAtPosition {
        boolean isAllowSwipeAtPosition(int position);
    }
}
