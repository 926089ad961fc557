/*
 * Base for overlay option builders: holds a position, a draw-order index and an extras Bundle. The
 * setters return this so calls can be chained.
 */
package com.belbetra.mapapi.map;

import android.os.Bundle;

import com.belbetra.mapapi.model.LatLng;

/**
 * 覆盖物选项基类：位置、层级与附加信息
 */
public abstract class OverlayOptions {
	protected LatLng latLng;
	protected int zIndex;
	protected Bundle extraInfo;

	public OverlayOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public OverlayOptions extraInfo(Bundle bundle) {
		this.extraInfo = bundle;
		return this;
	}
}
