/*
 * A named point; the name and location start non-null.
 */
package com.belbetra.mapapi.model;

/**
 * 带名称的坐标点
 */
public class CoordinatePoint {
	public String name = "";
	public LatLng location = new LatLng();
}
