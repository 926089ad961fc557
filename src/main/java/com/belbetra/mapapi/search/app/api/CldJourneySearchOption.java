/*
 * Holds the options for a search along a route: category filters, request source, sort order,
 * detail level and search pattern, added to the base route points and radius.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.journey.JourneySearchOption;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 沿途检索参数；offLineRouteLength为离线沿途搜索的路线长度（米）
 */
public class CldJourneySearchOption extends JourneySearchOption {
	/**
	 * Starts as an empty list rather than null, so a caller may add categories without creating
	 * the list first.
	 */
	public List<String> lstOfCatgory = new ArrayList<String>();
	public ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
	public ProtCommon.SortType sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
	public ProtSearch.DetailLevel detailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
	public SearchPattern searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
	public int offLineRouteLength = 10000;
}
