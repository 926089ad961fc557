// Stand-in for the ols search SDK's search request/response beans.
package com.belbetra.ols.module.search.parse;

import com.belbetra.ols.module.search.parse.ProtCommon.ErrorCode;
import com.belbetra.ols.module.search.parse.ProtCommon.GeoPoint;
import com.belbetra.ols.module.search.parse.ProtCommon.KVPair;
import com.belbetra.ols.module.search.parse.ProtSpec.BusLineSpec;
import com.belbetra.ols.module.search.parse.ProtSpec.PoiSpec;

import java.util.List;

public class ProtSearch {
	public enum SearchFrom {
		FROM_UNKNOWN, FROM_INPUT, FROM_HISTORY, FROM_SUGGEST, FROM_VOICE, FROM_CATEGORY, FROM_MAP,
		FROM_RESULT_LIST, FROM_DETAIL, FROM_CITY_SUGGESTION, FROM_ADVICE_CITY, FROM_ADVICE_CORRECT
	}

	public enum DetailLevel {
		DETAIL_REGULAR, DETAIL_VERBOSE
	}

	public enum SearchResultType {
		RESULT_SEARCH, RESULT_LOCATION, RESULT_ROUTING, RESULT_RGEO
	}

	public enum AdviceType {
		ADVICE_CORRECT, ADVICE_CITY, ADVICE_LOCATION
	}

	public enum FilterMenuType {
		FILTER_MENU_RANGE, FILTER_MENU_CATEGORY, FILTER_MENU_SORT
	}

	public static class SearchParam {
		public String db = "poi";
		public ProtCommon.QueryType query_type = ProtCommon.QueryType.BASIC_QUERY;
		public String keyword = "";
		public DetailLevel detail_level = DetailLevel.DETAIL_REGULAR;
		public SearchFrom from = SearchFrom.FROM_UNKNOWN;
		public String city;
		public String category;
		public List<GeoPoint> bounds;
		public GeoPoint center;
		public ProtCommon.GeoShape shape;
		public int range; // metres; 0: none given (the program's -1 leaves it unset)
		public int start = 0;
		public int count = 10;
		public ProtCommon.SortRule sort_rule;
		public List<KVPair> field_filters;
		public ProtCommon.QueryDirection dir;
		public boolean is_routing_end;
		public boolean is_horizontal;
		public boolean no_jump;
		public boolean allow_third;
		public boolean no_filter_menu;
		public boolean no_correct;
		public String app;
		public String userid;
	}

	public static class FilterMenu {
		public String name;
		public FilterMenuType type;
		public boolean checked;
		public List<KVPair> params;
		public List<FilterMenu> sub_menus;
	}

	public static class QueryAdvice {
		public AdviceType type;
		public List<String> advice;
	}

	public static class CitySuggestion {
		public String name;
		public int adcode;
		public int count;
	}

	public static class SearchInfo {
		public List<GeoPoint> bounds;
		public String keyword_correct;
		public String new_city;
		public boolean show_map;
	}

	public static class RoutingLocation {
		public String name;
		public boolean my_loc;
		public List<PoiSpec> pois;
		public List<ProtGeo.GeoItem> geos;
	}

	public static class RoutingResult {
		public ProtCommon.RoutingType type;
		public RoutingLocation origin;
		public RoutingLocation destination;
	}

	public static class SearchResult {
		public ErrorCode errorcode = new ErrorCode();
		public SearchResultType type;
		public int count;
		public List<PoiSpec> pois;
		public int busline_count;
		public List<BusLineSpec> buslines;
		public ProtGeo.GeoItem location;
		public ProtGeo.RGeoItem rgeo;
		public RoutingResult route;
		public List<CitySuggestion> city_suggestion;
		public List<QueryAdvice> advices;
		public FilterMenu filter_menu;
		public SearchInfo info;
		public String search_id;

		public ErrorCode getErrorcode() {
			return errorcode;
		}
	}
}
