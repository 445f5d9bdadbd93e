/*
 * A ScrollView that takes over child touches only for vertical drags and can show or hide a pinned
 * header as it scrolls. onInterceptTouchEvent sums the absolute movement since ACTION_DOWN; once
 * either sum passes the touch slop, the drag's direction is fixed until the next down. During
 * moves, onTouchEvent asks the PinnedHeaderAdapter for a state at the current scroll offset, and
 * on release it sends a message to ScrollHandler. An adapter must be set whenever a header view is
 * set, because updatePinnedHeader checks only the view.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	Handler handler = new ScrollHandler(this);

	private final int touchSlop;

	private static final int IS_NOT_VERTICAL = 0;
	private int scrollDirection;
	private float totalDeltaX;
	private float totalDeltaY;
	private float lastX;
	private float lastY;

	private PinnedHeaderAdapter pinnedAdapter;
	private View pinnedHeaderView;
	int pinnedState = 0;

	public CustomScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();
	}

	private boolean isNotVerticalScroll() {
		boolean vertical = false;
		// The direction is decided once per gesture, on the first check after a sum exceeds the
		// slop. For example, with a slop of 8, X=5 and Y=20 gives 0 (vertical), while X=20 and Y=5
		// gives 1.
		if ((totalDeltaY > touchSlop || totalDeltaX > touchSlop) && scrollDirection == -1) {
			if (Math.abs(totalDeltaY) > Math.abs(totalDeltaX)) {
				scrollDirection = 0;
			} else {
				scrollDirection = 1;
			}
		}
		// This is true only when the direction was fixed as 0; an undecided (-1) or horizontal (1)
		// drag gives false.
		vertical = scrollDirection != IS_NOT_VERTICAL ? false : true;
		return vertical;
	}

	// 显示状态置顶视图
	private void showPinnedHeader() {
		pinnedHeaderView.setVisibility(View.VISIBLE);
	}

	// 隐藏状态置顶视图
	private void hidePinnedHeader() {
		pinnedHeaderView.setVisibility(View.GONE);
	}

	/**
	 * 使状态置顶有效
	 */
	public void updatePinnedHeader() {
		if (pinnedHeaderView != null) {
			// Any state other than 1 or 0 leaves the header's visibility unchanged.
			switch (pinnedAdapter.getPinnedHeaderState(getScrollY())) {
			case 1:
				showPinnedHeader();
				break;
			case 0:
				hidePinnedHeader();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		boolean result = false;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			totalDeltaX = totalDeltaY = 0.0f;
			lastX = e.getX();
			lastY = e.getY();
			// -1 marks the direction as undecided for the new gesture.
			scrollDirection = -1;
			break;

		case MotionEvent.ACTION_MOVE:
			final float curX = e.getX();
			final float curY = e.getY();
			// Absolute steps are added, so back-and-forth movement accumulates instead of
			// cancelling out.
			totalDeltaX += Math.abs(curX - lastX);
			totalDeltaY += Math.abs(curY - lastY);
			lastX = curX;
			lastY = curY;
			break;
		}

		// super is evaluated first, so ScrollView keeps tracking the drag on every event.
		// Interception also needs the drag to be fixed as vertical, which leaves horizontal drags
		// to the children.
		result = super.onInterceptTouchEvent(e) && isNotVerticalScroll();
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			updatePinnedHeader();
			break;
		case MotionEvent.ACTION_UP:
			handler.sendMessage(handler.obtainMessage(-9983761));
			break;
		}
		return super.onTouchEvent(e);
	}

	public void setAdapter(PinnedHeaderAdapter adapter) {
		this.pinnedAdapter = adapter;
	}

	public void setPinnedHeaderView(View v) {
		pinnedHeaderView = v;
		if (pinnedHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}
}
