/*
 * A ListView measured with an AT_MOST height so large that it takes the full height of all its
 * rows instead of limiting them to a scrolling viewport.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class WrapContentHeightListView extends ListView {

	public WrapContentHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WrapContentHeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec, whose top two bits
		// hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, expandSpec);

	}
}
