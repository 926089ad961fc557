/*
 * Groups plain holders for a route intent, with two endpoints and a routing type, and for extra
 * search info such as bounds, a corrected keyword and a new city.
 */
package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.ols.module.search.parse.ProtCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线检索的路线意图与检索信息
 */
public class CldProtSearch {

	/**
	 * 路线意图（从起点到终点）结果
	 */
	public static class CldRoutingResult {
		public CldRoutingLocation origin = new CldRoutingLocation();
		public CldRoutingLocation destination = new CldRoutingLocation();
		/**
		 * Left null until set, unlike the two endpoints, which start as empty locations.
		 */
		public ProtCommon.RoutingType type;
	}

	/**
	 * 路线意图的一端
	 */
	public static class CldRoutingLocation {
		public String name = "";
		public boolean my_loc;
		/**
		 * An endpoint may carry both geocoded places and POIs; both lists start empty.
		 */
		public List<CldSearchGeo.CldGeoInfo> geos = new ArrayList<CldSearchGeo.CldGeoInfo>();
		public List<CldSearchSpec.CldPoiInfo> pois = new ArrayList<CldSearchSpec.CldPoiInfo>();
	}

	/**
	 * 检索附加信息
	 */
	public static class CldSearchInfo {
		public List<LatLng> bounds = new ArrayList<LatLng>();
		public String keyword_correct = "";
		public String new_city = "";
		public boolean show_map;
	}
}
