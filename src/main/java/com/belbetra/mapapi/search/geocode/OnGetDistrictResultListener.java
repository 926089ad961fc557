/*
 * Callback that receives a district lookup result together with an error code.
 */
package com.belbetra.mapapi.search.geocode;

public interface OnGetDistrictResultListener {
	void onGetDistrictResult(int errCode, DistrictResult result);
}
