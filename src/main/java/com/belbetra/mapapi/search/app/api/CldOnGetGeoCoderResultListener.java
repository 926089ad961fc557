/*
 * Callback pair that receives either a forward or a reverse geocoding result, each as its extended
 * result type.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;

public interface CldOnGetGeoCoderResultListener {
	void onGetGeoCodeResult(CldGeoCodeResult result);

	void onGetReverseGeoCodeResult(CldReverseGeoCodeResult result);
}
