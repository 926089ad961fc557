/*
 * Static shared state for the metro map view: screen size, tile and stitched picture size, the
 * drawn origin, touch points and pinch data. The touch view, the bitmap loader and the draw loop
 * all read and write it. moveto recomputes the origin startX/startY, either from the drag delta
 * or, during a pinch, by scaling the midpoint's offset. It then clamps the origin so that the
 * picture's near edge goes no further than the screen centre and its far edge leaves no gap.
 * getCurrentScale returns the scale of a pinch in progress or the committed scale.
 */
package com.belbetra.cm.ui.route.view;

public class SubWayLocate {
	public static final float maxScale = 2.0f;
	public static final float minScale = 0.5f;

	// 屏幕的宽高
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	// 默认的初始缩放倍数
	public static float currentScale = 1.0f;

	// 图片高宽
	public static int bitmapWidth = 0;
	public static int bitmapHeight = 0;
	// 拼接后整图高宽
	public static int pictureWidth = 0;
	public static int pictureHeight = 0;

	// 中心点坐标
	private static int centerX = 0;
	private static int centerY = 0;
	// 图片原始起始点
	public static float startX = 0.0f;
	public static float startY = 0.0f;
	// 触点位置
	public static float touchX = 0.0f;
	public static float touchY = 0.0f;
	// 触点变化前位置
	public static float oldTouchX = 0.0f;
	public static float oldTouchY = 0.0f;

	// 双指触摸的第一个点位置
	public static float multifirstX = 0.0f;
	public static float multifirstY = 0.0f;

	// 双指初始距离
	public static float oriDistance = 0.0f;

	public static boolean isScaling = false;

	// 双指中心坐标
	public static float scaleCenterX = 0.0f;
	public static float scaleCenterY = 0.0f;
	// 双指中心到startx和starty的距离，只在双指模式下计算一次
	public static float scaleCenterXDis = 0.0f;
	public static float scaleCenterYDis = 0.0f;
	// 缩放过程中的比例
	public static float tempScale = 1.0f;
	/**
	 * 重置默认状态
	 */
	public static void reset() {
		// screenWidth and screenHeight are left as they are; only the renderer's surface callback
		// sets them.
		currentScale = 1.0f;
		// 图片高宽
		bitmapWidth = 0;
		bitmapHeight = 0;
		// 拼接后整图高宽
		pictureWidth = 0;
		pictureHeight = 0;
		// 中心点坐标
		centerX = 0;
		centerY = 0;
		// 图片原始起始点
		startX = 0.0f;
		startY = 0.0f;
		// 触点位置
		touchX = 0.0f;
		touchY = 0.0f;
		// 触点变化前位置
		oldTouchX = 0.0f;
		oldTouchY = 0.0f;

		// 双指触摸的第一个点位置
		multifirstX = 0.0f;
		multifirstY = 0.0f;

		// 双指初始距离
		oriDistance = 0.0f;

		isScaling = false;
		// 双指中心坐标
		scaleCenterX = 0.0f;
		scaleCenterY = 0.0f;
		scaleCenterXDis = 0.0f;
		scaleCenterYDis = 0.0f;
		// 缩放过程中的比例
		tempScale = 1.0f;

	}

	/**
	 * 根据传入参数决定moveto图片到某个位置
	 * 
	 * @param x
	 * @param y
	 */
	public static void moveto(int x, int y) {
		// If the scaled picture fits inside the screen in both directions, the origin is not
		// changed.
		if (pictureWidth * currentScale < screenWidth
				&& pictureHeight * currentScale < screenHeight) {
			return;
		}
		int centerX = screenWidth / 2;
		int centerY = screenHeight / 2;
		int d_x, d_y;
		if (isScaling) {
			// 以双指中心为基准，按缩放比例计算新的起始点
			float tempscaleCenterXDis = scaleCenterXDis * tempScale
					/ currentScale;
			float tempscaleCenterYDis = scaleCenterYDis * tempScale
					/ currentScale;
			int ssX = (int) (scaleCenterX - tempscaleCenterXDis);
			int ssY = (int) (scaleCenterY - tempscaleCenterYDis);
			// 做一些校准，确保图片不会太隔离屏幕的左侧边界
			if (ssX > screenWidth / 2) {
				ssX = screenWidth / 2;
			}
			if (ssY > screenHeight / 2) {
				ssY = screenHeight / 2;
			}
			// 如果出现图片的右侧边缘左移过多，左移到显示完为边界
			if (ssX + pictureWidth * tempScale * 3.0f / 2 < screenWidth) {
				ssX = (int) (screenWidth - pictureWidth * tempScale * 3.0f / 2);
			}
			// 同理上
			if (ssY + pictureHeight * tempScale * 3.0f / 2 < screenHeight) {
				ssY = (int) (screenHeight - pictureHeight * tempScale * 3.0f / 2);
			}
			startX = ssX;
			startY = ssY;
		} else {
			// The caller passes screen centre plus the touch delta, so d_x and d_y are that
			// frame's drag delta.
			d_x = x - centerX;
			d_y = y - centerY;
			int ssX = (int) (startX + d_x);
			int ssY = (int) (startY + d_y);
			if (ssX > screenWidth / 2) {
				ssX = screenWidth / 2;
			}
			if (ssY > screenHeight / 2) {
				ssY = screenHeight / 2;
			}
			// The far-edge limit uses 1.5 times the scaled size until the scale goes above 1.2,
			// and 1.0 times after that.
			float temp = 1.5f;
			if (currentScale > 1.2) {
				temp = 1.0f;
			}
			if (ssX + pictureWidth * currentScale * temp < screenWidth) {
				ssX = (int) (screenWidth - pictureWidth * currentScale * temp);
			}
			temp = 1.5f;
			if (currentScale > 1.2) {
				temp = 1.0f;
			}
			if (ssY + pictureHeight * currentScale * temp < screenHeight) {
				ssY = (int) (screenHeight - pictureHeight * currentScale * temp);
			}
			startX = ssX;
			startY = ssY;
		}
	}

	/**
	 * 获得中心点坐标，未设置时取屏幕中心
	 * 
	 * @return
	 */
	public static int getCenterX() {
		// Computed lazily. While the screen width is still 0 the result stays 0, and it is
		// computed again on the next call.
		if (centerX > 0) {
			return centerX;
		} else {
			centerX = screenWidth / 2;
			return centerX;
		}
	}

	/**
	 * 获得中心点坐标，未设置时取屏幕中心
	 * 
	 * @return
	 */
	public static int getCenterY() {
		if (centerY > 0) {
			return centerY;
		} else {
			centerY = screenHeight / 2;
			return centerY;
		}
	}

	/**
	 * 设置当前缩放倍数
	 * 
	 * @param scale
	 */
	public static void setScale(float scale) {
		// The pinch factor applies to the committed scale and is clamped to 0.5–2.0. For example
		// 1.5 × 1.6 = 2.4 becomes 2.0.
		tempScale = currentScale;
		tempScale *= scale;

		if (tempScale < minScale) {
			tempScale = minScale;
		}
		if (tempScale > maxScale) {
			tempScale = maxScale;
		}
	}

	/**
	 * 获得当前缩放倍数
	 * 
	 * @return
	 */
	public static float getCurrentScale() {
		if (isScaling) {
			return tempScale;
		} else {
			return currentScale;
		}
	}

}
