// Stand-in for the ols search SDK facade: params, listeners, and calls forwarded to CldBllKSearch.
package com.belbetra.ols.module.search;

import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtCommon.GeoPoint;
import com.belbetra.ols.module.search.parse.ProtGeo;
import com.belbetra.ols.module.search.parse.ProtHotQuery;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSuggest;

import java.util.List;

public class CldKSearchAPI {
	public static class CldOlsSearchParam {
		public String keyword;
		public String city;
		public List<String> lstOfCategory;
		public GeoPoint center;
		public GeoPoint ldPoint;
		public GeoPoint ruPoint;
		public List<GeoPoint> lstOfPoint;
		public int range = -1;
		public int start = 0;
		public int count = 10;
		public ProtSearch.DetailLevel detailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
		public ProtCommon.SortType sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
		public ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
		public ProtCommon.QueryDirection queryDirection;
		public boolean isRoutingEnd;
		public boolean isHorizontal;
		public boolean noJump;
		public ProtSearch.FilterMenu menu;
		public List<ProtCommon.KVPair> seltectItem;
	}

	public static class CldOlsSuggestParam {
		public String keyword;
		public String city;
		public GeoPoint ldPoint;
		public GeoPoint ruPoint;
		public GeoPoint center;
	}

	public static class CldOlsHotQueryParam {
		public GeoPoint point;
		public int count;
		public boolean isCategory;
	}

	public static class CldOlsGeoParam {
		public String address;
		public String city;
		public boolean restricted;
	}

	public static class CldOlsRGeoParam {
		public GeoPoint point;
		public boolean isShowAddress = true;
		public int poiNum = 5;
	}

	public static class CldSearchErrStatistic {
		public int errCode;
	}

	public interface ICldSearchResultListener {
		void onResult(int errCode, ProtSearch.SearchResult result);
	}

	public interface ICldSuggestListener {
		void onResult(int errCode, ProtSuggest.SuggestResult result, String keyword);
	}

	public interface ICldHotQueryListener {
		void onResult(int errCode, ProtHotQuery.HotQueryResult result);
	}

	public interface ICldGeoCodeListener {
		void onGetCodeResult(int errCode, ProtGeo.GeoResult result);
	}

	public interface ICldRGeoCodeListener {
		void onResult(int errCode, ProtGeo.RGeoResult result);
	}

	public interface ICldSearchErrStatisticListener {
		void onHandlerErr(CldSearchErrStatistic errStatistic);
	}

	public static void searchPoiDetail(CldOlsSearchParam param, ICldSearchResultListener listener) {
		CldBllKSearch.getInstance().searchPoiDetail(param, listener);
	}

	public static void searchByKCode(CldOlsSearchParam param, ICldSearchResultListener listener) {
		CldBllKSearch.getInstance().searchByKCode(param, listener);
	}

	public static void searchInCity(CldOlsSearchParam param, ICldSearchResultListener listener) {
		CldBllKSearch.getInstance().searchInCity(param, listener);
	}

	public static void searchInCityByBounds(CldOlsSearchParam param, ICldSearchResultListener listener) {
		CldBllKSearch.getInstance().searchInCityByBounds(param, listener);
	}

	public static void searchInBounds(CldOlsSearchParam param, ICldSearchResultListener listener) {
		CldBllKSearch.getInstance().searchInBounds(param, listener);
	}

	public static void searchNearby(CldOlsSearchParam param, ICldSearchResultListener listener) {
		CldBllKSearch.getInstance().searchNearby(param, listener);
	}

	public static void searchJourney(CldOlsSearchParam param, ICldSearchResultListener listener) {
		CldBllKSearch.getInstance().searchJourney(param, listener);
	}

	public static void requestSuggestion(CldOlsSuggestParam param, ICldSuggestListener listener) {
		CldBllKSearch.getInstance().requestPoiSuggestion(param, listener);
	}

	public static void requestHotQuery(CldOlsHotQueryParam param, ICldHotQueryListener listener) {
		CldBllKSearch.getInstance().requestHotQuery(param, listener);
	}

	public static void geoCode(CldOlsGeoParam param, ICldGeoCodeListener listener) {
		CldBllKSearch.getInstance().geoCode(param, listener);
	}

	public static void reverseGeoCode(CldOlsRGeoParam param, ICldRGeoCodeListener listener) {
		CldBllKSearch.getInstance().reverseGeoCode(param, listener);
	}

	public static void setStatisticListener(ICldSearchErrStatisticListener listener) {
		CldBllKSearch.getInstance().setStatisticListener(listener);
	}
}
