/*
 * Holds a full POI search result, keeping its POIs in one list of extended POIs that backs both
 * the public field and the base accessors. Any plain POI entering through the copying constructor,
 * setPoiInfos or addPoiInfo is wrapped. Extra sections such as geocoding, route intent, bus lines,
 * city suggestions and the filter menu sit beside this list.
 */
package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.poi.PoiResult;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线/离线POI检索的完整结果；pois与getPoiInfos()为同一批POI
 */
public class CldSearchResult extends PoiResult {
	public List<CldSearchSpec.CldPoiInfo> pois = new ArrayList<CldSearchSpec.CldPoiInfo>();
	/** 最后一个优选POI的下标，-1表示没有 */
	public int preferredIndex = -1;
	public int count;
	public String search_id = "";
	public CldSearchGeo.CldGeoInfo geoInfo;
	public CldSearchGeo.CldRGeoItem rgeo;
	public CldProtSearch.CldRoutingResult routingResult;
	public CldProtSearch.CldSearchInfo searchInfo;
	public CldBuslineResult busLineResult = new CldBuslineResult();
	public List<ProtSearch.CitySuggestion> city_suggestion = new ArrayList<ProtSearch.CitySuggestion>();
	public List<ProtSearch.QueryAdvice> advices = new ArrayList<ProtSearch.QueryAdvice>();
	public ProtSearch.FilterMenu filter_menu;

	public CldSearchResult() {
	}

	/**
	 * 由PoiResult构造，保留分页信息；非CldPoiInfo的POI被包装为CldPoiInfo
	 */
	public CldSearchResult(PoiResult result) {
		if (result != null) {
			pageNum = result.pageNum;
			pageCapacity = result.pageCapacity;
			totalCount = result.totalCount;
			resultType = result.resultType;
			// Null entries are skipped here, whereas setPoiInfos passes them to addPoiInfo, which
			// turns each into an empty extended POI.
			for (PoiInfo info : result.getPoiInfos()) {
				if (info != null) {
					addPoiInfo(info);
				}
			}
			// When the source reports no total, count falls back to the POIs kept, e.g. totalCount
			// 0 with 7 non-null POIs gives 7, while a total of 120 stays 120.
			count = result.totalCount > 0 ? result.totalCount : pois.size();
		}
	}

	@Override
	public List<PoiInfo> getPoiInfos() {
		// Returns a new list on each call, so adding to it does not change this result; addPoiInfo
		// must be used instead.
		return new ArrayList<PoiInfo>(pois);
	}

	@Override
	public void setPoiInfos(List<PoiInfo> infos) {
		// Clearing first makes this a replacement, not an append; null input leaves the result
		// empty.
		pois.clear();
		if (infos != null) {
			for (PoiInfo info : infos) {
				addPoiInfo(info);
			}
		}
	}

	@Override
	public void addPoiInfo(PoiInfo info) {
		pois.add(info instanceof CldSearchSpec.CldPoiInfo ? (CldSearchSpec.CldPoiInfo) info
				: new CldSearchSpec.CldPoiInfo(info));
	}

	/**
	 * 是否带有筛选菜单
	 */
	public boolean hasFilterMenu() {
		// True only when the menu exists and has at least one sub-menu.
		return filter_menu != null && filter_menu.sub_menus != null && filter_menu.sub_menus.size() > 0;
	}

	/**
	 * 清空结果数据
	 */
	public void clear() {
		// search_id, searchInfo and the paging values are left as they are.
		pois.clear();
		count = 0;
		totalCount = 0;
		preferredIndex = -1;
		geoInfo = null;
		rgeo = null;
		routingResult = null;
		busLineResult = new CldBuslineResult();
		city_suggestion.clear();
		advices.clear();
		filter_menu = null;
	}
}
