/*
 * Turns three asynchronous searches, forward geocoding of an address, reverse geocoding of a point
 * and district lookup by city, into results handed to the subclass's abstract callbacks. Each
 * public method validates its option, builds a request parameter, lazily creates one listener of
 * its kind and reuses it for every later call, then sends the request through CldKSearchAPI. The
 * reverse listener reads the option stored by the most recent reverseGeoCode call when the answer
 * arrives, so results report that call's location. destroy drops the listeners and the stored
 * option, and the next call of each method builds a new listener.
 */
package com.belbetra.mapapi.search.geocode;

import android.text.TextUtils;

import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchGeo.CldGeoInfo;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.CldKSearchAPI.CldOlsGeoParam;
import com.belbetra.ols.module.search.CldKSearchAPI.CldOlsRGeoParam;
import com.belbetra.ols.module.search.CldKSearchAPI.ICldGeoCodeListener;
import com.belbetra.ols.module.search.CldKSearchAPI.ICldRGeoCodeListener;
import com.belbetra.ols.module.search.parse.ProtCommon.GeoPoint;
import com.belbetra.ols.module.search.parse.ProtGeo.GeoItem;
import com.belbetra.ols.module.search.parse.ProtGeo.GeoLevel;
import com.belbetra.ols.module.search.parse.ProtGeo.GeoNode;
import com.belbetra.ols.module.search.parse.ProtGeo.GeoResult;
import com.belbetra.ols.module.search.parse.ProtGeo.RGeoItem;
import com.belbetra.ols.module.search.parse.ProtGeo.RGeoResult;
import com.belbetra.ols.module.search.parse.ProtSpec.PoiSpec;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsGeoCoder {
	private ICldGeoCodeListener geoCodeListener;
	private ICldRGeoCodeListener rgeoCodeListener;
	private ICldGeoCodeListener districtCodeListener;
	
	private ReverseGeoCodeOption option;
	
	protected abstract void onGetGeoCodeResult(AbsGeoCodeResult result);
	protected abstract void onGetReverseGeoCodeResult(AbsReverseGeoCodeResult result);
	protected abstract void onGetDistrictResult(int errCode,DistrictResult result);
	
	public void reverseGeoCode(ReverseGeoCodeOption option) throws IllegalSearchArgumentException {
		// A zero longitude or latitude counts as no point and is rejected before any request is
		// made.
		if(option.location.longitude ==0 || option.location.latitude ==0 ) {
			throw new IllegalSearchArgumentException("Point is null,please input a point to seach.");
		}
		// Kept in a field because the reverse listener reads it when the answer arrives, not when
		// the request is sent.
		this.option = option;
		CldOlsRGeoParam object = new CldOlsRGeoParam();
		object.point = CldModelUtil.convertLatlng2Shape(option.location);
		if (rgeoCodeListener == null) {
			rgeoCodeListener = new ICldRGeoCodeListener() {
				@Override
				public void onResult(int errCode, RGeoResult result) {
					boolean hasData = false;
					if (errCode == 0) {
						ReverseGeoCodeResult mResult = new ReverseGeoCodeResult();
						mResult.errorCode = errCode;
						int count = 0;
						if (result != null && result.results != null) {
							count = result.results.size();
						}
						// The loop body returns after building a result, so later items are
						// reached only through the continue below.
						if(count > 0) {
							for (int i = 0;i < count;i++) {
								RGeoItem mRGeoItem = result.results.get(i);
								int poiSpecCount = 0;
								if (mRGeoItem.pois != null) {
									poiSpecCount = mRGeoItem.pois.size();
								}
								// address joins province, city and district with no separator,
								// skipping null parts; for example "A", "B", "C" give "ABC", and
								// the same values fill addressDetail.
								String address = "";
								if (mRGeoItem.pcd != null) {
									if (mRGeoItem.pcd.province != null) {
										address += mRGeoItem.pcd.province;
										mResult.addressDetail.province = mRGeoItem.pcd.province;
									}
									if (mRGeoItem.pcd.city != null) {
										address += mRGeoItem.pcd.city;
										mResult.addressDetail.city = mRGeoItem.pcd.city;
									}
									if (mRGeoItem.pcd.district != null) {
										address += mRGeoItem.pcd.district;
										mResult.addressDetail.district = mRGeoItem.pcd.district;
									}
									mResult.addressDetail.adCode = mRGeoItem.pcd.adcode;
								}
								String businessCircleName = "";
								// With location nodes the text is built from road and
								// street-number nodes; without them the else branch gives the
								// point a fixed label.
								if (mRGeoItem.location != null && mRGeoItem.location.size() > 0) {
									GeoNode businessCircle = null;
									GeoNode road = null;
									GeoNode streetNumber = null;
									int size = mRGeoItem.location.size();
									// Every node is scanned; a later node of the same level
									// overwrites an earlier one, and businessCircle ends as the
									// last node scanned whatever its level.
									for (int m = 0 ;m < size;m++){
										businessCircle = mRGeoItem.location.get(m);
										if (businessCircle.level == GeoLevel.GEO_NUMBER) {
											streetNumber = businessCircle;
											mResult.addressDetail.streetNumber = streetNumber.name;
										}
										if (businessCircle.level == GeoLevel.GEO_ROAD) {
											road = businessCircle;
											mResult.addressDetail.street = road.name;
										}
										if (businessCircle.level == GeoLevel.GEO_AREA) {
											businessCircleName = businessCircle.name;
										}
									}
									if (businessCircle == null) {
										businessCircle = mRGeoItem.location.get(0);
									}
									String address2 = "";
									// address2 joins road then number, so road "R" and number "5"
									// give "R5"; if neither exists it falls back to the last
									// node's name.
									if (road != null && road.level == GeoLevel.GEO_ROAD) {
										address2 += road.name;
									}
									if (streetNumber != null && streetNumber.level == GeoLevel.GEO_NUMBER
											) {
										address2 += streetNumber.name;
									}
									if (businessCircle != null) {
										if(TextUtils.isEmpty(address2)) {
											address2 = businessCircle.name;
										}
										// When the server sent POIs, the first one is rewritten in
										// place: its name becomes the full text, such as "ABCR5",
										// and its address says it is near its former name.
										// Otherwise a POI with id "0" at the item's coordinates is
										// appended, so the result carries at least one POI.
										if (poiSpecCount > 0) {
											PoiSpec mPoiSpec = mRGeoItem.pois.get(0);
											String name = address + address2;
											String address3 = "在"+mPoiSpec.name+"附近";
											mPoiSpec.name = name;
											mPoiSpec.address = address3;
											mResult.address = name;
										}else {
											PoiSpec mPoiSpec = new PoiSpec();
											mPoiSpec.address = address;
											mPoiSpec.name = address2;
											mPoiSpec.xy = new GeoPoint();
											mPoiSpec.xy.x = mRGeoItem.xy.x;
											mPoiSpec.xy.y = mRGeoItem.xy.y;
											mPoiSpec.id = "0";
											if (mRGeoItem.pois == null) {
												mRGeoItem.pois = new ArrayList<>();
											}
											mRGeoItem.pois.add(mPoiSpec);
											mResult.address = address2;
										}
										mResult.location = AbsGeoCoder.this.option.location;
										mResult.businessCircle = businessCircleName;
									}else {
										continue;
									}
									CldReverseGeoCodeResult mGetReverseGeoCodeResult = new CldReverseGeoCodeResult(mResult);
									if (mRGeoItem.pois != null) {
										for (PoiSpec mActPoiSpec :mRGeoItem.pois) {
											// Each POI gets the queried location, including every
											// routing point, and uid "0", so POI positions match
											// the input point rather than the server's.
											CldPoiInfo info = (CldPoiInfo) CldModelUtil.convertPoi2Info(mActPoiSpec);
											if (AbsGeoCoder.this.option.location != null) {
												info.location = AbsGeoCoder.this.option.location;
												if (info.routingLatLngs != null) {
													for(int j = 0; j < info.routingLatLngs.size();j++){
														info.routingLatLngs.set(j,info.location);
													}
												}
											}
											
											info.uid = "0";
											mGetReverseGeoCodeResult.addPoiInfo(info);
										}
									}
									onGetReverseGeoCodeResult(mGetReverseGeoCodeResult);
									return;
								}else {
									// Without location nodes the item is labelled with this fixed
									// name and the plain province, city and district text.
									String name = "地图上的点";
									if (poiSpecCount > 0) {
										PoiSpec mPoiSpec = mRGeoItem.pois.get(0);
										mPoiSpec.name = name;
										mPoiSpec.address = address;
									}else {
										PoiSpec mPoiSpec = new PoiSpec();
										mPoiSpec.address = address;
										mPoiSpec.name = name;
										mPoiSpec.xy = new GeoPoint();
										mPoiSpec.xy.x = mRGeoItem.xy.x;
										mPoiSpec.xy.y = mRGeoItem.xy.y;
										mPoiSpec.id = "0";
										if (mRGeoItem.pois == null) {
											mRGeoItem.pois = new ArrayList<>();
										}
										mRGeoItem.pois.add(mPoiSpec);
									}
									mResult.address = address;
									mResult.location = AbsGeoCoder.this.option.location;
									mResult.businessCircle = businessCircleName;
									CldReverseGeoCodeResult mGetReverseGeoCodeResult = new CldReverseGeoCodeResult(mResult);
									if (mRGeoItem.pois != null) {
										for (PoiSpec mActPoiSpec :mRGeoItem.pois) {
											CldPoiInfo info = (CldPoiInfo) CldModelUtil.convertPoi2Info(mActPoiSpec);
											if (AbsGeoCoder.this.option.location != null) {
												info.location = AbsGeoCoder.this.option.location;
												if (info.routingLatLngs != null) {
													for(int j = 0; j < info.routingLatLngs.size();j++){
														info.routingLatLngs.set(j,info.location);
													}
												}
											}
											info.uid = "0";
											mGetReverseGeoCodeResult.addPoiInfo(info);
										}
									}
									onGetReverseGeoCodeResult(mGetReverseGeoCodeResult);
									return;
								}
							}
						}
					}
					// hasData is never set to true, so this fallback runs whenever the callback
					// did not return earlier, meaning a nonzero errCode or no result items; it
					// reports the incoming errCode with the fixed label and the queried
					// coordinates.
					if (!hasData) {
						CldReverseGeoCodeResult mResult = new CldReverseGeoCodeResult();
						mResult.errorCode = errCode;
						mResult.address = "地图上的点";
						mResult.location.longitude = AbsGeoCoder.this.option.location.longitude;
						mResult.location.latitude = AbsGeoCoder.this.option.location.latitude;
						onGetReverseGeoCodeResult(mResult);
					}
				}
			};
		}
		CldKSearchAPI.reverseGeoCode(object,rgeoCodeListener);
	}
	
	public void geocode(GeoCodeOption options) throws IllegalSearchArgumentException{
		if (options == null || TextUtils.isEmpty(options.address)) {
			throw new IllegalSearchArgumentException("geo address is null");
		}
		CldOlsGeoParam param = new CldOlsGeoParam();
		param.address = options.address;
		// Only address is required; the city is passed on as given, and restricted is always
		// false.
		param.city = options.city;
		param.restricted = false;
		if (geoCodeListener == null) {
			geoCodeListener = new ICldGeoCodeListener() {
				@Override
				public void onGetCodeResult(int errCode,GeoResult result) {
					// The error code is copied through unconditionally and items are converted
					// even when it is nonzero; null items are skipped.
					CldGeoCodeResult mGeoCodeResult = new CldGeoCodeResult();
					mGeoCodeResult.errorCode = errCode;
					if (result != null) {
						List<GeoItem> points = result.results;
						if (points != null) {
							int size = points.size();
							for (int i = 0;i < size; i++) {
								GeoItem geoItem = points.get(i);
								if (geoItem != null) {
									mGeoCodeResult.addGeoInfo((CldGeoInfo)CldModelUtil.convertGeoItem2Info(geoItem));
								}
							}
						}
					}
					onGetGeoCodeResult(mGeoCodeResult);
				}
			};
		}
		CldKSearchAPI.geoCode(param,geoCodeListener);
	}
	
	public void district(DistrictOption options) throws IllegalSearchArgumentException{
		if(options == null ||TextUtils.isEmpty(options.city))
			throw new IllegalSearchArgumentException("district city is null");
		CldOlsGeoParam param = new CldOlsGeoParam();
		// District lookup reuses the forward geocoding request, sending the city name as the
		// address.
		param.address = options.city;
		param.restricted = false;
		if(districtCodeListener == null){
			districtCodeListener = new ICldGeoCodeListener(){
				@Override
				public void onGetCodeResult(int errCode, GeoResult geoResult) {
					// Only the first item is used: its administrative names and code fill
					// addressComponent and its shapes are converted and stored. A missing or empty
					// answer still yields an empty DistrictResult passed with the server's
					// errCode.
					DistrictResult result = new DistrictResult();
					if(geoResult!=null){
						List<GeoItem> points=geoResult.results;
						if(points!=null){
							int size = points.size();
							if(size>0){
								GeoItem firstItem = points.get(0);
								if(firstItem!=null){
									if(firstItem.pcd!=null){
										result.addressComponent.adCode = firstItem.pcd.adcode;
										result.addressComponent.province = firstItem.pcd.province;
										result.addressComponent.city = firstItem.pcd.city;
										result.addressComponent.district = firstItem.pcd.district;
									}
									if(firstItem.shapes!=null){
										result.setShapes(CldModelUtil.convertGeoShapes2CldGeoShapes(firstItem.shapes));
									}
								}
							}
						}
					}
					onGetDistrictResult(errCode,result);
				}
			};
		}
		CldKSearchAPI.geoCode(param,districtCodeListener);
	}

	/**
	 * After this, each method creates a fresh listener on its next call, and reverseGeoCode stores
	 * a new option.
	 */
	protected void destroy(){
		geoCodeListener = null;
		rgeoCodeListener = null;
		districtCodeListener = null;
		option = null;
	}
}
