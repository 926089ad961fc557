/*
 * Adds category and key/value refinements, a filter menu, the request source and the search
 * pattern to the base nearby search options.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.poi.PoiNearSearchOption;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边POI检索参数
 */
public class CldPoiNearSearchOption extends PoiNearSearchOption {
	public List<String> lstOfCatgory = new ArrayList<String>();
	/**
	 * The lists start empty and the menu starts null, so nothing is narrowed unless the caller
	 * sets these fields.
	 */
	public List<ProtCommon.KVPair> lstOfKv = new ArrayList<ProtCommon.KVPair>();
	public ProtSearch.FilterMenu menu;
	public ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
	public SearchPattern searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
}
