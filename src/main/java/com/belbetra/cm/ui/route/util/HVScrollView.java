/*
 * Lets its first child measure at its full natural size in both directions. On each finger move it
 * scrolls by the distance moved since the last event, clamped so the child's edges never pass this
 * view's edges. lastX and lastY are updated on every event, down included, so each drag starts
 * from where the finger lands.
 */
package com.belbetra.cm.ui.route.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one child larger than itself and scrolls it both ways as the finger drags.
 */
public class HVScrollView extends FrameLayout {
	private float lastX, lastY;

	public HVScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		// UNSPECIFIED in both axes lets the child grow past this view; margins are ignored because
		// measureChildWithMargins routes here.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0)
			return false;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			View child = getChildAt(0);
			// 0 when the child is no wider than this view, so it then stays put. E.g. a child 800
			// wide in a 300-wide view keeps scrollX within 0..500.
			int maxX = Math.max(0, child.getWidth() - getWidth());
			int maxY = Math.max(0, child.getHeight() - getHeight());
			int x = (int) Math.min(maxX, Math.max(0, getScrollX() + lastX - ev.getX()));
			int y = (int) Math.min(maxY, Math.max(0, getScrollY() + lastY - ev.getY()));
			scrollTo(x, y);
		}
		lastX = ev.getX();
		lastY = ev.getY();
		// Consuming every event, ACTION_DOWN included, keeps the following move events coming to
		// this view.
		return true;
	}
}
