/*
 * Wraps a map marker so callers can place it by LatLng and give it an image as an ndz resource id,
 * a View or a Drawable. Each image is stored as the image data of a MarkImageDesc passed to
 * setImageDesc. Alpha and rotation are kept in two private fields, and changing either rebuilds
 * the shown image from the separately stored initial image, then asks the map controller to
 * redraw. The static bitmap helpers draw a Drawable into a bitmap, rotate it about its centre and
 * repaint it at a given alpha. toBitmapDrawable is shared with MarkerOptions.
 */
package com.belbetra.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.SDKInitializer;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.map.overlay.impl.OverlayUtils;

import hmi.packages.HPDefine;

/**
 * 是标注物的子类,与OverayOptions相关联,标注物显示在地图上
 * 标注物的相关属性如：坐标、图标、旋转角度等
 */
public class Marker extends MapMarker {
	/**
	 * Untouched source image that setAlpha and setRotate start from; it must be set before either
	 * is called, because resetImageDesc dereferences it without a null check.
	 */
	private MarkImageDesc	initImage;
	/** 
	 * 设置标注物的经纬度坐标
	 * 
	 * @param position
	 */
	public void setPosition(LatLng position) {
		LatLng point;
		if (position != null) {
			point = position;
			// The input is converted to the map's own coordinate system, then each component is
			// truncated to a whole number for the HPWPoint; a null position is ignored and leaves
			// the old position in place.
			point = SDKInitializer.CoordinateConvert.latLng2Cld(point);
			HPDefine.HPWPoint p = new HPDefine.HPWPoint();
			p.x = (long) point.longitude;
			p.y = (long) point.latitude;
			setPosition(p);
		}
	}
	

	/**
	 * 设置ndz图标
	 * 
	 * @param resouceId
	 */
	public void setImageNdzResouceId(int resouceId) {
		MarkImageDesc imageDesc = new MarkImageDesc();
		// The Integer id is the image data itself, so getIcon hands it back as an Integer.
		imageDesc.setImageData(new Integer(resouceId));
		setImageDesc(imageDesc);
	}

	/**
	 * 设置View图标
	 * 
	 * @param layout
	 */
	public void setLayout(View layout) {
		MarkImageDesc imageDesc = new MarkImageDesc();
		imageDesc.setImageData(layout);
		setImageDesc(imageDesc);
	}

	/**
	 * 设置Drawable图标
	 * 
	 * @param icon
	 *            非BitmapDrawable先画成位图，不支持Ndz
	 */
	public void setIcon(Drawable icon) {
		MarkImageDesc imageDesc = new MarkImageDesc();
		// null clears the image.
		imageDesc.setImageData(toBitmapDrawable(icon));
		setImageDesc(imageDesc);
	}

	/**
	 * A Drawable that is not a BitmapDrawable is drawn into a bitmap first; null stays null.
	 */
	static BitmapDrawable toBitmapDrawable(Drawable icon) {
		// A BitmapDrawable is returned as the same object, so only other Drawable types get a new
		// bitmap, sized by the drawable's intrinsic width and height.
		return icon == null || icon instanceof BitmapDrawable ? (BitmapDrawable) icon
				: new BitmapDrawable(CldNvBaseEnv.getAppContext().getResources(), drawableToBitmap(icon));
	}

	/**
	 * 返回当前图标数据（Drawable、View或ndz资源id）
	 */
	public Object getIcon() {
		MarkImageDesc iocn = getImageDesc();
		// Returns whatever the current image desc holds, so after setAlpha or setRotate on a
		// BitmapDrawable or View image this is the rebuilt BitmapDrawable, not the original data.
		return iocn.getImageData();
	}

	/**
	 * 获得标注物的初始图
	 * 
	 * @return
	 */
	public MarkImageDesc getInitImage() {
		return initImage;
	}

	/** 
	 * 设置标注物的初始图
	 * 
	 * @param initImage
	 *            标注物的初始图
	 */
	public void setInitImage(MarkImageDesc initImage) {
		this.initImage = initImage;
	}

	/**
	 * 获得标注物的经纬度坐标
	 * 
	 */
	public LatLng getLatLng() {
		LatLng latLng = new LatLng();
		HPDefine.HPWPoint point = getPosition();
		if (point != null) {
			// Converts the stored map coordinates back to degrees. With no position set, the
			// default LatLng is returned.
			latLng.longitude = point.x / 3600000.0;
			latLng.latitude = point.y / 3600000.0;
		}
		return latLng;
	}
	
