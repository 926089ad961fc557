/*
 * Search option that limits a POI search to latitude-longitude bounds.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.LatLngBounds;

/**
 * 矩形范围内检索参数
 */
public class PoiBoundSearchOption extends AbsPoiSearchOption {
	public LatLngBounds latLngBounds;
}
