/*
 * Defines the holders for geocoding output: a geocoded item with matched address nodes, range,
 * shapes and a precision flag, one node per address level, and a reverse-geocoded item with its
 * POIs.
 */
package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.model.GeoInfo;
import com.belbetra.mapapi.model.GeoShapes;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtGeo;

import java.util.ArrayList;
import java.util.List;

/**
 * 地理编码与反地理编码的结果结构
 */
public class CldSearchGeo {

	/**
	 * 地理编码结果项
	 */
	public static class CldGeoInfo extends GeoInfo {
		public ProtCommon.PCD pcd;
		public List<CldGeoNode> matched = new ArrayList<CldGeoNode>();
		public int range;
		public GeoShapes shapes = new GeoShapes();
		public boolean precise;

		public CldGeoInfo() {
		}

		/**
		 * A null source leaves address and location at their defaults; none of the extended fields
		 * are copied from it.
		 */
		public CldGeoInfo(GeoInfo info) {
			if (info != null) {
				address = info.address;
				location = info.location;
			}
		}
	}

	/**
	 * 地址层级节点
	 */
	public static class CldGeoNode {
		public ProtGeo.GeoLevel level;
		public String name = "";
		public LatLng xy = new LatLng();
	}

	/**
	 * 反地理编码结果项
	 */
	public static class CldRGeoItem {
		public String address = "";
		public List<CldGeoNode> location = new ArrayList<CldGeoNode>();
		public ProtCommon.PCD pcd;
		public List<CldSearchSpec.CldPoiInfo> pois = new ArrayList<CldSearchSpec.CldPoiInfo>();
		public LatLng xy = new LatLng();
	}
}
