/*
 * Contract for tab fragments: told when shown, asked to refresh, and notified of night-mode
 * changes.
 */
package cn.ralvonex.light.tab;

import cn.ralvonex.module.EventSimpleListener;

public interface ITabFragment extends EventSimpleListener.OnNightModeChangedEventListener {
    void onTabDisplay();

    void onRefresh();

}
