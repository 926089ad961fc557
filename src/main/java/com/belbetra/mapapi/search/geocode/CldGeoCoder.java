/*
 * Wraps the shared geocoder API so that reverse geocoding still gives an answer when the online
 * reply carries no POIs. getInstance registers an inner bridge listener with CldGeoCoderAPI. That
 * listener forwards geocode results and non-empty reverse results to the caller's listener, and
 * sends empty reverse results to getOfflineValue. The fallback reads the stored reverseGeoCode
 * option. When offline with a local map, it asks the local map engine for road, nearest-name and
 * district data; otherwise it runs a road lookup followed by a position lookup. Fallback answers
 * are built by getRGeoResultByPositionInfo, or sent empty when no location is available.
 */
package com.belbetra.mapapi.search.geocode;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldGeoCodeOption;
import com.belbetra.mapapi.search.app.api.CldGeoCoderAPI;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.api.CldToolKit;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.ols.module.search.parse.ProtCommon;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPPOISearchAPI;

public class CldGeoCoder {
	
	/**
	 * Inner bridge listener registered with CldGeoCoderAPI; destroy clears it and the next
	 * getInstance recreates it.
	 */
	private MyOnGetGeoCoderResultListener listener;
	
    private  static CldGeoCoder mGeoCoder = null;
    
    /**
     * Caller's listener; every delivery path, including the offline fallbacks, checks it for null,
     * so results are dropped while none is set.
     */
    private  CldOnGetGeoCoderResultListener mGeoCoderResultListener;
    
    /**
     * Last option passed to reverseGeoCode; the offline fallback reads its location and its
     * full-address and filter flags from here.
     */
    private CldReverseGeoCodeOption reverseGeoCodeOption;
    
    /**
     * Lazily creates the single instance without synchronization and calls init on every call, so
     * the bridge listener is registered again even after destroy.
     */
    public static CldGeoCoder getInstance() {
        if ( mGeoCoder == null ) {
            mGeoCoder = new CldGeoCoder();
        }
        mGeoCoder.init();
        return mGeoCoder;
    }
    
    private void init(){
    	if (listener == null) {
			listener = new MyOnGetGeoCoderResultListener();
		}
		CldGeoCoderAPI.getInstance().setOnGetGeoCodeResultListener(listener);
    }
    
    /**
     * Drops the bridge listener, the stored option and the caller's listener; a later getInstance
     * rebuilds and registers the bridge, but the caller must set its listener again.
     */
    public void destroy() {
    	listener = null;
		CldGeoCoderAPI.getInstance().destroy();
		reverseGeoCodeOption = null;
        mGeoCoderResultListener = null;
    }
    
    public void setOnGetGeoCodeResultListener(CldOnGetGeoCoderResultListener listener) {
        mGeoCoderResultListener = listener;
    }

    public void reverseGeoCode(CldReverseGeoCodeOption option)  throws IllegalSearchArgumentException {
    	// Stored before the request so the fallback can still reach the option when the reply has
    	// no POIs.
    	reverseGeoCodeOption = option;
    	CldGeoCoderAPI.getInstance().reverseGeoCode(option);
    }

    public void geocode(CldGeoCodeOption option)  throws IllegalSearchArgumentException {
    	CldGeoCoderAPI.getInstance().geocode(option);
    }
    
