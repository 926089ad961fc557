package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.poi.PoiCitySearchOption;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市内POI检索参数
 */
public class CldPoiCitySearchOption extends PoiCitySearchOption {
	public LatLng location = new LatLng();
	public List<String> lstOfCatgory = new ArrayList<String>();
	public List<ProtCommon.KVPair> lstOfKv = new ArrayList<ProtCommon.KVPair>();
	public ProtSearch.FilterMenu menu;
	public ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
	public SearchPattern searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
	public boolean isAutoExpand;
	public boolean isRoutEnd;
	public boolean isHorizontal;

	public CldPoiCitySearchOption() {
	}

	public CldPoiCitySearchOption(CldPoiSearchOption option) {
		keyword = option.keyword;
		pageNum = option.pageNum;
		pageCapacity = option.pageCapacity;
		city = option.city;
		noJump = option.noJump;
		location = option.location;
		lstOfCatgory = option.lstOfCatgory;
		lstOfKv = option.lstOfKv;
		menu = option.menu;
		searchFrom = option.searchFrom;
		searchPattern = option.searchPattern;
		isAutoExpand = option.isAutoExpand;
		isRoutEnd = option.isRoutEnd;
		isHorizontal = option.isHorizontal;
	}
}
