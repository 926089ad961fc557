// Stand-in for the ols SDK's coordinate bean.
package com.belbetra.ols.tools.base.bean;

public class CldShapeCoords {
	private long x;
	private long y;

	public CldShapeCoords() {
	}

	public CldShapeCoords(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public long getX() {
		return x;
	}

	public void setX(long x) {
		this.x = x;
	}

	public long getY() {
		return y;
	}

	public void setY(long y) {
		this.y = y;
	}
}
