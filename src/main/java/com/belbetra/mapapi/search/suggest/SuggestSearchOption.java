/*
 * Keyword, city and location for a suggestion search; both strings start empty.
 */
package com.belbetra.mapapi.search.suggest;

import com.belbetra.mapapi.model.LatLng;

/**
 * Suggest检索参数
 */
public class SuggestSearchOption {
	public String keyword = "";
	public String city = "";
	public LatLng location;
}
