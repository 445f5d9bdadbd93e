/* Stand-in for ViewFlow (org.taptwo.android.widget), a library project never published to a registry: a pager that shows one adapter view at a time, moved by a horizontal swipe or setSelection, with its dot indicator. */
package org.taptwo.android.widget;

import android.view.View;

public interface FlowIndicator {
    void onSwitched(View view, int position);

    void setViewFlow(ViewFlow view);

    void onScrolled(int h, int v, int oldh, int oldv);
}
