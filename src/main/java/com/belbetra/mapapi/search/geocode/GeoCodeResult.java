/*
 * Keeps geocoded items in insertion order; the getter hands back the live list, so callers can
 * change it.
 */
package com.belbetra.mapapi.search.geocode;

import com.belbetra.mapapi.model.GeoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 地理编码结果
 */
public class GeoCodeResult extends AbsGeoCodeResult {
	private List<GeoInfo> geoInfos = new ArrayList<GeoInfo>();

	public List<GeoInfo> getGeoInfos() {
		return geoInfos;
	}

	public void addGeoInfo(GeoInfo info) {
		geoInfos.add(info);
	}
}
