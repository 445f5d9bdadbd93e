/*
 * Shows one ProgressBar centered in a FrameLayout that asks its parent for the whole width and
 * height, so the spinner sits in the middle of the space the list leaves empty.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Empty view of a list while its first page loads: a spinner in the middle.
 */
public class ProgressView extends FrameLayout {

    public ProgressView(Context context) {
        super(context);
        ProgressBar progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
