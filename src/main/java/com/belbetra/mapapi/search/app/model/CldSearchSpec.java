/*
 * Defines the holders used inside search results: an extended POI with online extras, its
 * sub-POIs, bus stations with subway names, platform lists and bus lines. The extended POI can be
 * built from a plain one by copying the base fields. Bus lines expose their stations and way
 * points through accessors that return the live lists.
 */
package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.model.GeoShapes;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * 检索结果中的POI、公交线路、站台等数据结构
 */
public class CldSearchSpec {

	/**
	 * 带有在线扩展信息的POI；location为世界坐标（longitude=x，latitude=y）
	 */
	public static class CldPoiInfo extends PoiInfo {
		public ProtCommon.PCD pcd;
		public List<String> telNum = new ArrayList<String>();
		public String typeName = "";
		public long roadId;
		public int distance;
		public boolean preferred;
		public GeoShapes shapes = new GeoShapes();
		public CldSubPois subPois = new CldSubPois();
		public ProtSpec.DeepInfo deepInfo = new ProtSpec.DeepInfo();
		public List<LatLng> routingLatLngs = new ArrayList<LatLng>();
		public String deepDetail = "";
		public String tel = "";
		/** 反馈选点时记录的地址+名称 */
		public String debugInfo = "";

		public CldPoiInfo() {
		}

		/**
		 * Copies the base fields only; the extra lists and shapes start empty, and a null source
		 * gives a POI with all defaults.
		 */
		public CldPoiInfo(PoiInfo info) {
			if (info != null) {
				address = info.address;
				city = info.city;
				province = info.province;
				location = info.location;
				name = info.name;
				phoneNum = info.phoneNum;
				postCode = info.postCode;
				typeCode = info.typeCode;
				hasCaterDetails = info.hasCaterDetails;
				uid = info.uid;
			}
		}

		/**
		 * Truncates the world x value held in longitude toward zero, e.g. 4534521.9 becomes
		 * 4534521; it needs a non-null location.
		 */
		public int getX() {
			return (int) location.longitude;
		}

		public int getY() {
			return (int) location.latitude;
		}
	}

	/**
	 * 子POI及其类型
	 */
	public static class CldSubPois {
		public List<CldPoiInfo> pois = new ArrayList<CldPoiInfo>();
		/**
		 * Starts as an empty array rather than null, so callers can read its length directly.
		 */
		public int[] sub_types = new int[0];
	}

	/**
	 * 公交站台
	 */
	public static class CldBusStation extends BusStation {
		public List<String> subways = new ArrayList<String>();
	}

	/**
	 * 站台列表
	 */
	public static class CldBusPlatforms {
		public List<CldBusStation> platforms = new ArrayList<CldBusStation>();
	}

	/**
	 * 公交线路；startTime、endTime为格式化后的时间文本
	 */
	public static class CldBusLine {
		public String id = "";
		public String name = "";
		public String type = "";
		public String city = "";
		public String length = "";
		public String price = "";
		public String startTime = "";
		public String endTime = "";
		public CldBusPlatforms platforms = new CldBusPlatforms();
		private List<CldBusStation> busStations = new ArrayList<CldBusStation>();
		private List<LatLng> wayPoints = new ArrayList<LatLng>();

		/**
		 * Stations are kept in call order, and duplicates are kept as well.
		 */
		public void addBusStation(CldBusStation station) {
			busStations.add(station);
		}

		/**
		 * Returns the live list, so any change the caller makes shows up in this line.
		 */
		public List<CldBusStation> getBusStations() {
			return busStations;
		}

		public List<LatLng> getWayPoints() {
			return wayPoints;
		}

		/**
		 * Stores the given list itself, null included, replacing the empty default.
		 */
		public void setWayPoints(List<LatLng> wayPoints) {
			this.wayPoints = wayPoints;
		}
	}
}
