/*
 * Data for one favorite route: its name, a type code, a planning mode, the start and destination
 * points and the ordered pass points. FavoriteRouteManager stores it as JSON and keeps the name in
 * a separate column.
 */
package com.belbetra.mapapi.favorites;

import com.belbetra.mapapi.model.CoordinatePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的路线：起点、终点、途经点；type 0货车、1公交、2步行等，planMode为规划方式
 */
public class FavoriteRouteInfo {
	public String routeName = "";
	public int type;
	public int planMode;
	public CoordinatePoint start = new CoordinatePoint();
	public CoordinatePoint destination = new CoordinatePoint();
	public List<CoordinatePoint> passPoints = new ArrayList<CoordinatePoint>();
}
