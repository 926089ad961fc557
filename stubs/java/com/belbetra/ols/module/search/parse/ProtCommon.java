// Stand-in for the ols search SDK's common protocol beans (points, shapes, codes, sort rules).
package com.belbetra.ols.module.search.parse;

import java.util.List;

public class ProtCommon {
	public static class ErrorCode {
		public int code;
		public String desc = "";
	}

	public static class GeoPoint {
		public int x;
		public int y;
	}

	public static class GeoShape {
		public GeoPoint base;
		public int[] x_diff;
		public int[] y_diff;
	}

	public static class GeoShapes {
		public List<GeoShape> shapes;
	}

	public static class KVPair {
		public String key;
		public String value;
	}

	public static class PCD {
		public String province;
		public String city;
		public String district;
		public int adcode;
	}

	public static class SortRule {
		public SortType type;
		public String field;
		public boolean ascending;
	}

	public enum SortType {
		SORT_BY_DEFAULT, SORT_BY_DISTANCE
	}

	public enum QueryType {
		BASIC_QUERY, ID_QUERY, AROUND_QUERY, POLYGON_QUERY, LINE_BUFFER_QUERY, POI_RECOMMEND
	}

	public enum QueryDirection {
		DIR_FORWARD, DIR_BACKWARD
	}

	public enum RoutingType {
		ROUTING_DRIVE, ROUTING_BUS
	}
}
