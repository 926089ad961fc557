/*
 * Keeps reverse-geocoded POIs in insertion order. The getter's wildcard type lets subclasses
 * return lists of a POI subtype.
 */
package com.belbetra.mapapi.search.geocode;

import com.belbetra.mapapi.model.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 反地理编码结果
 */
public class ReverseGeoCodeResult extends AbsReverseGeoCodeResult {
	private List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();

	public List<? extends PoiInfo> getPoiInfos() {
		return poiInfos;
	}

	public void addPoiInfo(PoiInfo info) {
		poiInfos.add(info);
	}
}
