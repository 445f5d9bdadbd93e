/*
 * A ViewPager that sizes its height to its tallest child. Each child is measured with unlimited
 * height, and the pager then measures itself at exactly the largest height seen.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WrapContentHeightViewPager extends ViewPager {

	// largest child height measured so far; kept across measure passes
	private int maxChildHeight;

	public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			// An UNSPECIFIED height lets each child report its natural height, while the width
			// follows the pager's own spec.
			view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int childHeight = view.getMeasuredHeight();
			// Because maxChildHeight is never reset, the pager never shrinks when its pages get
			// shorter.
			if (childHeight > maxChildHeight) {
				maxChildHeight = childHeight;
			}
		}

		heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}
}
