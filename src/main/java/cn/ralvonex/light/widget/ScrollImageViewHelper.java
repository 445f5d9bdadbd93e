/*
 * Holds one view and, when stop is called, stops it only if it is a
 * RalvonexAccountListLiveItemView.
 */
package cn.ralvonex.light.widget;

import android.view.View;

import cn.ralvonex.light.view.RalvonexAccountListLiveItemView;

public class ScrollImageViewHelper {
    private View view;
    private RalvonexAccountListLiveItemView liveView;

    public ScrollImageViewHelper(View view) {
        this.view = view;
    }

    /**
     * instanceof is false for null, so a null or other view does nothing.
     */
    public void stop() {
        if (view instanceof RalvonexAccountListLiveItemView) { //直播view,隐藏要停止下。
            ((RalvonexAccountListLiveItemView) view).stop();
        }
    }
}