   /**
    * 返回空的逆地址解析结果
    */
    private void returnNoData() {
    	if (mGeoCoderResultListener != null) {
			mGeoCoderResultListener.onGetReverseGeoCodeResult(new CldReverseGeoCodeResult());
		}
	}
    /**
     * 在线逆地址解析没有返回地址信息时，
     * 通过离线的地址解析去查找目标点的道路和行政区域。
     * @param location
     */
	private void getOfflineValue(LatLng location) {
		// Without a stored option there is no fallback location and none of the flags needed
		// later, so an empty result is sent instead.
		if (reverseGeoCodeOption == null) {
			returnNoData();
			return;
		}
		// The reply's location is preferred; the requested location is used only when the reply
		// has none.
		if (location == null) {
			location = reverseGeoCodeOption.location;
		}
		if (location == null) {
			returnNoData();
			return;
		}
		// Coordinates are converted to the engine's input form and then truncated to whole
		// numbers, because HPWPoint holds longs.
		location = CldModelUtil.convertLatLngInput(location);
		final HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		point.x = (long) location.longitude;
		point.y = (long) location.latitude;
		// Set only when the local road lookup succeeds; otherwise the road-then-position lookup
		// below runs instead.
		boolean isSearched = false;
		// The local engine path is taken only when there is no network and an offline map covers
		// the point.
		if (!CldPhoneNet.isNetConnected()) {
			if (CldMapMgrUtil.isOfflineMapExist(point, null)) {
				HPDefine.HPStringResult address = new HPDefine.HPStringResult();
				HPPOISearchAPI pPoiSearch = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
				HPCommonAPI pCommonAPI = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
				HPOSALDefine.HPRoadInfo[] roadInfos = new HPOSALDefine.HPRoadInfo[1];
				roadInfos[0] = new HPOSALDefine.HPRoadInfo();
				HPDefine.HPLongResult longResult = new HPDefine.HPLongResult();
				longResult.setData(1);
				// Searches for roads within radius 500 of the point; the branch continues only on
				// a non-negative code and a non-negative count.
				int resultCode = pCommonAPI.getNearbyRoadName(point, 500, roadInfos, longResult);
				if (resultCode >= 0 && longResult.getData() >= 0 && roadInfos!= null && roadInfos.length > 0) {
					// Fills address with the nearest place name, which becomes the "near" part of
					// the description below.
					pPoiSearch.getNearestName(point,
							HPPOISearchAPI.NAVI_HC_PS_RADIUSOFNEARESTNAME(
									-1, 200), address,
							20);
					final CldPositonInfos.PositionInfor mPositionInfor = new CldPositonInfos.PositionInfor();
					mPositionInfor.poiX = (long) location.longitude;
					mPositionInfor.poiY = (long) location.latitude;
					HPDefine.HPLongResult result = new HPDefine.HPLongResult();
					// A district id is stored only when the lookup reports error code 0; otherwise
					// districtId keeps its default.
					CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().getDistrictIDByCoord(point, 20, result);
					if (result.getErrorCode() == 0) {
						mPositionInfor.districtId = result.getData();
					}
					// The nearest road name becomes the POI name, with a fixed placeholder label
					// when it is empty.
					if (!TextUtils.isEmpty(roadInfos[0].Name)) {
						mPositionInfor.poiName = roadInfos[0].Name;
					} else {
						mPositionInfor.poiName = "地图上的点";
					}
					// When a nearest name is available, the result is sent at once as "在<name>附近".
					// Otherwise the district name is fetched asynchronously and delivered on the
					// main thread, or an empty result is sent if the lookup returns null.
					if (address.getArrayList() != null) {
						mPositionInfor.districtName = "在" + address.getArrayList() + "附近";
						if (mGeoCoderResultListener != null) {
							mGeoCoderResultListener.onGetReverseGeoCodeResult(getRGeoResultByPositionInfo(mPositionInfor));
						}
					} else {
						getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT, point, new CldPositonInfos.PisitionListener() {
							@Override
							public void onPisitionCallBack(final CldPositonInfos.PositionInfor info, boolean isSuccessGet) {
								CldToolKit.runOnMainThreadAsync(new Runnable() {
									@Override
									public void run() {
										if (info != null) {
											mPositionInfor.districtName = info.districtName;
											if (mGeoCoderResultListener != null) {
												mGeoCoderResultListener.onGetReverseGeoCodeResult(getRGeoResultByPositionInfo(mPositionInfor));
											}
										}else{
											returnNoData();
										}
									}
								});
							}
						}, reverseGeoCodeOption.isFullAddress, reverseGeoCodeOption.isFilter);
					}
					// Marked as searched while the asynchronous district lookup may still be
					// pending, so the network path below is skipped.
					isSearched = true;
				}
			}
		}
		if (!isSearched) {
			// Looks up the road within 10000 of the point; the callback passes the road name,
			// possibly empty, on to getPoiInfor.
			int error = CldSearchUtils.getRoadByPoint(point, 10000, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
				@Override
				public void OnGetNearestInfo(int errorCode, int status, String out_puiName, int lDistrictID) {
				       String roadName = "";
					//判断是否需要显示道路点。
					if (!TextUtils.isEmpty(out_puiName)) {
							roadName = out_puiName;
					}
					getPoiInfor(point, roadName);
				}
			});
			// On a non-zero return, the position lookup runs with an empty road name.
			if (error != 0) {
				getPoiInfor(point, "");
			}
		}
	}
	/**
	 * Combines a road name with a full position lookup (POSITION_ALL, full name, no filter) and
	 * sends the composed result on the main thread.
	 */
	private void getPoiInfor(final HPDefine.HPWPoint mHPWPoint, final String roadName) {
		getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL, mHPWPoint, new CldPositonInfos.PisitionListener() {
			@Override
			public void onPisitionCallBack(final CldPositonInfos.PositionInfor mPositionInfor, boolean isSuccessGet) {
				CldLog.p("onPisitionCallBack mPositionInfor.getDistrictId() =" + mPositionInfor.districtId);
				CldToolKit.runOnMainThreadAsync(new Runnable() {
					@Override
					public void run() {
						String address = "";
						String poiName = "";
						// The district and POI names are used only when a positive district id
						// came back.
						if (mPositionInfor.districtId > 0) {
							address = mPositionInfor.districtName;
							poiName = mPositionInfor.poiName;
						}
						String currentAddress = "";
						String currentName = "";
						// With no road, the name is the placeholder and the address is the
						// district. With a road, the road is the name; the address is "在<poi>附近"
						// when the POI differs and the district otherwise. Example: road "A Rd"
						// with POI "B Mall" gives name "A Rd" and address "在B Mall附近"; POI "A Rd"
						// gives the district name.
						if (TextUtils.isEmpty(roadName)) {
							currentName = "地图上的点";
							if (!TextUtils.isEmpty(address)) {
								currentAddress = address;
							}
						} else {
							currentName = roadName;
							if (TextUtils.isEmpty(poiName)) {
								if (!TextUtils.isEmpty(address)) {
									currentAddress = address;
								}
							} else {
								if (!poiName.equals(currentName)) {
									currentAddress = "在" + poiName + "附近";
								} else {
									currentAddress = address;
								}
							}
						}
						// The lookup's own info object is overwritten in place before conversion.
						mPositionInfor.poiName = currentName;
						mPositionInfor.districtName = currentAddress;
						if (mGeoCoderResultListener != null) {
							mGeoCoderResultListener.onGetReverseGeoCodeResult(getRGeoResultByPositionInfo(mPositionInfor));
						}
					}
				});
			}
		}, true, false);
	}
	/**
	 * Starts a CldPositonInfos lookup of the given type; results arrive through the listener, and
	 * the callers here post them to the main thread.
	 */
	private void getPoiInforByPoint(CldPositonInfos.PositionType mPositionType, HPDefine.HPWPoint mPoint, CldPositonInfos.PisitionListener mPisitionListener, boolean isFullName, boolean isFilter) {
    	CldPositonInfos mCldPositonInfos = new CldPositonInfos(mPositionType, mPoint, false, mPisitionListener);
    	mCldPositonInfos.getPositionInfos(isFullName, isFilter);
    }
	/**
	 * Builds a result with one POI located at poiX/poiY, copies its address to result.address, and
	 * stores districtId as the POI's adcode. The result's own location field is not set here.
	 */
	private CldReverseGeoCodeResult getRGeoResultByPositionInfo(CldPositonInfos.PositionInfor mPositionInfor) {
		CldReverseGeoCodeResult result = new CldReverseGeoCodeResult();
		CldSearchSpec.CldPoiInfo poiInfo = new CldSearchSpec.CldPoiInfo();
		poiInfo.location.longitude = mPositionInfor.poiX;
		poiInfo.location.latitude = mPositionInfor.poiY;
		poiInfo.name = mPositionInfor.poiName;
		poiInfo.address = mPositionInfor.districtName;
		result.addPoiInfo(poiInfo);
		result.address = poiInfo.address;
		poiInfo.pcd = new ProtCommon.PCD();
		poiInfo.pcd.adcode = mPositionInfor.districtId;
		return result;
	}
	
	/**
	 * Bridge between CldGeoCoderAPI and the caller's listener; only empty reverse results are
	 * diverted to the offline fallback.
	 */
	private class MyOnGetGeoCoderResultListener implements CldOnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(CldGeoCodeResult result) {
			// A null geocode result reaches the caller as null.
			if (result == null || !(result instanceof CldGeoCodeResult)) {
				if (mGeoCoderResultListener != null) {
					mGeoCoderResultListener.onGetGeoCodeResult(null);
				}
				return;
			}
			if (mGeoCoderResultListener != null) {
				mGeoCoderResultListener.onGetGeoCodeResult(result);
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult result) {
			if (result == null || !(result instanceof CldReverseGeoCodeResult)) {
				if (mGeoCoderResultListener != null) {
					mGeoCoderResultListener.onGetReverseGeoCodeResult(null);
				}
				return;
			}
			// A missing or empty POI list triggers the fallback, which is passed the reply's
			// location.
			if (result.getPoiInfos() == null || result.getPoiInfos().size() <= 0) {
				getOfflineValue(result.location);
				return;
			}
			if (mGeoCoderResultListener != null) {
    			mGeoCoderResultListener.onGetReverseGeoCodeResult(result);
    		}
		}
	}
}
