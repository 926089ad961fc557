// Stand-in for the ols search SDK's POI and bus line specification beans.
package com.belbetra.ols.module.search.parse;

import com.belbetra.ols.module.search.parse.ProtCommon.GeoPoint;

import java.util.List;

public class ProtSpec {
	public static class DeepInfo {
		public float rating;
		public String price = "";
		public String tag = "";
		public String activity = "";
		public boolean has_group_buy;
		public boolean book_button;
	}

	public static class SubPois {
		public List<PoiSpec> pois;
		public int[] sub_types;
	}

	public static class PoiSpec {
		public String id;
		public String name;
		public String address;
		public GeoPoint xy;
		public ProtCommon.PCD pcd;
		public List<String> tel_num;
		public int type_code;
		public String type_name;
		public long road_id;
		public int distance;
		public boolean preferred;
		public ProtCommon.GeoShapes shapes;
		public SubPois sub_pois;
		public DeepInfo deep_info;
		public String deep_detail;
		public List<GeoPoint> routing_points;
	}

	public static class BusPlatformSpec {
		public String id;
		public String name;
		public String address;
		public GeoPoint xy;
		public List<String> subways;
	}

	public static class BusPlatforms {
		public List<BusPlatformSpec> platforms;
	}

	public static class BusLineSpec {
		public String id;
		public String name;
		public String type;
		public String length;
		public String start_time;
		public String end_time;
		public ProtCommon.PCD city;
		public ProtCommon.GeoShape shape;
		public BusPlatforms platforms;
	}
}
