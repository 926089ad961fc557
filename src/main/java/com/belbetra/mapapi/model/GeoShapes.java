/*
 * All boundary lines of one area, in a list that starts empty.
 */
package com.belbetra.mapapi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域的所有边界线
 */
public class GeoShapes {
	public List<GeoShape> shapes = new ArrayList<GeoShape>();
}
