/*
 * Describes one riding leg of a transit plan: direction, distance, line and path names, kind and
 * time, plus alternative lines, the leg's shape and the stops it passes.
 */
package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘方案中的乘车段
 */
public class TransferSegment {
	public String direction = "";
	public int distance;
	public int pathLineId;
	public String pathLineName = "";
	public String pathName = "";
	public int type;
	public int time;
	public List<OptionPath> optionPaths = new ArrayList<OptionPath>();
	public List<LatLng> shapeCoords = new ArrayList<LatLng>();
	public List<BusStation> passStations = new ArrayList<BusStation>();
}
