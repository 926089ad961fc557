/*
 * Draws the overlay from CameraManager's framing rectangle on each onDraw, and draws nothing while
 * CameraManager is uninitialised. setNetState switches the tip text and requests a redraw.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belbetra.nv.h.R;
import com.zxing.camera.CameraManager;

/**
 * Darkens the preview around the scan frame, outlines the frame and tells below it what to do:
 * hold a code in the frame, or, with no network, that scanning needs one.
 */
public final class ViewfinderView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Starts as true, so the scan tip shows until setNetState(false) is called.
	 */
	private boolean netState = true;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNetState(boolean netState) {
		this.netState = netState;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		if (manager == null)
			return;
		Rect frame = manager.getFramingRect();
		int width = getWidth(), height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.viewfinder_mask));
		// Four rectangles mask the view outside the frame: full-width bands above and below it,
		// and side strips level with it.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(0xffffffff);
		canvas.drawRect(frame, paint);
		paint.setStyle(Paint.Style.FILL);
		// Text size scales with the frame. A 500-pixel frame gives about 35.7-pixel text, with its
		// baseline two text heights below the frame.
		paint.setTextSize(frame.width() / 14f);
		paint.setTextAlign(Paint.Align.CENTER);
		String tips = getResources().getString(netState ? R.string.scan_tips : R.string.scan_network_error);
		canvas.drawText(tips, width / 2f, frame.bottom + paint.getTextSize() * 2, paint);
	}
}
