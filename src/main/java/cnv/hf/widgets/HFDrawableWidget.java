/*
 * Holds one drawable description for a widget: an image, a colour, a colour filter, an effect
 * code, a render code and a size. Each field is set on its own through a plain setter, with no
 * checks or defaults beyond zero and null.
 */
package cnv.hf.widgets;

import android.graphics.drawable.Drawable;

public class HFDrawableWidget {
	private Drawable mBitmap;
	private int mColor;
	private int mColorFilter;
	private int mEffect;
	private int mRender;
	private int mWidth;
	private int mHeight;

	public Drawable getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Drawable bitmap) {
		mBitmap = bitmap;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setColorFilter(int colorFilter) {
		mColorFilter = colorFilter;
	}

	public int getEffect() {
		return mEffect;
	}

	public void setEffect(int effect) {
		mEffect = effect;
	}

	public void setRender(int render) {
		mRender = render;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}
}
