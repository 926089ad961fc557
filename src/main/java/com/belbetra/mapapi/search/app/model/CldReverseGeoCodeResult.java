/*
 * Extends the reverse geocoding result so that its POIs are always the extended POI type, with
 * plain POIs wrapped on the way in.
 */
package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 反地理编码结果，POI为CldSearchSpec.CldPoiInfo
 */
public class CldReverseGeoCodeResult extends ReverseGeoCodeResult {
	/**
	 * Replaces the base list for this class, since both the getter and addPoiInfo are overridden
	 * to use it.
	 */
	private List<CldSearchSpec.CldPoiInfo> pois = new ArrayList<CldSearchSpec.CldPoiInfo>();

	public CldReverseGeoCodeResult() {
	}

	public CldReverseGeoCodeResult(ReverseGeoCodeResult result) {
		errorCode = result.errorCode;
		address = result.address;
		addressDetail = result.addressDetail;
		businessCircle = result.businessCircle;
		location = result.location;
		// addPoiInfo dispatches to the override below, so each copied POI lands in this class's
		// list, wrapped if needed.
		for (PoiInfo info : result.getPoiInfos()) {
			addPoiInfo(info);
		}
	}

	@Override
	public List<CldSearchSpec.CldPoiInfo> getPoiInfos() {
		return pois;
	}

	@Override
	public void addPoiInfo(PoiInfo info) {
		// An extended POI is kept as the same object; any other POI is copied into a new one.
		pois.add(info instanceof CldSearchSpec.CldPoiInfo ? (CldSearchSpec.CldPoiInfo) info
				: new CldSearchSpec.CldPoiInfo(info));
	}
}
