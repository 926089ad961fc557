package cnv.hf.widgets;

/**
 * A rectangle whose right and bottom are inclusive pixel coordinates.
 */
public class HFWidgetRect {
	private int mLeft;
	private int mTop;
	private int mRight;
	private int mBottom;

	public HFWidgetRect(int left, int top, int right, int bottom) {
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
	}

	public int getLeft() {
		return mLeft;
	}

	public int getTop() {
		return mTop;
	}

	public int getRight() {
		return mRight;
	}

	public int getBottom() {
		return mBottom;
	}
}
