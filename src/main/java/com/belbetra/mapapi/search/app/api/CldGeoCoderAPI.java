/*
 * Adapts the base geocoder to the Cld result types. The base class delivers results through the
 * overridden callbacks, which forward them to the single registered listener. Results not of the
 * expected Cld type reach the listener as null, and district results are not forwarded.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.geocode.AbsGeoCodeResult;
import com.belbetra.mapapi.search.geocode.AbsGeoCoder;
import com.belbetra.mapapi.search.geocode.AbsReverseGeoCodeResult;
import com.belbetra.mapapi.search.geocode.DistrictResult;

/**
 * 在线地理编码/反地理编码，结果以Cld结果类型交给监听者
 */
public class CldGeoCoderAPI extends AbsGeoCoder {
	private static CldGeoCoderAPI instance;
	private CldOnGetGeoCoderResultListener listener;

	public static CldGeoCoderAPI getInstance() {
		if (instance == null) {
			instance = new CldGeoCoderAPI();
		}
		return instance;
	}

	public void setOnGetGeoCodeResultListener(CldOnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onGetGeoCodeResult(AbsGeoCodeResult result) {
		if (listener != null) {
			// Any other result type, or null, reaches the listener as null.
			listener.onGetGeoCodeResult(result instanceof CldGeoCodeResult ? (CldGeoCodeResult) result : null);
		}
	}

	@Override
	protected void onGetReverseGeoCodeResult(AbsReverseGeoCodeResult result) {
		if (listener != null) {
			listener.onGetReverseGeoCodeResult(
					result instanceof CldReverseGeoCodeResult ? (CldReverseGeoCodeResult) result : null);
		}
	}

	/**
	 * 本接口不提供行政区域查询，结果不转发
	 */
	@Override
	protected void onGetDistrictResult(int errCode, DistrictResult result) {
	}

	@Override
	public void destroy() {
		listener = null;
		// The listener is cleared before the base teardown runs, so anything the base delivers
		// during destroy is dropped.
		super.destroy();
	}
}
