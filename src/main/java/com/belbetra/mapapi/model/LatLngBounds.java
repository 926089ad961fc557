/*
 * A rectangle given by its northeast and southwest corners, both non-null initially.
 */
package com.belbetra.mapapi.model;

/**
 * 矩形区域（东北角、西南角）
 */
public class LatLngBounds {
	public LatLng northeast = new LatLng();
	public LatLng southwest = new LatLng();
}
