/*
 * A mutable position and size in pixels: top-left corner plus width and height, all 0 when made
 * with no arguments.
 */
package cnv.hf.widgets;

public class HFWidgetBound {
	private int mLeft;
	private int mTop;
	private int mWidth;
	private int mHeight;

	public HFWidgetBound() {
	}

	public HFWidgetBound(int left, int top, int width, int height) {
		mLeft = left;
		mTop = top;
		mWidth = width;
		mHeight = height;
	}

	public int getLeft() {
		return mLeft;
	}

	public void setLeft(int left) {
		mLeft = left;
	}

	public int getTop() {
		return mTop;
	}

	public void setTop(int top) {
		mTop = top;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	/**
	 * Copies all four values from another bound; a null bound leaves this one unchanged.
	 */
	public void setBound(HFWidgetBound bound) {
		if (bound != null) {
			mLeft = bound.mLeft;
			mTop = bound.mTop;
			mWidth = bound.mWidth;
			mHeight = bound.mHeight;
		}
	}
}
