package cn.ralvonex.light.ui;

/**
 * Tells a CustomScrollView whether its pinned header shows at a scroll position.
 */
public interface PinnedHeaderAdapter {

    /**
     * @param scrollY the view's vertical scroll offset
     * @return 1 to show the pinned header, 0 to hide it, any other value to leave it as it is
     */
    int getPinnedHeaderState(int scrollY);
}
