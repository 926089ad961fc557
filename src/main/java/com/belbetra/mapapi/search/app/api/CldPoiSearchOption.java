package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.poi.AbsSearchOption;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * POI检索参数（城市或范围）
 */
public class CldPoiSearchOption extends AbsSearchOption {
	public String city = "";
	public LatLngBounds latLngBounds = new LatLngBounds();
	public LatLng location = new LatLng();
	public List<LatLng> lstOfLatLng = new ArrayList<LatLng>();
	public List<String> lstOfCatgory = new ArrayList<String>();
	public List<ProtCommon.KVPair> lstOfKv = new ArrayList<ProtCommon.KVPair>();
	public ProtSearch.FilterMenu menu;
	public ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
	public SearchPattern searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
	public boolean isAutoExpand;
	public boolean isRoutEnd;
	public boolean isHorizontal;
	public boolean noJump;

	public CldPoiSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public CldPoiSearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}

	public CldPoiSearchOption pageCapacity(int pageCapacity) {
		this.pageCapacity = pageCapacity;
		return this;
	}

	public CldPoiSearchOption location(LatLng location) {
		this.location = location;
		return this;
	}

	public CldPoiSearchOption city(String city) {
		this.city = city;
		return this;
	}
}
