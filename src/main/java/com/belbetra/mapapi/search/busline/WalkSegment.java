/*
 * Holds one walking leg with its distance, time and shape points, which start as an empty list.
 */
package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘方案中的步行段；time单位为秒
 */
public class WalkSegment {
	public int distance;
	public int time;
	public List<LatLng> shapeCoords = new ArrayList<LatLng>();
}