	/**
	 * 设置标注物的透明度
	 * 
	 * @param alpha
	 *            透明度，取值范围0.0f-1.0f
	 */
	public void setAlpha(float alpha) {
		setAlphaValue(alpha);
		// Alpha is stored first so the rebuild reads the new value together with the current
		// angle.
		resetImageDesc(getAlphaValue(), getAngle());
	}

	/**
	 * 设置标注物旋转角度
	 * 
	 * @param rotate
	 *            角度
	 */
	public void setRotate(float rotate) {
		setAngle(rotate);
		// Because the rebuild always starts from the initial image, angles do not add up:
		// setRotate(30) then setRotate(45) shows a 45 degree turn, not 75.
		resetImageDesc(getAlphaValue(), getAngle());
	}

	/**
	 * Rebuilds the marker image from the initial image data with the given alpha (0.0-1.0) and
	 * angle. A BitmapDrawable is drawn to a bitmap, rotated and redrawn at that alpha, and the two
	 * intermediate bitmaps are recycled. A View is first measured and laid out at its natural size
	 * and captured as a bitmap. Any other data, such as an ndz Integer id, is left unchanged, but
	 * the map is still refreshed.
	 */
	private void resetImageDesc(float alphaValue, float angle) {
		Object obj = getInitImage().getImageData();
		if (obj != null) {
			if (obj instanceof BitmapDrawable) {
				Drawable drawable = (Drawable) obj;
				Bitmap oldbmp = drawableToBitmap(drawable);
				Bitmap bmpRotate = rotateBitmap(oldbmp,  angle);
				// The alpha becomes a paint value by truncation, e.g. 0.5f * 255 = 127.5 gives
				// 127.
				Bitmap newbmp = getTransparentBitmap(bmpRotate, (int) (alphaValue * 255));
				if (oldbmp != null) {
					oldbmp.recycle();
				}
				if (bmpRotate != null) {
					bmpRotate.recycle();
				}
				// setIcon passes this BitmapDrawable through unchanged and wraps it in a fresh
				// MarkImageDesc.
				setIcon(new BitmapDrawable(CldNvBaseEnv.getAppContext().getResources(), newbmp));
			} else if (obj instanceof View) {
				View markerView = (View) obj;
				// UNSPECIFIED specs let the View take its natural size, which the layout call then
				// applies so the View can be drawn.
				markerView.measure(
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				markerView.layout(0, 0, markerView.getMeasuredWidth(),
						markerView.getMeasuredHeight());
				markerView.buildDrawingCache();
				Bitmap bitmap = OverlayUtils.loadBitmapFromView(markerView);
				bitmap = rotateBitmap(bitmap, angle);
				Bitmap newBitmap = getTransparentBitmap(bitmap, (int) (alphaValue * 255));
				BitmapDrawable bd = new BitmapDrawable(newBitmap);
				setImageDesc(new MarkImageDesc(bd));
			}

			// The redraw runs for any non-null initial image data.
			CldMapController.getInstatnce().updateMap(true);
		}
	}

	private static Bitmap drawableToBitmap(Drawable drawable) {
		// Opaque drawables use RGB_565; anything else needs ARGB_8888 to keep its transparency.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw so the drawable fills the whole bitmap.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	private static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
		Matrix matrix = new Matrix();
		// Rotation is about the centre, and with a matrix createBitmap returns a bitmap sized to
		// the rotated bounds, so a 100x50 image turned 90 degrees comes back as 50x100.
		matrix.setRotate(angle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
		return newbmp;
	}

	private static Bitmap getTransparentBitmap(Bitmap sourceImg, int number) {
		Bitmap bitmap = Bitmap.createBitmap(sourceImg.getWidth(), sourceImg.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		// number runs from 0 to 255; the source is copied onto a blank ARGB_8888 bitmap of the
		// same size at that opacity.
		paint.setAlpha(number);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		canvas.drawBitmap(sourceImg, 0, 0, paint);
		return bitmap;
	}

	private float	angle;

	/**
	 * Defaults to fully opaque so that a rotation alone does not fade the image.
	 */
	private float	alphaValue = 1.0f;

	private float getAngle() {
		return angle;
	}

	private void setAngle(float angle) {
		this.angle = angle;
	}

	private float getAlphaValue() {
		return alphaValue;
	}

	private void setAlphaValue(float alphaValue) {
		this.alphaValue = alphaValue;
	}
}
