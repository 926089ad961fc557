/*
 * Holds suggestion search output as a list of extended POIs that starts empty.
 */
package com.belbetra.mapapi.search.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggest检索结果
 */
public class CldSuggestionResult {
	public List<CldSearchSpec.CldPoiInfo> pois = new ArrayList<CldSearchSpec.CldPoiInfo>();
}
