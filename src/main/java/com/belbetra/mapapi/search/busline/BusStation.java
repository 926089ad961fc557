/*
 * Describes one transit stop with its ID, name, address, kind, position and the lines that pass
 * it. Text fields start empty and the line list starts empty.
 */
package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交/地铁站点；type 1为公交站，2为地铁站
 */
public class BusStation {
	public String id = "";
	public String name = "";
	public String address = "";
	public int type;
	public LatLng location = new LatLng();
	public List<PassStationLine> passStationLines = new ArrayList<PassStationLine>();
}
