package cnv.hf.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a menu and the mode's content side by side. Screen 0 shows the menu (the content moves
 * right by the menu width), screen 1 the content alone.
 */
public class HFSlideMenu extends ViewGroup {
	/** The fragment class that makes the menu, and the menu's width it measures. */
	public static Class<?> m_MenuCls = null;
	public static int mMenuWidth = 0;

	private View mMenu;
	private View mContent;
	private int mCurrentScreen = 1;

	public HFSlideMenu(Context context) {
		super(context);
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		addView(menu);
	}

	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content);
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	public void changeOrientation(int orientation) {
		requestLayout();
	}

	private int getMenuWidth() {
		return mMenuWidth > 0 || mMenu == null ? mMenuWidth : mMenu.getMeasuredWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		if (mMenu != null) {
			int spec = mMenuWidth > 0 ? MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
			mMenu.measure(spec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offset = mCurrentScreen == 0 ? getMenuWidth() : 0;
		if (mMenu != null) {
			mMenu.layout(offset - getMenuWidth(), 0, offset, b - t);
		}
		if (mContent != null) {
			mContent.layout(offset, 0, offset + r - l, b - t);
		}
	}
}
