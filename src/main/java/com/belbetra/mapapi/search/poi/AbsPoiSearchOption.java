/*
 * Holds the POI search fields shared by city and area searches: center, categories, key/value
 * pairs, filter menu, source, pattern and four flags. The copy method lets a subclass take these
 * fields from another option before it sets its own scope field.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * POI检索参数的扩展字段（城市、范围检索共用）
 */
public abstract class AbsPoiSearchOption extends AbsSearchOption {
	public LatLng location = new LatLng();
	public List<String> lstOfCatgory = new ArrayList<String>();
	public List<ProtCommon.KVPair> lstOfKv = new ArrayList<ProtCommon.KVPair>();
	public ProtSearch.FilterMenu menu;
	public ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
	public SearchPattern searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
	public boolean isAutoExpand;
	public boolean isRoutEnd;
	public boolean isHorizontal;
	public boolean noJump;

	/**
	 * 复制关键字、分页和扩展字段（列表共用引用）
	 */
	protected void copy(AbsPoiSearchOption option) {
		// A null option throws here. Scope fields such as a subclass's city or bounds are not
		// copied, so the callers set them after this call.
		keyword = option.keyword;
		pageNum = option.pageNum;
		pageCapacity = option.pageCapacity;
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
