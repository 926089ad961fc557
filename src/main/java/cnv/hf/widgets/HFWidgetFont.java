/*
 * Holds a font's typeface code, style and size; only the size can change after construction.
 */
package cnv.hf.widgets;

public class HFWidgetFont {
	private int mTypeface;
	private int mStyle;
	private float mSize;

	public HFWidgetFont(int typeface, int style, float size) {
		mTypeface = typeface;
		mStyle = style;
		mSize = size;
	}

	public int getTypeface() {
		return mTypeface;
	}

	public int getStyle() {
		return mStyle;
	}

	public float getSize() {
		return mSize;
	}

	public void setSize(float size) {
		mSize = size;
	}
}
