/*
 * The ordered points of one boundary line; the list starts empty.
 */
package com.belbetra.mapapi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条边界线的坐标点
 */
public class GeoShape {
	public List<LatLng> latLngs = new ArrayList<LatLng>();
}
