/*
 * Builds marker settings; each setter stores a value and returns this so calls can be chained. The
 * icon, ndz id and layout setters all write into one shared MarkImageDesc, so whichever of them
 * runs last decides its image data, while their own fields keep the values they were given.
 */
package com.belbetra.mapapi.map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;

public class MarkerOptions extends OverlayOptions {
	
	protected float			alpha	= 1.0f;		// 透明度
	protected int			rotate;				// 旋转角度
	protected int			xOffset;			// x方向偏移度
	protected int			yOffset;			// y方向偏移度
	protected int			width;
	protected int			height;
	protected int 			color;
	private Drawable		icon;
	private MarkImageDesc	markDesc	= new MarkImageDesc(); // 标注物的图片描述
	private int				resIdNdz;
	private View			layout;

	public MarkerOptions alpha(float alpha) {
		// Values outside (0, 1] fall back to fully opaque rather than being clamped, e.g. 0f and
		// 1.5f both give 1.0f.
		if (alpha > 0f && alpha <= 1.0f) {
			this.alpha = alpha;
		} else {
			this.alpha = 1.0f;
		}
		return this;
	}

	public float getAlpha() {
		return this.alpha;
	}

	public MarkerOptions rotate(int rotate) {
		this.rotate = rotate;
		return this;
	}

	public int getRotate() {
		return this.rotate;
	}

	public MarkerOptions icon(Drawable icon) {

		// A null icon is ignored and leaves any earlier image data in place; the unconverted
		// Drawable is what getIcon returns.
		if (icon != null) {
			// A Drawable that is not a BitmapDrawable is drawn into a bitmap first.
			markDesc.setImageData(Marker.toBitmapDrawable(icon));
			this.icon = icon;
		}
		return this;
	}

	public Drawable getIcon() {
		return this.icon;
	}

	public MarkerOptions imageNdzResouceId(int resouceId) {
		this.markDesc.setImageData(new Integer(resouceId));
		this.resIdNdz = resouceId;
		return this;
	}

	/**
	 * 获取图片id
	 */
	public int getImageNdzResourceId() {
		return this.resIdNdz;
	}

	/**
	 * 设置显示标注物的View
	 */
	public MarkerOptions layout(View layout) {
		if (layout != null) {
			this.markDesc.setImageData(layout);
			this.layout = layout;
		}
		return this;
	}

	/**
	 * 获取标注物的View
	 */
	public View getLayout() {
		return this.layout;
	}

	public MarkerOptions position(LatLng latLng) {
		this.latLng = latLng;
		return this;
	}

	/**
	 * 得到标注物的图片描述
	 * 
	 * @return 标注物的图片描述
	 */
	public MarkImageDesc getImageDesc() {
		// Returns the shared instance itself, so changes made through it show up in these options.
		return this.markDesc;
	}

	@Override
	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	// 设置标注物x方向偏移
	public MarkerOptions xOffset(int x) {
		this.xOffset = x;
		return this;
	}

	// 设置标注物y方向偏移
	public MarkerOptions yOffset(int y) {
		this.yOffset = y;
		return this;
	}

	public int getXOffset() {
		return xOffset;
	}

	public int getYOffset() {
		return yOffset;
	}

	@Override
	public MarkerOptions extraInfo(Bundle bundle) {
		this.extraInfo = bundle;
		return this;
	}
}
