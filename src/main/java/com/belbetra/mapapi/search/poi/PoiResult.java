/*
 * Holds the POIs of one search result. The list is never null, because setPoiInfos replaces a null
 * argument with a new empty list.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * POI检索结果
 */
public class PoiResult extends AbsPoiResult {
	private List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();

	public List<PoiInfo> getPoiInfos() {
		return poiInfos;
	}

	public void setPoiInfos(List<PoiInfo> infos) {
		poiInfos = infos == null ? new ArrayList<PoiInfo>() : infos;
	}

	public void addPoiInfo(PoiInfo info) {
		poiInfos.add(info);
	}
}
