// Stand-in for the ols search SDK's geocoding request/response beans.
package com.belbetra.ols.module.search.parse;

import com.belbetra.ols.module.search.parse.ProtCommon.ErrorCode;
import com.belbetra.ols.module.search.parse.ProtCommon.GeoPoint;
import com.belbetra.ols.module.search.parse.ProtSpec.PoiSpec;

import java.util.List;

public class ProtGeo {
	public enum GeoLevel {
		GEO_COUNTRY, GEO_AREA, GEO_ROAD, GEO_NUMBER, GEO_POI
	}

	public enum RGeoType {
		RGEO_POINT, RGEO_BOUNDS
	}

	public static class GeoParam {
		public String address;
		public String city;
		public boolean restricted;
		public String app;
	}

	public static class RGeoParam {
		public RGeoType point_type = RGeoType.RGEO_POINT;
		public List<GeoPoint> p;
		public int pn;
		public boolean show_address;
		public String app;
		public String userid;
	}

	public static class GeoNode {
		public GeoLevel level;
		public String name;
		public GeoPoint xy;
	}

	public static class GeoItem {
		public GeoPoint p;
		public ProtCommon.PCD pcd;
		public List<GeoNode> matched;
		public int range;
		public boolean precise;
		public ProtCommon.GeoShapes shapes;
	}

	public static class RGeoItem {
		public String address;
		public GeoPoint xy;
		public ProtCommon.PCD pcd;
		public List<GeoNode> location;
		public List<PoiSpec> pois;
	}

	public static class GeoResult {
		public ErrorCode errorcode = new ErrorCode();
		public List<GeoItem> results;

		public ErrorCode getErrorcode() {
			return errorcode;
		}
	}

	public static class RGeoResult {
		public ErrorCode errorcode = new ErrorCode();
		public List<RGeoItem> results;

		public ErrorCode getErrorcode() {
			return errorcode;
		}
	}
}
