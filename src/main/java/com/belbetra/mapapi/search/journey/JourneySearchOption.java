/*
 * Adds a radius and the route's points to the keyword and paging options for a search along a
 * route.
 */
package com.belbetra.mapapi.search.journey;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.poi.AbsSearchOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 沿途检索参数：路线形状点与搜索半径
 */
public class JourneySearchOption extends AbsSearchOption {
	public int radius = 0;
	private List<LatLng> latLngs = new ArrayList<LatLng>();

	public List<LatLng> getLatLngs() {
		return latLngs;
	}

	public void setLatLngs(List<LatLng> latLngs) {
		// A null list is replaced by a new empty one, so getLatLngs never returns null.
		this.latLngs = latLngs == null ? new ArrayList<LatLng>() : latLngs;
	}
}
